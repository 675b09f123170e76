/*
 * Exercises the options menu opened by a post row's three-dots button, first as the post's author
 * on MyPostsActivity and then as a reader on PostsActivity. Each step taps the dots and picks an
 * option by its view type through ProfileFixture.option. It then checks the effect on the screen
 * or local store (DBS, Setting) and, where the option reaches the server, through a direct backend
 * call. Steps run in order on one post or one list, so each assertion depends on the earlier
 * options having taken effect.
 */
package com.example.hmo.bns.profile;

import static com.example.hmo.bns.profile.ProfileFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyPostsActivity;
import com.example.hmo.bns.PostsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.pops.pop_edit_post;
import com.example.hmo.bns.pops.pop_history_post;
import com.example.hmo.bns.pops.pop_post_other_reason;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    /**
     * Casts to NewsAdapter so the tests can read mDataset, the rows the list is showing.
     */
    private static NewsAdapter adapter(Activity a) {
        return (NewsAdapter) ((RecyclerView) a.findViewById(R.id.newsListRecyclerView)).getAdapter();
    }

    /** Taps the three dots of row p, then option id. */
    private static void choose(Activity a, int p, int id) {
        // row binds a fresh view holder for position p instead of using an on-screen child, so the
        // click works without laying out the list.
        row(a.findViewById(R.id.newsListRecyclerView), p).findViewById(R.id.showpop).performClick();
        option(a, id);
    }

    /**
     * Fetches a post through the backend's post endpoint; the tests treat an exception thrown here
     * as the post being deleted.
     */
    private JSONObject post(int id) throws Exception {
        return call(ctx, "post", "id", id).getJSONObject("content");
    }

    @Test
    public void authorEditsSeesHistoryApprovesMutesAndDeletes() throws Exception {
        User me = signIn(ctx, "Yassine");
        int id = addPost(ctx, me, "first words");
        MyPostsActivity a = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        Wait.until(() -> count(a, R.id.newsListRecyclerView) == 1);
        // This UserContent is kept from the first load and later waits watch the same object, so
        // they pass only if the options update the shown content in place.
        UserContent content = adapter(a).mDataset.get(0).getContent();

        // Option 5 opens pop_edit_post, which shown finds by type once it is added.
        choose(a, 0, 5);
        pop_edit_post edit = shown(a, pop_edit_post.class);
        ((EditText) edit.getDialog().findViewById(R.id.editPostText)).setText("better words");
        edit.getDialog().findViewById(R.id.btnSavePost).performClick();
        // Waits for the edit to reach the shown content, then confirms the server stored the same
        // text.
        Wait.until(() -> content.getText().equals("better words"));
        assertEquals("better words", post(id).getString("text"));

        // Option 6 opens pop_history_post; after the single edit its list holds one entry, ending
        // with the text from before the edit.
        choose(a, 0, 6);
        pop_history_post history = shown(a, pop_history_post.class);
        LinearLayout rows = history.getDialog().findViewById(R.id.historyList);
        Wait.until(() -> rows.getChildCount() == 1);
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().endsWith("first words"));
        history.dismiss();

        // Option 11 is checked first on the server, by polling until approveFirst is 1, and only
        // then on the local content.
        choose(a, 0, 11);
        Wait.until(() -> { try { return post(id).getInt("approveFirst") == 1; } catch (Exception e) { return false; } });
        assertTrue(content.isApproveFirst());

        // Option 7 is checked only against DBS, through isDisabledPostNotif, with no server call.
        choose(a, 0, 7);
        DBS.getInstance(a);
        assertTrue(DBS.isDisabledPostNotif(content));

        // Option 1 removes the row at once, so the count and empty state are asserted without
        // waiting, while the server deletion is waited for afterwards.
        choose(a, 0, 1);
        assertEquals(0, count(a, R.id.newsListRecyclerView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_block).getVisibility());
        assertEquals(a.getString(R.string.no_posts), text(a.findViewById(android.R.id.content), R.id.error_first_text));
        Wait.until(() -> { try { post(id); return false; } catch (Exception gone) { return true; } });
    }

    @Test
    public void readerHidesPostsBlocksAndReports() throws Exception {
        User author = newUser(ctx, "Othmane");
        addPost(ctx, author, "to be reported");
        addPost(ctx, author, "to be blocked");
        User me = signIn(ctx, "Kenza");
        PostsActivity a = Robolectric.buildActivity(PostsActivity.class).setup().get();
        // Two rows are removed below, so at least two must load; the post added later is expected
        // first.
        Wait.until(() -> count(a, R.id.newsListRecyclerView) > 1);
        assertEquals("to be blocked", adapter(a).mDataset.get(0).getContent().getText());
        int before = count(a, R.id.newsListRecyclerView);

        // Option 3 only flips Setting 999 here: the count taken before it still holds, as the
        // block step's before − 1 shows.
        assertFalse(Setting.checkSetting(999, a, false));
        choose(a, 0, 3);
        assertTrue(Setting.checkSetting(999, a, false));

        // Option 2 records the block in DBS and drops just the tapped row; the same author's other
        // post stays at the top until the next load.
        choose(a, 0, 2);
        DBS.getInstance(a);
        assertTrue(DBS.isUserBlocked(author));
        assertEquals(before - 1, count(a, R.id.newsListRecyclerView));
        assertEquals("to be reported", adapter(a).mDataset.get(0).getContent().getText());

        // Option 4 opens pop_post_other_reason; sending a reason removes that row as well, leaving
        // before − 2.
        choose(a, 0, 4);
        pop_post_other_reason report = shown(a, pop_post_other_reason.class);
        ((EditText) report.getDialog().findViewById(R.id.reasonText)).setText("spam");
        report.getDialog().findViewById(R.id.btnSendReason).performClick();
        assertEquals(before - 2, count(a, R.id.newsListRecyclerView));

        // the server keeps the block: the next load leaves the author's posts out
        Wait.until(() -> { try { return call(ctx, "blocked", "uid", me.getId()).getJSONArray("users").length() == 1; } catch (Exception e) { return false; } });
        PostsActivity again = Robolectric.buildActivity(PostsActivity.class).setup().get();
        Wait.until(() -> count(again, R.id.newsListRecyclerView) > 0);
        // Every loaded row is checked, so no post by the blocked author may come back.
        for (News n : adapter(again).mDataset) assertFalse(author.getId().equals(n.getContent().getUser().getId()));
    }
}
