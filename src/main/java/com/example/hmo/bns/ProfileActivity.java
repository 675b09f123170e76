/*
 * Shows the profile of the intent's user, or of the signed-in user when there is no extra, and
 * sets isMe by matching a non-empty id or email against the signed-in user. isMe and the follow
 * state stored in DBS decide which of the follow, unfollow, friend-request and own-content
 * controls are visible. Shared news is loaded page by page through loadingTask: each call passes a
 * copy of what is already listed to DAOG2.getProfileNews and appends the result, while
 * taskCurrentlyLoading keeps the scroll listener from starting overlapping loads. followTask
 * changes the local follow state only when DAOG2.followuser reports success; unfollowing changes
 * the local and remote state together inside the click handler.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

/**
 * A user's profile ("user" extra, or the signed-in user without it): name, photo and what the
 * user shared, paged. Another user can be followed, unfollowed and sent a friend request; the
 * own profile leads to MyPostsActivity and MyCommentsActivity.
 */
public class ProfileActivity extends MyAppCompatActivity {

    private User user;
    /**
     * True when the profile shown belongs to the signed-in user; it hides follow and friend
     * controls and shows the links to own posts and comments.
     */
    private boolean isMe;
    private RecyclerView newslistRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private NewsAdapter newsAdapter;
    private final ArrayList<News> newsList = new ArrayList<>();
    private ProgressBar loading;
    private View error_block;
    private TextView error_first_text, error_description_text;
    private Button btnfollow, btnunfollow, btnfriend;
    private boolean taskCurrentlyLoading = false;

    public ProfileActivity getActivity() {
        return ProfileActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The id and email of me are dereferenced below, so both are expected to be non-null.
        User me = User.getUser(getActivity(), true);
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            user = me;
        }
        // A blank id or email never counts as a match, so two profiles with empty ids are not
        // taken as the same person. Example: me has id "" and email "a@x", user has email "a@x",
        // so isMe is true through the email.
        isMe = (!me.getId().isEmpty() && me.getId().equals(user.getId()))
                || (!me.getEmail().isEmpty() && me.getEmail().equals(user.getEmail()));

        ((TextView) findViewById(R.id.username)).setText(user.getName().isEmpty() ? getString(R.string.Anon) : user.getName());
        user.putPhoto(getActivity(), (ImageView) findViewById(R.id.userphoto), true);
        newslistRecyclerView = findViewById(R.id.newsListRecyclerView);
        loading = findViewById(R.id.loading);
        error_block = findViewById(R.id.error_block);
        error_first_text = findViewById(R.id.error_first_text);
        error_description_text = findViewById(R.id.error_description_text);
        btnfollow = findViewById(R.id.btnfollow);
        btnunfollow = findViewById(R.id.btnunfollow);
        btnfriend = findViewById(R.id.btn_send_friend);

        // DBS is prepared before isUserfollowed, and the follow state comes from that local store,
        // not from a network call.
        DBS.getInstance(getActivity());
        boolean followed = DBS.isUserfollowed(user);
        // Outcomes: own profile shows only the own-content block; another followed user shows
        // unfollow and friend; another unfollowed user shows follow and friend.
        btnfollow.setVisibility(isMe || followed ? View.GONE : View.VISIBLE);
        btnunfollow.setVisibility(!isMe && followed ? View.VISIBLE : View.GONE);
        btnfriend.setVisibility(isMe ? View.GONE : View.VISIBLE);
        findViewById(R.id.myContent).setVisibility(isMe ? View.VISIBLE : View.GONE);

        btnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new followTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        btnunfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the local follow and calls followuser with 0 (followTask uses 1). The
                // buttons flip without waiting for any result.
                DBS.unfollowUser(user);
                DAOG2.followuser(user, 0, getActivity());
                btnunfollow.setVisibility(View.GONE);
                btnfollow.setVisibility(View.VISIBLE);
                Tools.showToast(user.getName() + " " + getString(R.string.unfollowedsuccesfully), getActivity());
            }
        });
        btnfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden right after, so a request can be sent again only after the
                // screen is reopened, when onCreate shows the button again.
                DAOG2.sendrequestfriendship(getActivity(), user, 0);
                DAOG2.sendnotification(getActivity(), user);
                btnfriend.setVisibility(View.GONE);
                Tools.showToast(getString(R.string.request_has_been_sent), getActivity());
            }
        });
        findViewById(R.id.btn_my_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyPostsActivity.class));
            }
        });
        findViewById(R.id.btn_my_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyCommentsActivity.class));
            }
        });
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tryagain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list and reloads it as a first page, so the spinner, error and empty
                // states can show again.
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                new loadingTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        newslistRecyclerView.setLayoutManager(mLayoutManager);
        newsAdapter = new NewsAdapter(getActivity(), newsList, Boolean.FALSE, 0, 0, null);
        newslistRecyclerView.setAdapter(newsAdapter);
        newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager, 7) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The flag drops onLoadMore calls that arrive while a page is still loading.
                if (!taskCurrentlyLoading) {
                    new loadingTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        new loadingTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Loads a page of the user's shared content; the first page shows the empty and error states. */
    private class loadingTask extends AsyncTask<String, Integer, String> {
        private final boolean first;
        private boolean error = false;
        /**
         * Starts as an empty list, so onPostExecute can call addAll even when the fetch throws.
         */
        private ArrayList<News> page = new ArrayList<>();

        loadingTask(boolean first) {
            this.first = first;
        }

        @Override
        protected void onPreExecute() {
            taskCurrentlyLoading = true;
            if (first) {
                loading.setVisibility(View.VISIBLE);
                error_block.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The copy tells getProfileNews what is already listed. On an exception, page
                // stays empty and error is set.
                page = DAOG2.getProfileNews(getActivity(), user, new ArrayList<>(newsList));
            } catch (Exception e) {
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Results are appended before the first-page check, so a failed later page adds
            // nothing and shows no state at all.
            newsList.addAll(page);
            newsAdapter.notifyDataSetChanged();
            taskCurrentlyLoading = false;
            // Only the first page controls the spinner and the error block.
            if (!first) {
                return;
            }
            loading.setVisibility(View.GONE);
            // An error wins over emptiness; an empty list without an error shows the
            // no-shared-content text.
            if (error) {
                error_first_text.setText(getString(R.string.error));
                error_description_text.setText(getString(R.string.oops));
                error_block.setVisibility(View.VISIBLE);
            } else if (newsList.isEmpty()) {
                error_first_text.setText(getString(R.string.no_shared_content));
                error_description_text.setText(getString(R.string.no_shared_content_desc));
                error_block.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Follows off the main thread, where DAOG2.followuser answers whether the follow limit is reached or the call failed. */
    private class followTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread; onPostExecute reads the code it returns.
            return DAOG2.followuser(user, 1, getActivity());
        }

        @Override
        protected void onPostExecute(Integer limit) {
            // Any value other than 1 and -1 counts as success and reaches the local follow below.
            if (limit == 1) {
                Tools.showToast(getString(R.string.you_have_reached_the_limit_following), getActivity());
                return;
            }
            if (limit == -1) {
                Tools.showToast(getString(R.string.connection_error), getActivity());
                return;
            }
            // The local store is updated only on success, so the next onCreate shows buttons that
            // match this state. The engagement call then records the follow for this user.
            DBS.followuser(user);
            Comment.trackengagement(getActivity(), user, 10);
            btnfollow.setVisibility(View.GONE);
            btnunfollow.setVisibility(View.VISIBLE);
            Tools.showToast(user.getName() + " " + getString(R.string.followedsuccesfully), getActivity());
        }
    }
}
