/*
 * Shows one user post and its comments, first from the intent extras and then refreshed by
 * loadPostTask. The post comes from "post" or, failing that, from the content of "news". A blank
 * News is created when none is given, so news, post and the one-item postRow stay linked for the
 * options dialog. loadPostTask fetches the post and its comments, replaces the comments shown, and
 * scrolls to the pinged comment. addComment sends new text in its own task and appends the
 * returned comment. showPost redraws from the post field after the extras are read and after each
 * load.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.PostCommentAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.pops.ThreeDots_Post;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

/**
 * A user post ("post", "news") with its comments. The post is fetched again, since a notification
 * only carries its id. "pingComment" scrolls to that comment, "iwanttocomment" focuses the
 * comment box. The three dots open the post options with isFromNewsList false.
 */
public class ReadPostActivity extends MyAppCompatActivity {

    private News news;
    private UserContent post;
    /**
     * Holds only news; it is handed to the options dialog and to its adapter.
     */
    private final ArrayList<News> postRow = new ArrayList<>();
    private final ArrayList<Comment> comments = new ArrayList<>();
    private PostCommentAdapter commentAdapter;
    private RecyclerView commentsRecyclerView;
    private EditText commentText;
    private ProgressBar loading;
    /**
     * 0 means no comment to scroll to. It is read from the string extra and reset after the user
     * adds a comment.
     */
    private int pingComment = 0;

    public ReadPostActivity getActivity() {
        return ReadPostActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        setContentView(R.layout.activity_read_post);

        Intent intent = getIntent();
        news = (News) intent.getSerializableExtra("news");
        post = (UserContent) intent.getSerializableExtra("post");
        // The post is taken from news only when the "post" extra is absent.
        if (post == null && news != null) {
            post = news.getContent();
        }
        if (news == null) {
            news = new News();
        }
        // Runs even when post is null. Then showPost returns early, and loadPostTask fails on
        // post.getId() and shows the error block.
        news.setContent(post);
        postRow.add(news);
        try {
            // A missing or non-numeric extra makes parseInt throw, which leaves 0.
            pingComment = Integer.parseInt(intent.getStringExtra("pingComment"));
        } catch (Exception ignored) {
        }

        loading = findViewById(R.id.loading);
        commentText = findViewById(R.id.commentText);
        commentsRecyclerView = findViewById(R.id.commentsRecyclerView);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentAdapter = new PostCommentAdapter(getActivity(), comments);
        commentsRecyclerView.setAdapter(commentAdapter);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ic_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threeDots();
            }
        });
        findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
        // Only the exact value "ok" focuses the comment box.
        if ("ok".equals(intent.getStringExtra("iwanttocomment"))) {
            commentText.requestFocus();
        }
        // Draws the post from the extras at once, before the fetch completes.
        showPost();
        new loadPostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Shows the post as held now (after a load or an edit). */
    public void showPost() {
        if (post == null) {
            return;
        }
        // A missing author is replaced by an empty User, so the name and photo calls still run.
        User author = post.getUser() == null ? new User() : post.getUser();
        ((TextView) findViewById(R.id.username)).setText(author.getName());
        author.putPhoto(getActivity(), (ImageView) findViewById(R.id.userphoto), true);
        ((TextView) findViewById(R.id.postText)).setText(post.getText());
        TextView link = findViewById(R.id.linkTitle);
        link.setText(post.getLinkTitle());
        // getLinkTitle is expected non-null; an empty title hides the link row.
        link.setVisibility(post.getLinkTitle().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the comment just added (the last one), or the pinged one after the first load. */
    public void scrollToViewComment() {
        // Starts at the last comment; a matching id overrides it, and a later match wins. Example:
        // pingComment 42 at index 3 of 10 gives 3, no match gives 9, and an empty list gives -1,
        // which is skipped.
        int position = comments.size() - 1;
        for (int i = 0; i < comments.size(); i++) {
            if (pingComment != 0 && comments.get(i).getId() == pingComment) {
                position = i;
            }
        }
        if (position >= 0) {
            commentsRecyclerView.scrollToPosition(position);
        }
    }

    private void threeDots() {
        boolean me = false;
        try {
            User user = User.getUser(getActivity(), false);
            // Ownership means a non-empty email equal to the author's. Any exception, such as no
            // post or no author, leaves me false.
            me = !user.getEmail().isEmpty() && user.getEmail().equals(post.getUser().getEmail());
        } catch (Exception ignored) {
        }
        ThreeDots_Post dialog = new ThreeDots_Post();
        // The adapter is not shown; the options refresh it, and an edit calls showPost.
        dialog.init(me, news, post, postRow, new NewsAdapter(getActivity(), postRow, Boolean.FALSE, 0, 0, null), false);
        // No dialog is shown on an activity that is already finishing.
        if (!isFinishing()) {
            dialog.show(getFragmentManager(), "");
        }
    }

    private void addComment() {
        final String text = commentText.getText().toString().trim();
        // Blank text or a post that was never set does nothing.
        if (text.isEmpty() || post == null) {
            return;
        }
        // An empty email is taken as signed out.
        if (User.getUser(getActivity(), false).getEmail().isEmpty()) {
            Tools.showToast(getString(R.string.login_to_comment), getActivity());
            return;
        }
        new AsyncTask<String, Integer, Comment>() {
            @Override
            protected Comment doInBackground(String... params) {
                try {
                    return DAOG2.addPostComment(getActivity(), post.getId(), text);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Comment comment) {
                // A null covers both a thrown exception and a null result; the typed text is kept.
                if (comment == null) {
                    Tools.showToast(getString(R.string.oops), getActivity());
                    return;
                }
                commentText.setText("");
                comments.add(comment);
                // The local comment count goes up by one and is not fetched again.
                post.setComments(post.getComments() + 1);
                commentAdapter.notifyDataSetChanged();
                // Reset so scrollToViewComment lands on the new last comment and not on the pinged
                // one.
                pingComment = 0;
                scrollToViewComment();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class loadPostTask extends AsyncTask<String, Integer, String> {
        private UserContent loaded;
        private ArrayList<Comment> loadedComments = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If getPost throws, loaded stays null and the error block shows. If only
                // getPostComments throws, the post is shown with an empty comment list.
                loaded = DAOG2.getPost(getActivity(), post.getId());
                loadedComments = DAOG2.getPostComments(getActivity(), post.getId());
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loading.setVisibility(View.GONE);
            // The error block shows over whatever showPost drew from the extras.
            if (loaded == null) {
                findViewById(R.id.error_block).setVisibility(View.VISIBLE);
                return;
            }
            post = loaded;
            // Points news at the fresh post, so the options dialog and postRow see it.
            news.setContent(post);
            showPost();
            comments.clear();
            comments.addAll(loadedComments);
            commentAdapter.notifyDataSetChanged();
            // Scrolls only when a comment was pinged; otherwise the list stays at its top.
            if (pingComment != 0) {
                scrollToViewComment();
            }
        }
    }
}
