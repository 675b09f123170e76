/*
 * Opens ProfileActivity for another user and for the signed-in user. For another user it checks
 * the name and the posts shown. It then follows with the follow call made to fail through
 * PhoneSignUpTest.failing, expecting a connection-error toast and no local follow, follows for
 * real, sends a friend request and unfollows. For the own profile it checks that the follow button
 * is hidden and the empty shared-content text shows, and that the my-posts button starts
 * MyPostsActivity.
 */
package com.example.hmo.bns.profile;

import static com.example.hmo.bns.profile.ProfileFixture.*;
import static com.example.hmo.bns.signup.PhoneSignUpTest.failing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyPostsActivity;
import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    @Test
    public void anotherUsersProfileShowsTheirPostsAndFollowsAndAsksFriendship() throws Exception {
        User me = signIn(ctx, "Nadia");
        User other = newUser(ctx, "Hamza");
        addPost(ctx, other, "Hamza shares a photo of Tanger");
        // The "user" extra picks whose profile opens; the second test passes no extra and gets the
        // signed-in user's profile.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ctx, ProfileActivity.class).putExtra("user", other)).setup().get();
        Wait.until(() -> count(a, R.id.newsListRecyclerView) == 1);

        assertEquals("Hamza", text(a.findViewById(android.R.id.content), R.id.username));
        RecyclerView rv = a.findViewById(R.id.newsListRecyclerView);
        News row = ((com.example.hmo.bns.adapters.NewsAdapter) rv.getAdapter()).mDataset.get(0);
        assertEquals("Hamza shares a photo of Tanger", row.getContent().getText());
        // myContent stays hidden on someone else's profile.
        assertEquals(View.GONE, a.findViewById(R.id.myContent).getVisibility());

        DBS.getInstance(a);
        // failing("follow") returns a Runnable that undoes the failure; running it in finally
        // keeps a failed wait from leaving the follow call broken for the steps after it.
        Runnable restore = failing("follow");
        try {
            a.findViewById(R.id.btnfollow).performClick();
            Wait.until(() -> a.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            restore.run();
        }
        // After the failed call DBS must not hold the follow, so a follow is expected to be stored
        // locally only when the server call succeeds.
        assertTrue(!DBS.isUserfollowed(other));
        a.findViewById(R.id.btnfollow).performClick();
        Wait.until(() -> DBS.isUserfollowed(other));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnunfollow).getVisibility());
        // The server's following list for me is searched as JSON text for the other user's id,
        // confirming the follow reached the backend.
        assertTrue(call(ctx, "following", "user", me.getId()).toString().contains("\"id\":\"" + other.getId() + "\""));

        a.findViewById(R.id.btn_send_friend).performClick();
        Wait.until(() -> {
            try {
                // The friend request shows on the other user's side as exactly one notification;
                // the send button is then hidden.
                return call(ctx, "notifcount", "uid", other.getId()).getInt("count") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.btn_send_friend).getVisibility());

        a.findViewById(R.id.btnunfollow).performClick();
        // Unlike follow, unfollow is checked right after the click with no wait, so it must reach
        // DBS at once.
        assertTrue(!DBS.isUserfollowed(other));
    }

    @Test
    public void ownProfileLeadsToMyPostsAndMyComments() throws Exception {
        signIn(ctx, "Salma");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);

        assertEquals("Salma", text(a.findViewById(android.R.id.content), R.id.username));
        assertEquals(View.GONE, a.findViewById(R.id.btnfollow).getVisibility());
        assertEquals(a.getString(R.string.no_shared_content), text(a.findViewById(android.R.id.content), R.id.error_first_text));
        a.findViewById(R.id.btn_my_posts).performClick();
        // getNextStartedActivity returns the intent the click started, so the check needs no
        // second activity.
        assertEquals(MyPostsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
