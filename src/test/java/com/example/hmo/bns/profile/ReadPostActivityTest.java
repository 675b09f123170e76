/*
 * Opens ReadPostActivity the way a notification does, passing only a post id, and checks that it
 * loads the post and its comments from the backend. One test adds a comment through the send
 * button and confirms it shows as the second row, the input clears, and the server stores it. The
 * other deletes the user's own post from the screen's menu and follows the started intent to
 * PostsActivity, which must no longer list that post.
 */
package com.example.hmo.bns.profile;

import static com.example.hmo.bns.profile.ProfileFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.PostsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadPostActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadPostActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    /** Opened as a notification opens it: the post carries only its id. */
    private ReadPostActivity open(int postId) {
        // The UserContent carries only its id, so everything asserted on screen has to come from
        // the backend load.
        UserContent post = new UserContent();
        post.setId(postId);
        News news = new News();
        news.setContent(post);
        Intent i = new Intent(ctx, ReadPostActivity.class).putExtra("post", post).putExtra("news", news).putExtra("notification", "ok");
        ReadPostActivity a = Robolectric.buildActivity(ReadPostActivity.class, i).setup().get();
        // Each open waits until loading ends, so callers can read the screen straight away.
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void showsThePostAndAddsMyComment() throws Exception {
        User author = newUser(ctx, "Zineb");
        int id = addPost(ctx, author, "Zineb asks about the Rabat marathon");
        // The author's comment is added before the screen opens, so one comment row is expected at
        // load.
        call(ctx, "addcomment", "uid", author.getId(), "post", id, "text", "first!", "subcomment", 0);
        signIn(ctx, "Anas");
        ReadPostActivity a = open(id);
        View content = a.findViewById(android.R.id.content);
        assertEquals("Zineb asks about the Rabat marathon", text(content, R.id.postText));
        assertEquals("Zineb", text(content, R.id.username));
        assertEquals(1, count(a, R.id.commentsRecyclerView));

        ((EditText) a.findViewById(R.id.commentText)).setText("I will run it too");
        a.findViewById(R.id.btnSendComment).performClick();
        // A count of 2 means the new comment was added after the existing one, at position 1,
        // which the next line reads.
        Wait.until(() -> count(a, R.id.commentsRecyclerView) == 2);
        assertEquals("I will run it too", text(row(a.findViewById(R.id.commentsRecyclerView), 1), R.id.commenttext));
        assertEquals("", ((EditText) a.findViewById(R.id.commentText)).getText().toString());
        assertTrue(call(ctx, "comments", "post", id).toString().contains("I will run it too"));
        // scrollToViewComment runs on the loaded screen with no assertion; the test only needs it
        // not to throw.
        a.scrollToViewComment();
    }

    @Test
    public void deletingMyPostFromItsScreenGoesToThePosts() throws Exception {
        User me = signIn(ctx, "Hind");
        int id = addPost(ctx, me, "Hind's post to delete");
        ReadPostActivity a = open(id);
        // ic_more opens the same post options dialog that option searches; option 1 deletes the
        // post.
        a.findViewById(R.id.ic_more).performClick();
        option(a, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), next.getComponent().getClassName());
        // The screen starts PostsActivity and finishes itself; the server deletion is confirmed
        // only after that.
        assertTrue(a.isFinishing());
        Wait.until(() -> {
            try {
                call(ctx, "post", "id", id);
                return false;
            } catch (Exception gone) {
                return true;
            }
        });

        // Building the next screen from the recorded intent passes along whatever extras the
        // deletion set.
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, next).setup().get();
        Wait.until(() -> count(posts, R.id.newsListRecyclerView) > 0);
        RecyclerView rv = posts.findViewById(R.id.newsListRecyclerView);
        for (News n : ((NewsAdapter) rv.getAdapter()).mDataset) assertTrue(n.getContent().getId() != id);
    }
}
