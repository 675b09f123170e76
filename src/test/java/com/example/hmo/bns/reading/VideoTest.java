/*
 * Tests of the video screen, which picks a player for each item: news 19 uses the embedded player
 * view and news 21 the media3 player. An item built in the test with an embed url is shown in the
 * WebView. The same screen also carries topic follow and unfollow, the reaction pop and a paged
 * comment list, all exercised here against the backend server.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.VideoActivity;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.reactionnews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    /**
     * Returns the visibility constant, so callers compare it with View.VISIBLE or View.GONE.
     */
    static int shown(VideoActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** YouTube plays by its id; follow/unfollow the topic; the topic page opens. */
    @Test
    public void youtubeAndTopic() throws Exception {
        VideoActivity a = Reading.open(VideoActivity.class, 19).get();
        assertEquals(View.VISIBLE, shown(a, R.id.youtube_player_view));
        assertEquals(View.GONE, shown(a, R.id.exoplayer));
        // videoId is private, so it is read by reflection, and setAccessible has to come before
        // get.
        java.lang.reflect.Field id = VideoActivity.class.getDeclaredField("videoId");
        id.setAccessible(true);
        assertEquals("ScMzIvxBSi4", id.get(a));

        // Tapping the unfollow label follows the topic and shows the "followed" block; tapping the
        // followed label shows the "unfollow" block again.
        a.findViewById(R.id.unfollowtext).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.followed));
        assertTrue(Topic.isTopicFollowed(a, a.news.getTopic().getId(), true));
        a.findViewById(R.id.followedtext).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.unfollow));

        a.findViewById(R.id.sourceName).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.news.getTopic().getId(), ((Topic) next.getSerializableExtra("topic")).getId());
    }

    /** An mp4 plays in the media3 player with PLAY/STOP; another page shows in the WebView. */
    @Test
    public void mp4AndOtherPages() {
        VideoActivity a = Reading.open(VideoActivity.class, 21).get();
        assertEquals(View.VISIBLE, shown(a, R.id.exoplayer));
        Button play = a.findViewById(R.id.play);
        Player player = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        // The button toggles: from the state after setup, the first tap pauses and sets the label
        // to "PLAY", and the second resumes and sets it to "STOP".
        play.performClick();
        assertEquals("PLAY", play.getText().toString());
        assertFalse(player.getPlayWhenReady());
        play.performClick();
        assertEquals("STOP", play.getText().toString());
        assertTrue(player.getPlayWhenReady());

        // The item is built locally, with no server record asserted, and opened through the News
        // overload of open.
        News other = new News();
        other.setId(900001);
        other.setTitle("Reportage");
        other.setText("Un reportage vidéo.");
        other.setUrl("https://maghrebvideo.example/embed/reportage");
        VideoActivity w = Reading.open(VideoActivity.class, other).get();
        assertEquals(View.VISIBLE, shown(w, R.id.webViewContentDetailsTxt));
        assertEquals(View.GONE, shown(w, R.id.youtube_player_view));
    }

    /** The video screen's like opens the reaction pop and "load more" adds comment rows. */
    @Test
    public void likeAndLoadMore() throws Exception {
        User u = Reading.user("Vidal");
        // Nine comments go to news 22: the first page shows 7 rows, and load more adds the other
        // 2, making 9. Calling loadMoreOrAllComments(7) afterwards must give 7 rows and not 16.
        for (int i = 0; i < 9; i++) Reading.comment(u.getId(), 22, 0, "v" + i);
        VideoActivity a = Reading.open(VideoActivity.class, 22).get();
        a.findViewById(R.id.newsLikeBtn).performClick();
        Reading.shown(a, reactionnews.class);

        assertEquals(7, Reading.adapter(a, R.id.commentsList).getItemCount());
        a.findViewById(R.id.loadMoreComments).performClick();
        assertEquals(9, Reading.adapter(a, R.id.commentsList).getItemCount());
        // the video screen's own pager shows the first n again, without duplicates
        a.loadMoreOrAllComments(7);
        assertEquals(7, Reading.adapter(a, R.id.commentsList).getItemCount());
    }
}
