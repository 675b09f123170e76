/*
 * Drives MyCommentsActivity against the backend server started on port 8765, with users and
 * comments created through ProfileFixture before each screen is built. One test checks the empty
 * state for a user with no comments. Another checks that scrolling to the end fetches a further
 * page that appears only after the main thread runs. The last checks the order of comments under a
 * single news item: the signed-in user's own comment, then a followed author's, then a stranger's.
 */
package com.example.hmo.bns.profile;

import static com.example.hmo.bns.profile.ProfileFixture.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyCommentsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    /**
     * Adds a comment by user u on news item news through the backend's addcomment endpoint;
     * subcomment is sent as 0 for every comment these tests add.
     */
    private static void comment(Context c, User u, int news, String text) throws Exception {
        call(c, "addcomment", "uid", u.getId(), "news", news, "text", text, "subcomment", 0);
    }

    @Test
    public void noCommentYetShowsTheEmptyState() throws Exception {
        signIn(ctx, "Ilyas");
        MyCommentsActivity a = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        // The spinner is hidden once the fetch finishes, so waiting for it to be GONE is the
        // signal that the empty state has been decided.
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_block).getVisibility());
        assertEquals(a.getString(R.string.no_comment), text(a.findViewById(android.R.id.content), R.id.error_first_text));
    }

    @Test
    public void aFurtherPageReachesTheListOnlyOnTheMainThread() throws Exception {
        User me = signIn(ctx, "Pager");
        // Twelve comments, each on a different news item, give the list more rows than the first
        // load holds, so the scroll below has a further page to fetch.
        for (int n = 1; n <= 12; n++) comment(ctx, me, n, "page comment " + n);
        MyCommentsActivity a = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        int first = count(a, R.id.newsListRecyclerView);
        RecyclerView rv = a.findViewById(R.id.newsListRecyclerView);
        // Measuring and laying out with fixed sizes gives the list a real viewport, so the large
        // scroll reaches its end and starts the next page fetch.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, 100000);
        Thread.sleep(1000); // the next page is fetched meanwhile; it reaches the list only on the main thread
        // The count must still equal the first page right after the pause; only the wait that
        // follows lets it grow.
        assertEquals(first, count(a, R.id.newsListRecyclerView));
        Wait.until(() -> count(a, R.id.newsListRecyclerView) > first);
    }

    @Test
    public void myCommentComesFirstThenFollowedAuthorsThenTheRest() throws Exception {
        User stranger = newUser(ctx, "Stranger");
        User friend = newUser(ctx, "Friend");
        comment(ctx, stranger, 17, "a stranger says");
        comment(ctx, friend, 17, "friend speaking");
        User me = signIn(ctx, "Meryem");
        comment(ctx, me, 17, "my own words");
        // DBS.getInstance comes before the static followuser call; the same pairing precedes every
        // static DBS call in these tests.
        DBS.getInstance(ctx);
        DBS.followuser(friend);

        MyCommentsActivity a = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // All three comments are on news 17, so the list has a single row and the comments sit
        // inside that row's commentsList.
        assertEquals(1, count(a, R.id.newsListRecyclerView));
        View row = row(a.findViewById(R.id.newsListRecyclerView), 0);
        LinearLayout comments = row.findViewById(R.id.commentsList);
        assertEquals("my own words", text(comments.getChildAt(0), R.id.commenttext));
        assertEquals("friend speaking", text(comments.getChildAt(1), R.id.commenttext));
        assertEquals("a stranger says", text(comments.getChildAt(2), R.id.commenttext));
    }
}
