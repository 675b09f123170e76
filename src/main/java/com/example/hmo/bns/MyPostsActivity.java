/*
 * Shows the current user's posts in a paged list. onCreate binds NewsAdapter to postsList and
 * calls refreshAll, which clears the list, cancels running loads and starts loadingPostsTask. That
 * task's onPostExecute shows an error or empty state, sets up the try-again button and installs a
 * scroll listener that starts loadingMorePostsTask near the end. Both tasks fetch with
 * DAOG2.getMyPosts, passing the current list, and append the results on the main thread. The
 * taskCurrentlyLoading flag keeps page loads from overlapping.
 */
package com.example.hmo.bns;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class MyPostsActivity extends MyAppCompatActivity {

    private RecyclerView newslistRecyclerView;
    private ImageButton ic_back;
    private StaggeredGridLayoutManager mLayoutManager;
    private ImageView ic_error;
    private ProgressBar loading;
    private View error_block;
    private TextView error_first_text,error_description_text;
    private Button tryagain_btn;

    private NewsAdapter newsAdapter;
    /**
     * Posts shown by the list. The adapter holds this same list, and it is passed to DAOG2 on each
     * fetch.
     */
    private ArrayList<News> postsList = new ArrayList<>();
    /**
     * Set while a task runs; the scroll listener checks it before starting another page.
     */
    private boolean taskCurrentlyLoading = false;
    private loadingPostsTask taskLoadingPosts;
    private loadingMorePostsTask taskLoadingMorePosts;

    /**
     * Clears the posts and redraws first, then cancels any running task. A cancelled AsyncTask
     * does not run onPostExecute, so its results are not appended into the fresh list. Cancelling
     * a null task throws, and the catch ignores it.
     */
    private void refreshAll(){
        postsList.clear();
        newsAdapter.notifyDataSetChanged();
        try {
            taskLoadingPosts.cancel(true);
            taskLoadingPosts = null;
        }catch (Exception ignored){}
        try {
            taskLoadingMorePosts.cancel(true);
            taskLoadingMorePosts = null;
        }catch (Exception ignored){}
        taskLoadingPosts = new loadingPostsTask();
        taskLoadingPosts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Switches the error block to the no-posts state, setting the notebook icon, heading and
     * description.
     */
    public void callErroBlock(){
        ic_error.setImageResource(R.drawable.ic_notebook);
        error_first_text.setText(getResources().getString(R.string.no_posts));
        error_description_text.setText(getResources().getString(R.string.no_posts_description));
        error_block.setVisibility(View.VISIBLE);
    }

    /**
     * Returns this activity as the Context for the adapter and for the tasks' DAOG2 calls.
     */
    public Context getActivity(){return MyPostsActivity.this;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DBS singleton is set up with this activity before any view or task uses it.
        DBS.getInstance(this);
        setContentView(R.layout.activity_my_posts);

        newslistRecyclerView = (RecyclerView) findViewById(R.id.newsListRecyclerView);
        ic_back = (ImageButton) findViewById(R.id.ic_back);
        ic_error = (ImageView) findViewById(R.id.ic_error);
        loading = (ProgressBar) findViewById(R.id.loading);
        error_block = findViewById(R.id.error_block);
        error_first_text = (TextView) findViewById(R.id.error_first_text);
        tryagain_btn = (Button) findViewById(R.id.tryagain_btn);
        error_description_text = (TextView) findViewById(R.id.error_description_text);

        try {
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        newslistRecyclerView.setLayoutManager(mLayoutManager);
        newsAdapter = new NewsAdapter(getActivity(), postsList, Boolean.FALSE,0,0,null);
        newslistRecyclerView.setAdapter(newsAdapter);}catch (Exception e) {}


        // Starts the first load once the adapter exists, since refreshAll notifies it.
        refreshAll();


        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    /**
     * First-page load. A failed fetch sets error and leaves fetched empty, so nothing is appended.
     */
    private class loadingPostsTask extends AsyncTask<String, Integer, String> {
        private Boolean error =false;
        private ArrayList<News> fetched = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCurrentlyLoading = true;
            loading.setVisibility(View.VISIBLE);
            error_block.setVisibility(View.GONE);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // The current list is handed to DAOG2; onPostExecute appends the results on the main
                // thread, and only when the call returned without throwing.
                fetched = DAOG2.getMyPosts(getActivity(),postsList);
            }catch (Exception e){
                error = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            postsList.addAll(fetched);
            newsAdapter.notifyDataSetChanged();
            loading.setVisibility(View.GONE);
            // An error shows the generic error texts and leaves the icon unchanged; a successful
            // but empty result shows the no-posts state instead.
            if (error){
                error_first_text.setText(getResources().getString(R.string.error));
                error_description_text.setText(getResources().getString(R.string.oops));
                error_block.setVisibility(View.VISIBLE);
            }else if (postsList.size() == 0) {
                ic_error.setImageResource(R.drawable.ic_notebook);
                error_first_text.setText(getResources().getString(R.string.no_posts));
                error_description_text.setText(getResources().getString(R.string.no_posts_description));
                error_block.setVisibility(View.VISIBLE);
            }
            // The try-again button gets its listener only after the first load has finished.
            tryagain_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshAll();
                }
            });

            // Loads more when fewer than 7 rows remain past the last visible one. The flag blocks
            // overlapping loads. The listener of an earlier load is removed first.
            newslistRecyclerView.clearOnScrollListeners();
            newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager,7) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!taskCurrentlyLoading) {
                        taskLoadingMorePosts = new loadingMorePostsTask();
                        taskLoadingMorePosts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            taskCurrentlyLoading = false;
        }
    }


    /**
     * Next-page load started by the scroll listener. Failures are ignored and leave fetched empty,
     * so the list stays as it was and no error is shown.
     */
    private class loadingMorePostsTask extends AsyncTask<String, Integer, String> {
        private ArrayList<News> fetched = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCurrentlyLoading = true;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                fetched = DAOG2.getMyPosts(getActivity(),postsList);
            }catch (Exception ignored){}
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared before the results are appended. This all runs on the main
            // thread, so the scroll listener cannot start a new load in between.
            taskCurrentlyLoading = false;
            postsList.addAll(fetched);
            newsAdapter.notifyDataSetChanged();
        }
    }





}
