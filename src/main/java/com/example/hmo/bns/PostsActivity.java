/*
 * Lists user posts in a single-column grid and loads more pages through DAOG2.getPosts as the user
 * scrolls. Each loadingPostsTask hands over a copy of the posts already shown, appends the page it
 * gets back, and raises the shared taskCurrentlyLoading flag while it runs. The spinner shows only
 * while the list is empty. The error block appears only if the list is still empty after a load:
 * it reads as an error when the load failed and as "no posts" when it succeeded.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

/**
 * The users' posts, paged (DAOG2.getPosts), in NewsAdapter. The post options go here after a post
 * is deleted from its own screen.
 */
public class PostsActivity extends MyAppCompatActivity {

    private final ArrayList<News> postsList = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private View loading, error_block;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread. Only the scroll
     * listener checks it; the first load and the retry button start a task without checking.
     */
    private boolean taskCurrentlyLoading = false;

    /**
     * Returns the activity itself, for use inside the anonymous listeners and tasks.
     */
    public PostsActivity getActivity() {
        return PostsActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        setContentView(R.layout.activity_my_posts);
        ((TextView) findViewById(R.id.pageTitle)).setText(getString(R.string.users_posts));
        loading = findViewById(R.id.loading);
        error_block = findViewById(R.id.error_block);
        RecyclerView list = findViewById(R.id.newsListRecyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        newsAdapter = new NewsAdapter(getActivity(), postsList, Boolean.FALSE, 0, 0, null);
        list.setAdapter(newsAdapter);
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager, 7) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // onLoadMore can fire repeatedly while scrolling, and the flag drops the calls
                // that arrive during a load.
                if (!taskCurrentlyLoading) {
                    new loadingPostsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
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
                // Retry keeps the posts already listed and asks for the next page after them.
                new loadingPostsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        new loadingPostsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class loadingPostsTask extends AsyncTask<String, Integer, String> {
        private ArrayList<News> page;

        @Override
        protected void onPreExecute() {
            taskCurrentlyLoading = true;
            error_block.setVisibility(View.GONE);
            // Later pages load without the spinner, because the list is no longer empty.
            loading.setVisibility(postsList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // getPosts gets its own copy, so it learns what is already listed without touching
                // the adapter's list. Any exception leaves page null.
                page = DAOG2.getPosts(getActivity(), new ArrayList<>(postsList));
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            taskCurrentlyLoading = false;
            loading.setVisibility(View.GONE);
            // A null page means failure; an empty page appends nothing and leaves the list
            // unchanged.
            if (page != null) {
                postsList.addAll(page);
                newsAdapter.notifyDataSetChanged();
            }
            // With an empty list, a failure shows error and oops, while a successful empty result
            // shows no_posts. A failure with posts already listed shows nothing.
            if (postsList.isEmpty()) {
                ((TextView) findViewById(R.id.error_first_text)).setText(getString(page == null ? R.string.error : R.string.no_posts));
                ((TextView) findViewById(R.id.error_description_text)).setText(getString(page == null ? R.string.oops : R.string.no_posts_description));
                error_block.setVisibility(View.VISIBLE);
            }
        }
    }
}
