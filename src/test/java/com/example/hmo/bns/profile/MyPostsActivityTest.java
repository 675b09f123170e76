/*
 * Checks MyPostsActivity for a signed-in user from empty to paged. With no posts the error block
 * shows the no-posts text; after twelve posts are added, the try-again button loads a first page
 * of ten, and scrolling the list to its end brings the remaining two. It also reads the adapter's
 * dataset directly to check the order of the rows and the view type of the first row.
 */
package com.example.hmo.bns.profile;

import static com.example.hmo.bns.profile.ProfileFixture.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyPostsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.Wait;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPostsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend.BackendServer.start(8765);
    }

    @Test
    public void emptyStateThenTryAgainListsMyPostsPageByPage() throws Exception {
        User me = signIn(ctx, "Rachid");
        MyPostsActivity a = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        View content = a.findViewById(android.R.id.content);
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_block).getVisibility());
        assertEquals(a.getString(R.string.no_posts), text(content, R.id.error_first_text));

        for (int i = 1; i <= 12; i++) addPost(ctx, me, "Rachid post " + i);
        a.findViewById(R.id.tryagain_btn).performClick();
        Thread.sleep(1000); // the page is fetched meanwhile; it reaches the list only on the main thread
        // Asserting zero before the wait pins down that the fetch alone does not change the list.
        assertEquals(0, count(a, R.id.newsListRecyclerView));
        Wait.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Twelve posts but ten rows: the first page holds ten, leaving posts 11 and 12 for the
        // scroll below.
        assertEquals(10, count(a, R.id.newsListRecyclerView));
        assertEquals(View.GONE, a.findViewById(R.id.error_block).getVisibility());

        RecyclerView rv = a.findViewById(R.id.newsListRecyclerView);
        NewsAdapter adapter = (NewsAdapter) rv.getAdapter();
        // Post 1 was added first and sits at index 0, so rows come in the order the posts were
        // created.
        assertEquals("Rachid post 1", adapter.mDataset.get(0).getContent().getText());
        assertEquals(16, adapter.mDataset.get(0).getViewType());

        // the next page comes as the list scrolls to its end
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.scrollBy(0, 100000);
        // Waiting for exactly 12 shows the scroll adds just the two remaining posts, without
        // repeating the first ten.
        Wait.until(() -> count(a, R.id.newsListRecyclerView) == 12);
        assertEquals("Rachid post 12", adapter.mDataset.get(11).getContent().getText());
    }
}
