/*
 * Tests comment listing on ReadNewsActivity through the Reading helpers: ranking, paging with load
 * more and load all, hiding the comment block, and opening a pinged reply. Three users are created
 * before each test. Reading.comment takes a user id, a news id, a parent comment id (0 for a
 * top-level comment) and text, and returns the new comment's id for use as a parent. Each test
 * uses its own news id, so the tests do not share a comment list.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.commentSubComsPop;
import com.example.hmo.bns.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    User a, b, c;

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start(8765);
        a = Reading.user("Ali");
        b = Reading.user("Badr");
        c = Reading.user("Chama");
    }

    static int shown(Activity act) {
        // Counts top-level rows only: the ranking test expects 3 rows although two replies exist.
        return Reading.adapter(act, R.id.commentsList).getItemCount();
    }

    static String first(Activity act, int p) {
        return Reading.text(Reading.row(act, R.id.commentsList, p), R.id.commenttext);
    }

    /** My comment first, then by engagement (replies count double). */
    @Test
    public void rankedAsTheCodeSays() throws Exception {
        Reading.comment(a.getId(), 8, 0, "quiet one");
        int popular = Reading.comment(b.getId(), 8, 0, "popular one");
        Reading.comment(c.getId(), 8, popular, "reply 1");
        Reading.comment(a.getId(), 8, popular, "reply 2");
        User me = Reading.signIn("Me");
        Reading.comment(me.getId(), 8, 0, "mine");

        // Worked order: "mine" is first as the signed-in user's; "popular one" has 2 replies and
        // "quiet one" none, so popular ranks second and quiet third.
        ReadNewsActivity act = Reading.open(ReadNewsActivity.class, 8).get();
        assertEquals(3, shown(act));
        assertEquals("mine", first(act, 0));
        assertEquals("popular one", first(act, 1));
        assertEquals("quiet one", first(act, 2));
        // The replies label is the replies_count string formatted with 2, the two replies under
        // "popular one".
        assertEquals(act.getString(R.string.replies_count, 2), Reading.text(Reading.row(act, R.id.commentsList, 1), R.id.replies));
    }

    /** 7 shown first; "load more" adds 7; "load all" (over 20 left) shows all; hide and show. */
    @Test
    public void loadMoreLoadAllHideShow() throws Exception {
        User[] us = {a, b, c};
        // Comments are spread over the three users by i % 3: 15 on news 9 and 28 on news 11.
        for (int i = 0; i < 15; i++) Reading.comment(us[i % 3].getId(), 9, 0, "m" + i);
        for (int i = 0; i < 28; i++) Reading.comment(us[i % 3].getId(), 11, 0, "a" + i);

        ReadNewsActivity m = Reading.open(ReadNewsActivity.class, 9).get();
        assertEquals(7, shown(m));
        assertEquals(View.VISIBLE, m.findViewById(R.id.loadMoreComments).getVisibility());
        m.findViewById(R.id.loadMoreComments).performClick();
        // Load more adds 7 to the first 7, giving 14 of 15; the load-more zone is then hidden with
        // one comment left.
        assertEquals(14, shown(m));
        assertEquals(View.GONE, m.findViewById(R.id.loadMoreCommentsZone).getVisibility());

        m.findViewById(R.id.ic_hide_comment).performClick();
        assertEquals(View.GONE, m.findViewById(R.id.commentlistblock).getVisibility());
        // Hiding is also saved where Tools.isHideComment reads it; a second tap shows the block
        // again.
        assertEquals(true, Tools.isHideComment(m));
        m.findViewById(R.id.ic_hide_comment).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.commentlistblock).getVisibility());

        ReadNewsActivity all = Reading.open(ReadNewsActivity.class, 11).get();
        assertEquals(7, shown(all));
        // With 28 comments and 7 shown, 21 remain, over 20, so load all is offered and shows all
        // 28.
        assertEquals(View.VISIBLE, all.findViewById(R.id.loadAllComments).getVisibility());
        all.findViewById(R.id.loadAllComments).performClick();
        assertEquals(28, shown(all));
    }

    /** A notification pinging a reply opens its thread with the reply marked. */
    @Test
    public void pingedReplyOpensItsThread() throws Exception {
        int parent = Reading.comment(a.getId(), 10, 0, "the thread");
        int reply = Reading.comment(b.getId(), 10, parent, "the reply");

        // The pingComment extra carries the reply id as a string; the activity then shows
        // commentSubComsPop for the reply's parent.
        ReadNewsActivity act = Reading.open(ReadNewsActivity.class, 10, "pingComment", String.valueOf(reply)).get();
        commentSubComsPop pop = Reading.shown(act, commentSubComsPop.class);
        assertEquals(parent, pop.comment.getId());
        assertEquals(reply, pop.pingedSubComment);
        // The thread is still the first row of the main list behind the popup.
        assertEquals("the thread", first(act, 0));
        assertEquals("the reply", pop.comment.getSubComments().get(0).getComment());
        // The pinged reply, the only one in the thread, is expected to report isFormatMessage as
        // true.
        assertEquals(true, pop.comment.getSubComments().get(0).isFormatMessage());
    }
}
