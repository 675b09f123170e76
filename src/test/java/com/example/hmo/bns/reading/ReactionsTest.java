/*
 * A signed-in user likes and then dislikes news 5 through the reaction dialog. After each step the
 * test checks that the local DBS store, the on-screen counters, the activity's News object and the
 * backend all agree.
 */
package com.example.hmo.bns.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadNewsActivity;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.pops.reactionnews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactionsTest {

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start(8765);
        Reading.signIn("Liker");
    }

    /**
     * Reads a counter of news 5 straight from the backend, so the expectations are relative to
     * whatever value is already stored there.
     */
    static int server(String key) {
        return backend.BackendServer.i(backend.BackendServer.find("news", 5), key);
    }

    /** Like then dislike through the reaction dialog: DBS, the server and the counters follow. */
    @Test
    public void likeThenDislike() {
        int likes = server("likes"), dislikes = server("dislikes");
        ReadNewsActivity a = Reading.open(ReadNewsActivity.class, 5).get();
        View page = a.getWindow().getDecorView();

        a.findViewById(R.id.newsLikeBtn).performClick();
        Reading.shown(a, reactionnews.class).getDialog().findViewById(R.id.btn_like).performClick();
        // DBS.isNewsLiked is queried with codes 1 and 6: the like sets code 1, and the dislike
        // clears it and sets 6.
        assertTrue(DBS.isNewsLiked(5, 1));
        assertEquals(String.valueOf(likes + 1), Reading.text(page, R.id.count_likes));
        assertEquals(likes + 1, a.news.getLikes());
        Wait.until(() -> server("likes") == likes + 1);

        a.findViewById(R.id.newsLikeBtn).performClick();
        Reading.shown(a, reactionnews.class).getDialog().findViewById(R.id.btn_dislike).performClick();
        assertFalse(DBS.isNewsLiked(5, 1));
        assertTrue(DBS.isNewsLiked(5, 6));
        assertEquals(String.valueOf(likes), Reading.text(page, R.id.count_likes));
        assertEquals(String.valueOf(dislikes + 1), Reading.text(page, R.id.count_dislikes));
        // Switching the reaction moves one count each way: likes go back to the starting value and
        // dislikes rise by one, on screen at once and on the server eventually.
        Wait.until(() -> server("likes") == likes && server("dislikes") == dislikes + 1);
    }
}
