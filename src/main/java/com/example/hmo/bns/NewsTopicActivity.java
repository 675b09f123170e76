package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Ratio;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.ViewUtils;
import com.example.hmo.bns.tools.adsManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NewsTopicActivity extends MyAppCompatActivity
{
    private View error_block;
    private RecyclerView newslistRecyclerView;
    private TextView error_description_text;
    private TextView error_first_text;
    private Button tryagain_btn;
    private TextView textViewTopicNameSmall;
    private ImageView imageViewTopicLogoSmall;
    private ProgressBar loading;
    private String search = "";
    /*
     * newsList is displayed in the RecyclerView (news with ads),
     * fetchedNews holds the news of the first load.
     */
    ArrayList newsList = new ArrayList<>();
    /**
     * Holds only the first page, and decides between showing the list and showing the empty-state
     * message.
     */
    ArrayList fetchedNews = new ArrayList<>();
    ArrayList newsBuffer = new ArrayList<>();
    /**
     * Set in onPreExecute and cleared in onPostExecute of both tasks.
     */
    private Boolean taskCurrentlyLoading = false;
    private AppCompatImageView ic_error;
    private StaggeredGridLayoutManager mLayoutManager;
    /*
     * Adapter and LayoutManager
     */
    private NewsAdapter newsAdapter;
    private TextView textViewTopicName;
    private ImageView imageViewTopicLogo;
    private Button btn_follow_topic;
    private loadingNewsTask taskLoadingNews;
    private loadingMoreNewsTask taskLoadingMoreNews;
    private Topic topic = new Topic();
    private Toolbar toolbarSourceProfile;
    private TextView textViewTopicFollowersNumber;
    private TextView textViewTopicPostsNumber;
    private TextView textViewTopicViewsNumber;
    private ImageView topic_cover;
    private ImageView gobtn;
    private  CardView toolbarTopic;
    private  AppBarLayout appBarLayout;
    private boolean fromDeepLink = false;
    adsManager adsManager = new adsManager();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        /*
        * SECOND STEP:
        * setting content view .
        */
        setContentView(R.layout.activity_news_topic);
        /*
         * reading the topic passed in the intent.
         */
        Intent intent = getIntent();
        try {

            // A cast failure is caught and leaves the default Topic. A missing extra leaves null,
            // and the try blocks that use topic then swallow the exceptions.
            topic = (Topic)intent.getSerializableExtra("topic");
        }catch (Exception e){

        }
        /*
         * insert hit on ratio for topic.
         */
        try {
            DBS.incrementRatio(Ratio.TOPICS,-1,false);
        }catch (Exception e){}
        /*
         * track if you come from a deep link or not.
         */
        try {
            // getStringExtra returns null when "deep" is absent, so equals throws. That exception
            // is caught and fromDeepLink stays false.
            if(getIntent().getStringExtra("deep").equals("ok")){
                fromDeepLink = true;
            }
        }catch (Exception e){
        }
        /*
         * getting a references of all objects contained in the interface.
         */
        appBarLayout = findViewById(R.id.appBarLayoutTopic);
        toolbarTopic = findViewById(R.id.toolbarTopic);
        topic_cover = findViewById(R.id.topic_cover);
        error_block = findViewById(R.id.error_block);
        error_description_text = (TextView) findViewById(R.id.error_description_text);
        error_first_text = (TextView) findViewById(R.id.error_first_text);
        ic_error = (AppCompatImageView) findViewById(R.id.ic_error);
        tryagain_btn = (Button) findViewById(R.id.tryagain_btn);
        newslistRecyclerView = (RecyclerView) findViewById(R.id.newsListRecyclerView);
        textViewTopicName = (TextView) findViewById(R.id.textViewTopicName);
        textViewTopicNameSmall = (TextView) findViewById(R.id.textViewTopicNameSmall);
        imageViewTopicLogoSmall = (ImageView) findViewById(R.id.imageViewTopicLogoSmall);
        loading = (ProgressBar) findViewById(R.id.loading);
        imageViewTopicLogo = (ImageView) findViewById(R.id.imageViewTopicLogo);
        btn_follow_topic = (Button) findViewById(R.id.btn_follow_topic);
        textViewTopicFollowersNumber = (TextView) findViewById(R.id.textViewTopicFollowersNumber);
        textViewTopicPostsNumber = (TextView) findViewById(R.id.textViewTopicPostsNumber);
        textViewTopicViewsNumber = (TextView) findViewById(R.id.textViewTopicViewsNumber);
        toolbarSourceProfile = (Toolbar) findViewById(R.id.toolbarSourceProfile);
        gobtn = findViewById(R.id.gobtn);
        /*
        * THIRD STEP:
        * setting RecyclerView with LayoutManager and initiate Adapter.
        */
        try {
            // The column count is fixed at creation. If setup throws, newsAdapter stays null and
            // refreshAll fails on it.
            mLayoutManager = new StaggeredGridLayoutManager(getRowsCount(), StaggeredGridLayoutManager.VERTICAL);
            newslistRecyclerView.setLayoutManager(mLayoutManager);
            newsAdapter = new NewsAdapter(getActivity(), newsList , false,0,0,null);
            newslistRecyclerView.setAdapter(newsAdapter);
        }catch (Exception e){}
/*
        * LAST STEP:
        * Data of page.
        */
       initData();
       /*
        * when you click on arrow , go back .
        */
        gobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tryagain_btn.setOnClickListener(v -> refreshAll(search));
        /*
         * load data of topic if it is not loaded before.
         */
        try {
            // A follower count of 0 is taken to mean the topic came without its stats.
            // loadDataTask then replaces topic and calls initData again.
            if (topic.getFollowers() == 0){
                new loadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){}
        /*
        * setting events .
        */
        /*
         * in toolbar top , there is back buttton to go back.
         */
        toolbarSourceProfile.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        /*
         * when you click on follow button follow or unfollow topic .
         */
        btn_follow_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        followOrunfollowtopic(topic);
            }
        });
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            // Fully collapsed: show the compact toolbar with the primary status bar colour. Fully
            // expanded: make the status bar transparent and hide the toolbar. Offsets in between
            // change nothing.
            if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0) {
                ViewUtils.show(toolbarTopic);
                setStatusBarColor(R.color.colorPrimary);
            }
            if (Math.abs(offset) == 0) {
                setStatusBarColor(android.R.color.transparent);
                ViewUtils.hide(toolbarTopic);
            }
        });
        /*
         * FIRST STEP:
         * start loading the news from here.
         */
        refreshAll("");
    }

    private void setStatusBarColor(int color) {
        Window window = this.getWindow();

        // clearing FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }
    public Activity getActivity(){
        return this;
    }
    /*
     * on back pressed doing.
     */
    @Override
    public  void onBackPressed() {
        // Coming from a deep link, back opens the dashboard instead of leaving the app. This
        // activity is not finished.
        if (fromDeepLink){
            gotoDashboard();
        }else{
            super.onBackPressed();}
    }

    /*
     * this functio get data from server.
     */
    private class loadDataTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            try {
               // Runs on a worker thread and replaces the whole topic. On failure the old topic
               // stays and initData redraws it.
               topic = DAOG2.getTopicData(getActivity(),topic.getId());
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception E){

                }
            }
            return  null ;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            initData();

        }
    }
    /*
     * initiate Data
     */
    private void initData(){

        // This runs before the follower count is written below, which then shows the same count.
        updateUiFollowTopic();
        /*
         * set name of topic.
         */
        try {
            textViewTopicName.setText(topic.getTitle());
        }catch (Exception e){

        }
        try {
            textViewTopicNameSmall.setText(topic.getTitle());
        }catch (Exception e){

        }
        /*
         * set Icon of topic.
         */
        try {
            Glide.with(getActivity()).load(topic.getPhoto()).centerCrop().circleCrop().into(imageViewTopicLogo);
            Glide.with(getActivity()).load(topic.getPhoto()).centerCrop().circleCrop().into(imageViewTopicLogoSmall);
        }catch (Exception e){

        }
        /*
         * set Cover of topic.
         */
        try {
            Glide.with(getActivity()).load(topic.getBgCover()).into(topic_cover);
        }catch (Exception e){
        }
        /*
         * set views number of topic.
         */
        try {
            textViewTopicViewsNumber.setText(Tools.prettyCount(topic.getViews()));
        }catch (Exception e){

        }
        /*
         * set news number of topic.
         */
        try {
            textViewTopicPostsNumber.setText(Tools.prettyCount(topic.getNbrnews()));
        }catch (Exception e){

        }
        /*
         * set Follower number of topic.
         */
        try {

            // A negative follower count is shown as 0.
            if (topic.getFollowers() < 0){
                textViewTopicFollowersNumber.setText("0");
            }else {
                textViewTopicFollowersNumber.setText(Tools.prettyCount(topic.getFollowers()));
            }

        }catch (Exception e){

        }



    }
    /*
     * update user Interface for follow Topic.
     */
    private void updateUiFollowTopic(){

        try {
            if (Topic.isTopicFollowed(getActivity(),topic.getId(),true)){
                btn_follow_topic.setTextColor(Color.parseColor("#212121"));
                btn_follow_topic.setText(getResources().getString(R.string.unfollow));
                btn_follow_topic.setBackgroundResource(R.drawable.btn_raduis_follow_source_full);
                btn_follow_topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_unfollow_source, 0, 0, 0);
                // Shows the topic's follower count, in the same compact form as initData.
                textViewTopicFollowersNumber.setText(Tools.prettyCount(topic.getFollowers()));

            }else {
                btn_follow_topic.setTextColor(Color.parseColor("#ffffff"));
                btn_follow_topic.setText(getResources().getString(R.string.follow));
                btn_follow_topic.setBackgroundResource(R.drawable.btn_raduis_follow_source);
                btn_follow_topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_source, 0, 0, 0);
                // The count is shown never below 0.
                int newFollows =  topic.getFollowers();
                textViewTopicFollowersNumber.setText(Tools.prettyCount(newFollows >= 0 ? newFollows : 0 ));
            }
        }catch (Exception e){

        }
    }
    /*
     * FIRST STEP: LOADING news from server.
     */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {

        private  Boolean error = false;
        /**
         * Check if any error or no news to display to user,
         * then notify Adapter and add pagination.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            putNewsListWithAds(fetchedNews);
                try {
                    if (error) {
                        displayError(getResources().getString(R.string.coudnotloadnews), getResources().getString(R.string.error_no_connexion), R.drawable.icon_bad_request);
                    } else {
                        // Emptiness is judged on fetchedNews, the first-load result, not on
                        // newsList, which may already hold ads.
                        if (fetchedNews.size() != 0) {
                            /*
                             * hiding error section.
                             */

                            error_block.setVisibility(View.GONE);
                            newslistRecyclerView.setVisibility(View.VISIBLE);

                        } else {
                            displayError(getResources().getString(R.string.no_news), getResources().getString(R.string.error_no_news), R.drawable.icon_no_news);
                        }
                    }

                }catch (Exception e){

                }
            /*
             * notify Adapter that load finished.
             */
            try {
                newsAdapter.notifyDataSetChanged();
            }catch (Exception e){}

            /*
             * hide progressbar.
             */

            loading.setVisibility(View.GONE);

            taskCurrentlyLoading = false;
            /*
             * add scrolllistener to recycler to make pagination,
             * in place of the one of an earlier load.
             */
            newslistRecyclerView.clearOnScrollListeners();
            newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener( mLayoutManager , 7) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // taskCurrentlyLoading is shared by both tasks. It stops a second page request
                    // while any load is running.
                    if (!taskCurrentlyLoading ){
                        taskLoadingMoreNews = new loadingMoreNewsTask();                        /*
                         * fetching more items when scrolling.
                         */
                        taskLoadingMoreNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }
            });

        }
        /**
         * load news from server and put it in fetchedNews list;
         * onPostExecute puts it in news list with ads.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // On failure, fetchedNews keeps its previous value and error drives the error
                // block in onPostExecute.
                fetchedNews = DAOG2.getnewslisttopic(getActivity(), newsList, search, topic.getId(), true);
            }catch (Exception e){
                error = true;
            }


            return null;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            loading.setVisibility(View.VISIBLE);
            /*
             * hiding error section.
             */
            error_block.setVisibility(View.GONE);
            taskCurrentlyLoading = true;
        }
    }
    /*
     * SECOND STEP: LOADING more news .
     */
    private class loadingMoreNewsTask extends AsyncTask<String, Integer, String> {
        private ArrayList<News> fetched = new ArrayList<>();
        /**
         * Fetch more news; onPostExecute inserts it to the newslist with ads.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception here is swallowed. The list stays as it was, and onPostExecute
                // still clears the loading flag.
                fetched = DAOG2.getnewslisttopic(getActivity(), newsList, search, topic.getId(), false);

            }catch (Exception e){}

            return null;
        }
        /**
         * Notify Adapter and change state of loading.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            putNewsListWithAds(fetched);
            try {
                newsAdapter.notifyDataSetChanged();
            }catch (Exception e){

            }


            taskCurrentlyLoading = false;

        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            taskCurrentlyLoading = true;

        }
    }


    /**
     * put ads with newsList passed in parametres.
     * Items of view type 2023 are not counted in the position.
     */
    private void putNewsListWithAds( ArrayList<News> fetchedNewsList ){
        int increment = newsList.size();
        int uncountedItems = 0;
        for (News news : fetchedNewsList ){
            // Decides where an ad goes before the current item. && binds tighter than ||, so the
            // 2023 check only limits the increment==2 case. increment starts from the full list
            // size, ads and 2023 items included. For a fresh list of plain items, ads land before
            // the items at counted positions 2 and 5, then 14, 21, 28 and so on (the first
            // multiples of 7 above 9).
            if(increment == 2 && news.getViewType() != 2023 || uncountedItems==2 || increment == 5 || ( increment > 9 && (increment % 7 == 0) )  ){
                News newsAd = new News() ;
                // The ad type is 103 when it follows the second 2023 item seen in this call, and
                // 102 otherwise. uncountedItems starts at 0 on every call and goes back to 0 once
                // that ad is placed, so it adds one ad, not one before every later item.
                newsAd.setViewType(uncountedItems==2 ? 103 : 102);
                if (uncountedItems == 2) uncountedItems = 0;
                String newsUrl = "";
                try {
                    // Takes the url of the item just before the ad. If that lookup throws (for
                    // example at index -1), newsUrl stays empty.
                    newsUrl = ((News) newsList.get(increment-1)).getUrl();
                }catch (Exception e){

                }
                newsAd.setAdvert( adsManager.getNextAds(newsUrl, FirebaseValues.getValue(Tools.listRowAdvancedNative(getActivity(),""), getActivity()),newsAd,getActivity(),newsAdapter));
                newsList.add(newsAd);

                // The ad takes a counted position, so later thresholds shift by one.
                increment+=1;
            }
            try {
                newsList.add(news);
                // Items of view type 2023 do not advance increment, so they never move the ad
                // positions.
                if(news.getViewType() != 2023){
                    increment += 1;
                }else {
                    uncountedItems += 1;
                }
            }catch (Exception e){

            }
        }
    }

    /*
     * this function display error section and hide newsListRecyclerView.
     */
    private void displayError(String first_text , String error_description , int error_image){
        /*
         * displaying error section.
         */
        error_block.setVisibility(View.VISIBLE);
        newslistRecyclerView.setVisibility(View.GONE);
        /*
         * changing error description and error title.
         */
        error_description_text.setText(error_description );
        error_first_text.setText( first_text );
        ic_error.setImageResource(error_image);
    }
    /*
     * this function number of rows which appear in the items of news.
     */
    public int getRowsCount(){
        int size = 1;

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displaymetrics);
            float density = getResources().getDisplayMetrics().density;
            float widthDp = displaymetrics.widthPixels/density;
            // Allows one column per 320 dp of width, with at least one. For example, 1080 px at
            // density 3 is 360 dp, so 1 column; 2560 px at density 2 is 1280 dp, so 4 columns.
            int dpPerColumn = 320;
            int cols=(int)(widthDp / dpPerColumn);
            size = cols>=1 ? cols : 1;

        }catch (Exception e){


        }
        return size;
    }
    private void refreshAll(String search){
        newsList.clear();
        // The list is cleared and the adapter notified before new tasks start, so stale rows are
        // never shown with new data.
        newsAdapter.notifyDataSetChanged();
        /*
         * stop loading task.
         */
        try {
            // On the first call taskLoadingNews is null. The exception is caught and loading goes
            // on.
            taskLoadingNews.cancel(true);
            taskLoadingNews = null;
        }catch (Exception e){}
        /*
         * stop loading newsMore task.
         */
        try {
            taskLoadingMoreNews.cancel(true);
            taskLoadingMoreNews = null;
        }catch (Exception e){}
        /*
         * store search value and start loading news.
         */
        this.search = search;
        taskLoadingNews = new loadingNewsTask();
        taskLoadingNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /*
     * change function state of following.
     */
    private void followOrunfollowtopic(Topic topic){
        try {
            // A toggle: a followed topic is stored as not followed, and the other way round; its
            // follower count moves by one. The UI is then refreshed from the new state.
            if (Topic.isTopicFollowed(getActivity(),topic.getId(), true)){
                Topic.insertTopic(getActivity(),topic,false);
            }else {
                Topic.insertTopic(getActivity(),topic,true);
            }
            topic.setFollowers(topic.getFollowers() + (Topic.isTopicFollowed(getActivity(),topic.getId(), true) ? 1 : -1));

            updateUiFollowTopic();
        }catch (Exception e){

        }
    }

    private void gotoDashboard(){
        Intent dash = new Intent(getActivity() , DashboardActivity.class);
        startActivity(dash);
    }
}
