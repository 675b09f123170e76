/*
 * Drives a search screen that, on start, either runs the query passed in the launching intent or,
 * when the intent carries no query at all, loads the saved search history into a list. Submitting
 * a query records it, clears the results and starts loadingNewsTask. That task fetches matching
 * news in the background, merges ad placeholders into the shared newsList and attaches an
 * endless-scroll listener that starts loadingMoreNewsTask for more results. The search field,
 * newsList and the taskCurrentlyLoading flag are shared by these tasks and the UI thread.
 * refreshAll cancels running tasks before a new query so their results do not mix.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.SearchLogAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Searchlog;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class SearchActivity extends MyAppCompatActivity {


    private TextView error_first_text;
    private TextView error_description_text;
    private ProgressBar loading;
    private View error_block;
    private AppCompatImageView ic_error;
    private AppCompatImageButton ic_back;
    /**
     * Current query; overwritten in onCreate from the intent (possibly with null) and by
     * refreshAll, and read on worker threads by both news-loading tasks.
     */
    private String search =  "";
    private SearchView searchView;
    private Button tryagain_btn;
    /**
     * Both task references are kept only so refreshAll can cancel them when a new query starts.
     */
    private loadingNewsTask taskLoadingNews;
    private loadingMoreNewsTask taskLoadingMoreNews;
    private RecyclerView.Adapter mAdapter;
    /**
     * Assigned twice in onCreate; the news list's manager is assigned last and is the one cast for
     * the endless-scroll listener, so that order must be kept.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Shared by reference with SearchLogAdapter, so rows appended here are what the history list
     * shows.
     */
    private ArrayList<Searchlog> myDataset = new ArrayList<>();
    private LinearLayout blockheader;
    /**
     * Holds both results and ad placeholders of view type 102, and is shared by reference with
     * NewsAdapter, so every change is followed by notifyDataSetChanged on the UI thread.
     */
    ArrayList newsList = new ArrayList<News>();
    ArrayList fetchedNews = new ArrayList<News>();
    /**
     * True while either news task is between onPreExecute and onPostExecute; the scroll listener
     * checks it so only one load-more task runs at a time.
     */
    private Boolean taskCurrentlyLoading = false;
    private NewsAdapter newsAdapter;
    private RecyclerView newslistRecyclerView;





    /**
     * Swaps the news list for the error block, filling its two texts and icon; used for both the
     * connection-failure and the no-results cases.
     */
    private void displayError(String first_text, String description, int icon){
        error_block.setVisibility(View.VISIBLE);
        newslistRecyclerView.setVisibility(View.GONE);
        error_description_text.setText(description);
        error_first_text.setText(first_text);
        ic_error.setImageResource(icon);
    }
    /**
     * finish() removes this screen, so the dashboard is not left with the search screen beneath
     * it.
     */
    private void gotodashboard() {
        startActivity(new Intent(getActivity(), DashboardActivity.class));
        finish();
    }
    // Inserts an ad placeholder item at fixed positions while appending the news
    private void putNewsListWithAds(ArrayList<News> listnews) {
        // Counting starts from the current list size, ads included, so a later page continues the
        // same pattern: with an empty list and three items A, B, C the result is A, ad, B, C, and
        // the next ads land at size 5, then at 14, 21 and so on.
        int numberOfNews  = newsList.size();
        for (News n : listnews) {
            if (numberOfNews == 1 || numberOfNews == 5 || (numberOfNews > 9 && ((numberOfNews % 7)==0))) {
                News ad = new News();
                ad.setViewType(102);
                newsList.add(ad);
                numberOfNews++;
            }
            try {
                newsList.add(n);
                numberOfNews++;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Resets the screen for a new query: hides the history list, empties the results and starts a
     * fresh loadingNewsTask.
     */
    private void refreshAll(String search){
        try {
            mRecyclerView.setVisibility(View.GONE);
            blockheader.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        try {
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        // On the first call the task fields are still null, so the exception is caught and nothing
        // is cancelled.
        try {
            taskLoadingNews.cancel(true);
            taskLoadingNews = null;
        } catch (Exception e) {}
        try {
            taskLoadingMoreNews.cancel(true);
            taskLoadingMoreNews = null;
        } catch (Exception e) {}
        // Set before the task starts because doInBackground reads this field, not a parameter.
        this.search = search;
        taskLoadingNews = new loadingNewsTask();
        taskLoadingNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    public void backBtn(View view) {
        gotodashboard();
    }
    /**
     * Returns this activity so inner and anonymous classes can pass it as a Context.
     */
    public Activity getActivity() {
        return this;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        // Picks one of two layouts from the value Tools.appVersion returns; both must define every
        // view id looked up below.
        setContentView(Tools.appVersion(this) == 8 ? R.layout.activity_search_noox : R.layout.activity_search);
        // Forces the soft keyboard open on entry; onPause hides it again.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        Intent i = getIntent();
        ic_back = (AppCompatImageButton) findViewById(R.id.ic_back);

        error_block = findViewById(R.id.error_block);
        error_description_text = (TextView) findViewById(R.id.error_description_text);
        error_first_text = (TextView) findViewById(R.id.error_first_text);
        ic_error = (AppCompatImageView) findViewById(R.id.ic_error);
        tryagain_btn = (Button) findViewById(R.id.tryagain_btn);
        searchView = (SearchView) findViewById(R.id.searchView);
        mRecyclerView = (RecyclerView) findViewById(R.id.listsearchlog);
        newslistRecyclerView = (RecyclerView) findViewById(R.id.newsListRecyclerView);
        loading = (ProgressBar) findViewById(R.id.loading);
        blockheader = (LinearLayout) findViewById(R.id.blockheader);

        try {
            tryagain_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_city, 0);
        } catch (Exception e) {}
        try {
            searchView.onActionViewExpanded();
            searchView.setIconified(false);
        } catch (Exception e) {
        }
        // A missing extra leaves search null and the isEmpty call throws, which is caught, so no
        // search runs; an empty string also skips the search.
        try {
            search = i.getStringExtra("search");
            if(!search.isEmpty()){
                refreshAll(search);
            }
        } catch (Exception e) {
        }
        try {
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new SearchLogAdapter(myDataset, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {

        }
        try {
            // Reuses mLayoutManager, replacing the history list's manager reference with this one
            // for the later cast.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            newslistRecyclerView.setLayoutManager(mLayoutManager);
            newsAdapter = new NewsAdapter(getActivity(), newsList, false, 0,0,null);
            newslistRecyclerView.setAdapter(newsAdapter);
        } catch (Exception e) {

        }

        // Retry reruns whatever query is currently stored in search.
        tryagain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll(search);
            }
        });
        // Finds the SearchView's inner text field by its platform resource name so its text
        // colour, hint colour and size can be restyled.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(getResources().getColor(R.color.black_1));
        searchPlate.setHintTextColor(getResources().getColor(R.color.grey_1));
        searchPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
        try {
            if(!search.isEmpty()){
                searchView.setQuery(search, false);
            }
        } catch (Exception e) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is recorded in the search log before results are reloaded.
                DAOG2.addsearchlog(getActivity(), query);
                search = query;
                refreshAll(query);
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        User.lastConnect(SearchActivity.this);

        Tools.trackFirebase(getActivity(), "Search Activity", "search");

        // History loads only when the intent had no search extra; an empty string shows neither
        // history nor results.
        if (search == null) {
            new loadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Loads saved search history off the UI thread and shows the header and list only when it
     * holds entries.
     */
    private class loadingTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Searchlog> fetchedlist = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                // On failure fetchedlist stays empty, so the history list and header stay hidden.
                fetchedlist = DAOG2.getsearchlogs(getActivity());
            } catch (Exception e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            myDataset.addAll(fetchedlist);
            if(myDataset.size() ==0){
                blockheader.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }else{
                blockheader.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }
    }
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private Boolean error = false;
        private ArrayList<News> fetched = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception marks the whole load as failed, and onPostExecute shows the
                // connection error instead of results.
                fetched = DAOG2.getnewslistsearch(getActivity(), newsList, search);
            } catch (Exception e) {
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs only for a task not cancelled by a newer query, so old results never reach the list.
            fetchedNews = fetched;
            putNewsListWithAds(fetchedNews);
            try {
                // Three outcomes: failure shows the connection error, results show the list, and
                // an empty result hides the history and shows the no-news message.
                if(error){
                    displayError(getResources().getString(R.string.coudnotloadnews), getResources().getString(R.string.error_no_connexion), R.drawable.icon_bad_request);
                }else if(fetchedNews.size()!= 0){
                    error_block.setVisibility(View.GONE);
                    newslistRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                    blockheader.setVisibility(View.GONE);
                    displayError(getResources().getString(R.string.no_news), getResources().getString(R.string.error_no_news), R.drawable.icon_no_news);
                }
            } catch (Exception e) {
            }
            try {
                newsAdapter.notifyDataSetChanged();
            } catch (Exception e) {}
            loading.setVisibility(View.GONE);
            // Cleared before the listener is attached so the first scroll can start a load-more
            // task.
            taskCurrentlyLoading = false;
            // Old listeners are removed so only one listener, freshly set up for this query, can
            // trigger loading.
            newslistRecyclerView.clearOnScrollListeners();
            newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) mLayoutManager, 7) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Skips the request while a full or load-more task is still running.
                    if(!taskCurrentlyLoading){
                        taskLoadingMoreNews = new loadingMoreNewsTask();
                        taskLoadingMoreNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
            error_block.setVisibility(View.GONE);
            taskCurrentlyLoading = true;
        }
    }

    /**
     * Fetches more results for the current query and appends them; failures are ignored, so an
     * error just appends nothing.
     */
    private class loadingMoreNewsTask extends AsyncTask<String, Integer, String> {
        private ArrayList<News> fetched = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            try {
                fetched = DAOG2.getnewslistsearch(getActivity(), newsList, search);
            } catch (Exception e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ads are placed by the list's current size, so they continue the pattern from the
            // first page.
            putNewsListWithAds(fetched);
            try {
                newsAdapter.notifyDataSetChanged();
            } catch (Exception e) {}
            taskCurrentlyLoading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCurrentlyLoading = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                SearchActivity.this.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the focused view's window token, skipping it when no manager
        // is active or no view has focus.
        if (inputManager != null && inputManager.isActive()){
            if (getCurrentFocus() != null){
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

}
