/*
 * Robolectric tests of what the dashboard feed's rows do when tapped. Each test opens
 * DashboardActivity through Dash with edition 1, binds a row with Dash.row and clicks its views.
 * It then checks the next started Intent, the dialog fragment shown, the latest toast, local DBS
 * state or values read again through DAOG2.getNewsDetails. Server-side counts such as likes and
 * shares are compared with numbers read before the click and are waited for with Wait.until. The
 * follow test signs a fresh account in and wraps one deliberately failing request in failing,
 * whose undo runs before the later clicks.
 */
package com.example.hmo.bns.dashboard;

import static com.example.hmo.bns.signup.PhoneSignUpTest.failing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters_helpers.contentViewHolder;
import com.example.hmo.bns.adapters_helpers.userFollowingViewHolder;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.alertContent;
import com.example.hmo.bns.pops.formsignin;
import com.example.hmo.bns.pops.popReactions;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.WebPageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Takes the oldest activity start that Robolectric recorded for a and that no call has read
     * yet, so each call must follow exactly one click that starts an activity; with nothing
     * pending it returns null.
     */
    private static Intent next(DashboardActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** A news row opens the reading screen, reacts (popReactions), shares, opens its menu and its source. */
    @Test
    public void newsRowActions() throws Exception {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        // Position 2 of the feed holds news 2 in the edition-1 data; Dash.row gives a fresh holder
        // bound to that position, not the one on screen.
        View row = Dash.row(feed, 2).itemView; // news 2
        News news = ((NewsAdapter) feed.getAdapter()).mDataset.get(2);
        // Two baselines: before is the in-memory count on the bound News, likes is the count
        // getNewsDetails reads afresh; the like must raise the first at once and the second
        // eventually.
        int before = news.getLikes(), likes = DAOG2.getNewsDetails(2, a, false, false).getLikes();
        int shares = DAOG2.getNewsDetails(2, a, false, false).getTtpartages();

        row.findViewById(R.id.news_title).performClick();
        Intent read = next(a);
        assertEquals(Tools.classTogo(news).getName(), read.getComponent().getClassName());
        assertEquals(2, ((News) read.getSerializableExtra("news")).getId());
        assertEquals("0", read.getStringExtra("pingComment"));

        // The row's like button only opens the popReactions dialog; the reaction is recorded by
        // the dialog's own like button.
        row.findViewById(R.id.btn_like).performClick();
        popReactions pop = Dash.shown(a, popReactions.class);
        pop.getDialog().findViewById(R.id.btn_like).performClick();
        assertTrue(DBS.isNewsLiked(2, 1));
        assertEquals(before + 1, news.getLikes());
        // Polled because the server count changes after the click; a lookup that throws counts as
        // not yet, and the wait ends only at exactly likes + 1, e.g. 4 before gives 5.
        Wait.until(() -> {
            try {
                return DAOG2.getNewsDetails(2, a, false, false).getLikes() == likes + 1;
            } catch (Exception e) {
                return false;
            }
        });

        // Sharing starts a chooser whose wrapped send Intent carries text starting with the title,
        // and is expected to raise the server's getTtpartages count by one.
        row.findViewById(R.id.btn_share).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(news.getTitle()));
        Wait.until(() -> {
            try {
                return DAOG2.getNewsDetails(2, a, false, false).getTtpartages() == shares + 1;
            } catch (Exception e) {
                return false;
            }
        });

        // showpop opens the alertContent menu; its open-link option starts WebPageLoader with the
        // news URL in the "url" extra.
        row.findViewById(R.id.showpop).performClick();
        alertContent menu = Dash.shown(a, alertContent.class);
        menu.getDialog().findViewById(R.id.option_open_link).performClick();
        Intent web = next(a);
        assertEquals(WebPageLoader.class.getName(), web.getComponent().getClassName());
        assertEquals(news.getUrl(), web.getStringExtra("url"));

        // Each earlier next(a) already consumed its own start (reading screen, chooser, web page),
        // so this call reads the start made by the source-name click.
        row.findViewById(R.id.news_source_name).performClick();
        assertEquals(SourceProfileActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** A news row the user disliked shows the dislike on its reaction button. */
    @Test
    public void dislikedNewsRowShowsTheDislike() {
        DashboardActivity a = Dash.open(1).get();
        // The dislike is stored before the row is bound, so binding has to read it from DBS to
        // pick the red dislike drawable.
        DBS.likeNews(2, 6);
        ImageButton like = Dash.row(Dash.feed(a), 2).itemView.findViewById(R.id.btn_like); // news 2
        // getCreatedFromResId gives the resource id the button's drawable came from, so the exact
        // icon is checked.
        assertEquals(R.drawable.ic_dislike_news_red, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /** Users' posts show only while setting 999 ("Show all users' posts") is on; a user post: open its
     *  link (WebPageLoader), like it, share it. */
    @Test
    public void postRowActions() {
        // First Dashboard with setting 999 off: getContent must be null on every feed row, so no
        // user post is present.
        for (News n : ((NewsAdapter) Dash.feed(Dash.open(1).get()).getAdapter()).mDataset) assertNull(n.getContent());
        Setting show = new Setting();
        show.setId(999);
        // Turns setting 999 on through the Setting model before a second Dashboard is opened, so
        // the new feed includes user posts.
        show.updateActive(true, Dash.ctx());
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        // View type 11 maps to contentViewHolder in RowsTest; find gives its first position, and
        // the same position is used to read its News.
        contentViewHolder h = (contentViewHolder) Dash.row(feed, Dash.find(feed, 11));
        News news = ((NewsAdapter) feed.getAdapter()).mDataset.get(Dash.find(feed, 11));
        // Like count before the click, compared with the holder's likes text afterwards: 7 must
        // become "8".
        int likes = news.getContent().getLikes();

        h.link_zone.performClick();
        Intent link = next(a);
        assertEquals(news.getContent().getLinkUrl(), link.getStringExtra("url"));
        // The captured link Intent builds a WebPageLoader, whose title view must show only the
        // domain that Tools.getDomainName gives for the link.
        WebPageLoader page = Robolectric.buildActivity(WebPageLoader.class, link).setup().get();
        assertEquals(Tools.getDomainName(news.getContent().getLinkUrl()), ((TextView) page.findViewById(R.id.title)).getText().toString());
        h.btn_like.performClick();
        assertTrue(news.getContent().isLiked(a));
        // The same holder is read again without rebinding, so the like must update its likes text
        // in place.
        assertEquals(String.valueOf(likes + 1), h.likes.getText().toString());
        h.btn_share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
    }

    /** Follow a user to follow, a failed follow, the server's "limit reached" answer, a friend request. */
    @Test
    public void followAndFriendRequest() throws Exception {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        // A new account with a nanosecond-stamped email is signed in, so its follow count starts
        // from nothing and the limit step below depends only on the follows made in this test.
        User me = Dash.signIn("Follower");
        // View type 15 maps to userFollowingViewHolder; reach pages the feed until such a block
        // appears.
        int p = Dash.reach(feed, 15);
        userFollowingViewHolder block = (userFollowingViewHolder) Dash.row(feed, p);
        // Wraps the block list's first child in a new holder to reach its follow and unfollow
        // buttons.
        userFollowingViewHolder first = new userFollowingViewHolder(block.list.getChildAt(0));
        // While failing("follow") is in effect the click must end in the connection_error toast;
        // running the returned undo in finally keeps that failure out of the later clicks even
        // when the wait throws.
        Runnable restore = failing("follow");
        try {
            first.btn_follow.performClick();
            Wait.until(() -> a.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            restore.run();
        }
        // After the failed follow the follow button still shows, and DBS does not record the
        // block's first user as followed.
        assertEquals(View.VISIBLE, first.btn_follow.getVisibility());
        assertTrue(!DBS.isUserfollowed(((NewsAdapter) feed.getAdapter()).mDataset.get(p).getUsers().get(0)));
        // Second click with requests working: the unfollow button appears once the answer arrives,
        // and the toast ends with the followedsuccesfully text.
        first.btn_follow.performClick();
        Wait.until(() -> first.btn_unfollow.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.followedsuccesfully)));

        // After these 100 follows of made-up users by this account, the next follow from the UI is
        // expected to be refused with the limit toast.
        for (int i = 0; i < 100; i++)
            DAOG2.post(a, "follow", new JSONObject().put("uid", me.getId()).put("user", "nobody" + i).put("value", 1));
        userFollowingViewHolder second = new userFollowingViewHolder(block.list.getChildAt(1));
        second.btn_follow.performClick();
        Wait.until(() -> a.getString(R.string.you_have_reached_the_limit_following).equals(ShadowToast.getTextOfLatestToast()));
        // A refused follow leaves the follow button showing.
        assertEquals(View.VISIBLE, second.btn_follow.getVisibility());

        // Item 3 of user 1's profile list holds the block with btn_send_friend; inserting it at
        // index 0 of mDataset lets row(feed, 0) bind it without paging.
        JSONObject friends = DAOG2.post(a, "newslist", new JSONObject().put("kind", "profile").put("user", "1"))
                .getJSONArray("news").getJSONObject(3);
        ((NewsAdapter) feed.getAdapter()).mDataset.add(0, DAOG2.toNews(friends));
        View friend = ((userFollowingViewHolder) Dash.row(feed, 0)).list.getChildAt(0);
        friend.findViewById(R.id.btn_send_friend).performClick();
        // Sending the request hides its button at once and shows request_has_been_sent as the
        // latest toast.
        assertEquals(View.GONE, friend.findViewById(R.id.btn_send_friend).getVisibility());
        assertEquals(a.getString(R.string.request_has_been_sent), ShadowToast.getTextOfLatestToast());
    }

    /** The warning block's buttons: sign in, and close (the row leaves the feed). */
    @Test
    public void warningBlockButtons() {
        DashboardActivity a = Dash.open(1).get();
        RecyclerView feed = Dash.feed(a);
        // View type 2020 maps to warningBlockViewHolder; reach pages until one arrives.
        int p = Dash.reach(feed, 2020);
        News warning = ((NewsAdapter) feed.getAdapter()).mDataset.get(p);
        // Unlike the other rows here, the clicks act on the holder the RecyclerView itself shows
        // at p after scrolling there, not on a detached Dash.row holder.
        feed.scrollToPosition(p);
        Wait.until(() -> feed.findViewHolderForAdapterPosition(p) != null);
        View block = feed.findViewHolderForAdapterPosition(p).itemView;
        // btn_go must bring up the formsignin dialog; shown waits until it is added.
        block.findViewById(R.id.btn_go).performClick();
        Dash.shown(a, formsignin.class);
        // The News object read before the clicks must no longer be in mDataset after close.
        block.findViewById(R.id.btn_close).performClick();
        assertTrue(!((NewsAdapter) feed.getAdapter()).mDataset.contains(warning));
    }
}
