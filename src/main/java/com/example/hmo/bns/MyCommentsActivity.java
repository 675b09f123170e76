/*
 * Shows the signed-in user's comment feed: a list of news rows, each carrying its comments, with
 * ad rows mixed in. onCreate binds the adapter to newsItems and calls refreshAll, which cancels
 * running loads and starts loadingNewsTask; scrolling near the end later starts
 * loadingMoreNewsTask. Both tasks fetch in the background with DAOG2.getNewsmycomments, passing
 * the current rows. Back on the main thread they hand the results to putNewsListWithAds, which
 * inserts ad rows, attaches replies to their parents and reorders each news item's comments. The
 * taskCurrentlyLoading flag is set in onPreExecute and cleared in onPostExecute, so a page load
 * cannot start while another runs.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsCommentAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.adsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyCommentsActivity extends MyAppCompatActivity {



    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView newslistRecyclerView;
    private NewsCommentAdapter newsAdapter;

/**
 * Rows shown by the list, both news items and ad placeholders. The adapter holds this same list,
 * so changes here appear after notifyDataSetChanged. The list is also passed to DAOG2 on each
 * fetch.
 */
ArrayList newsItems = new ArrayList();
/**
 * Result of the first-page fetch; emptied before each full reload and replaced by the background
 * call.
 */
ArrayList loadedNews = new ArrayList();

    private loadingNewsTask taskLoadingNews;
    private loadingMoreNewsTask taskLoadingMoreNews;

    private ProgressBar loading;


    private View error_block;
    private TextView error_description_text, error_first_text;
    private AppCompatImageView ic_error;
    private Button tryagain_btn;

    private ImageButton ic_back;

    /**
     * True from a task's onPreExecute until its onPostExecute; the scroll listener reads it so it
     * does not start a page load while one is running.
     */
    private Boolean taskCurrentlyLoading =false;
    /**
     * Signed-in user, read in onCreate. It stays null if that lookup throws; the catch blocks then
     * skip comment classification, and replies still attach to their parents.
     */
    private User me;

    /**
     * Scratch buckets that hold one news item at a time: putNewsListWithAds clears them at the
     * start of each news, and addAllCommentsSmartly reads them to build the final order.
     */
    ArrayList myOwnComments = new ArrayList();
    ArrayList followedComments = new ArrayList();
    ArrayList myReplyComments = new ArrayList();
    ArrayList topLevelComments = new ArrayList();
    ArrayList pendingComments = new ArrayList();
    adsManager adManager = new adsManager();

    /**
     * Returns this activity, so the AsyncTask and listener inner classes can pass it as the
     * context.
     */
    public Activity getActivity(){return MyCommentsActivity.this;}

    /**
     * Appends each news to newsItems and then rebuilds that news's comment list. Ad rows go in
     * where nbrNews, the row count with ads included, matches the rule below. Starting from an
     * empty list, rows come out as news, ad, news, news, news, ad, news, and the next ads land at
     * index 14 and 21.
     */
    private void putNewsListWithAds(ArrayList<News> newsList){
        int nbrNews = newsItems.size();

        for (News news : newsList) {
            // The per-news buckets are emptied here so one news item's classified comments do not
            // carry into the next.
            myOwnComments.clear();
            followedComments.clear();
            myReplyComments.clear();
            topLevelComments.clear();
            // an ad goes at positions 1 and 5, then at every multiple of 7 past 9
            if ((nbrNews==1) || (nbrNews==5) || (nbrNews>9 && nbrNews%7 == 0)){
                News adv = new News();
                adv.setViewType(102);
                // The ad is given the URL of the row before it; this stays empty if the list is
                // empty or the last row cannot be read.
                String lastNewsUrl = "";
                try {
                    lastNewsUrl = ((News)newsItems.get(newsItems.size()-1)).getUrl();
                }catch (Exception e){}

                adv.setAdvert(adManager.getNextAds(lastNewsUrl,FirebaseValues.getValue(Tools.listRowAdvancedNative(getActivity(),""),getActivity()),adv,getActivity(),newsAdapter));
                newsItems.add(adv);
                nbrNews++;
            }
               try {
                   newsItems.add(news);
                   nbrNews++;
               } catch (Exception e){}

            // A top-level comment has subcomment 0; it is sorted into the user's own or
            // followed-author bucket, which needs a non-empty email on me. A non-zero subcomment
            // marks a reply, and its value is the parent id the reply is attached to.
            for (Comment comment:news.getComments()) {
                if (comment.getSubcomment()==0){
                    try{
                        if (!me.getEmail().isEmpty()){
                            if (isItMyComment(me,comment)){
                                myOwnComments.add(comment);
                            }else if (doIFollowHem(comment)){
                                followedComments.add(comment);
                            }
                        }
                    }catch (Exception e){}
                    // Every top-level comment lands here, including those already put into a
                    // bucket; the copies are dropped later in addAllCommentsSmartly.
                    topLevelComments.add(comment);
                }else{
                    addSubcommentCounter(comment,news);
                }
            }

            // The top-level comments are appended to the news's own list, so it can hold each of
            // them twice at this point. addAllCommentsSmartly scores and sorts that list and keeps
            // only the first copy of each comment.
            news.getComments().addAll(topLevelComments);
            addAllCommentsSmartly(news);
        }

    }





    /**
     * Loads the next page for infinite scroll. A failed fetch leaves fetched empty, so nothing is
     * appended and no error is shown; the flag is cleared either way.
     */
    private class loadingMoreNewsTask extends AsyncTask<String, Integer, String> {
        private ArrayList<News> fetched = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskCurrentlyLoading = true;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                fetched = DAOG2.getNewsmycomments(getActivity(),newsItems);
                }catch (Exception ignored){}
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                putNewsListWithAds(fetched);
                newsAdapter.notifyDataSetChanged();
            }catch (Exception e){}
            taskCurrentlyLoading = false;
        }
    }


    /**
     * Loads the first page after refreshAll. The fetched news goes through putNewsListWithAds
     * before the error or empty state is chosen. The scroll listener for later pages is then
     * installed.
     */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private Boolean error =false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                loading.setVisibility(View.VISIBLE);
                error_block.setVisibility(View.GONE);
            taskCurrentlyLoading = true;
            // Emptied so that a failed fetch leaves an empty result rather than rows from an
            // earlier load.
            loadedNews.clear();
        }
        @Override
        protected String doInBackground(String... params) {
              try{
                  loadedNews = DAOG2.getNewsmycomments(getActivity(),newsItems);
              }catch (Exception e){
                  error = true;
                  e.printStackTrace();
              }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            putNewsListWithAds(loadedNews);
            try {
                if (error){
                    displayError(getResources().getString(R.string.coudnotloadnews),getResources().getString(R.string.error_no_connexion),R.drawable.icon_bad_request);
                }else{
                    // A successful fetch with no news shows the no-comment message instead of an
                    // empty list.
                    if (loadedNews.size() != 0){
                        error_block.setVisibility(View.GONE);
                        newslistRecyclerView.setVisibility(View.VISIBLE);
                    }else{
                        displayError(getResources().getString(R.string.no_comment),getResources().getString(R.string.no_comment_to_load),R.drawable.ic_no_comment);
                    }
                }
            }catch (Exception ignored){}
            try{
                newsAdapter.notifyDataSetChanged();
            }catch (Exception e){}


            loading.setVisibility(View.GONE);
            taskCurrentlyLoading = false;
            // Asks for the next page when fewer than 7 rows remain past the last visible one.
            // taskCurrentlyLoading stops a second load from starting while one is running. The
            // listener of an earlier load is removed first.
            newslistRecyclerView.clearOnScrollListeners();
            newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager,7) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!taskCurrentlyLoading) {
                        taskLoadingMoreNews = new loadingMoreNewsTask();
                        taskLoadingMoreNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

        }
    }








    /**
     * Compares the user's email with the comment author's; a null user, author or email gives
     * false rather than throwing.
     */
    private boolean isItMyComment(User me,Comment comment){
        try {
            return me.getEmail().equals(comment.getUser().getEmail());
        }catch (Exception e){}
        return false;
    }
    /**
     * Sets up the DBS singleton with this activity before asking whether the author is followed;
     * any failure counts as not followed.
     */
    private boolean doIFollowHem(Comment comment){
        try {
            DBS.getInstance(getActivity());
            return DBS.isUserfollowed(comment.getUser());
        }catch (Exception e){}
        return false;
    }
    /**
     * Scans the news's whole comment list for the comment whose id equals the reply's subcomment
     * value, so a reply attaches whether its parent comes before or after it. When the reply is by
     * me, the parent also goes into myReplyComments. If that email check throws, the reply is
     * still attached.
     */
    private void addSubcommentCounter(Comment commentSub,News news){
        for (Comment comment : news.getComments()) {
            if (comment.getId() == commentSub.getSubcomment()) {
                try {
                    if (me.getEmail().equals(commentSub.getUser().getEmail())){
                        comment.addSubcomment(commentSub);
                        myReplyComments.add(comment);
                    }else {
                        comment.addSubcomment(commentSub);
                    }
                }catch (Exception e){
                    comment.addSubcomment(commentSub);
                }
            }
        }
    }
    /**
     * Hides the list and shows the error block with the given heading, description and icon.
     */
    private void displayError(String first_text_str, String text_str, int icon){
        error_block.setVisibility(View.VISIBLE);
        newslistRecyclerView.setVisibility(View.GONE);
        error_description_text.setText(text_str);
        error_first_text.setText(first_text_str);
        ic_error.setImageResource(icon);
    }

    /**
     * Rebuilds the comment order of one news item. The user's own comments come first, then
     * comments the user replied to, then those by followed authors, then all of the news's
     * comments ranked by score. Only the first occurrence of a comment is kept, as judged by
     * contains.
     */
    private void addAllCommentsSmartly(News news) {

        ArrayList finalComments = new ArrayList();

        finalComments.addAll(myOwnComments);
        finalComments.addAll(myReplyComments);
        finalComments.addAll(followedComments);

        ArrayList srcComPending = news.getComments();
        // Both maxima start at 1, so the divisions below never divide by zero, and scores at or
        // below 1 are not scaled up.
        int maxScoreReaction = 1;
        int maxReationScore = 1;
        for (Object item:srcComPending) {
            Comment c = (Comment) item;
            // The reaction score is 3 per like, minus 1 per dislike, plus 4 per reply. For
            // example, 5 likes, 2 dislikes and 1 reply give 15 - 2 + 4 = 17. The score can go
            // negative.
            int likeScore = c.getLikecomment() * 3;
            int dislikeScore = c.getDislikecomment() * 1;
            int answerScore = c.getSubComments().size() * 4;
            int relationScore = User.getUserScore(c.getUser());
            int reactionScore = likeScore - dislikeScore + answerScore;
            if(maxScoreReaction<reactionScore){maxScoreReaction=reactionScore;}
            if(maxReationScore<relationScore){maxReationScore=relationScore;}
            c.setScoreReactions(reactionScore);
            c.setScoreRelations(relationScore);
        }


        // normalised score: reactions weigh 1000, relations with the author weigh 700
        for (Object item:srcComPending) {
            Comment c = (Comment) item;
            // Uses integer division: a reaction score of 17 against a maximum of 34 gives 500, and
            // a relation score of 10 against a maximum of 20 gives 350, for a total of 850.
            int score = (c.getScoreReactions()*1000/maxScoreReaction) + (c.getScoreRelations()*700/maxReationScore);
            c.setScore(score);
        }
        // Highest score first; equal scores fall back to ascending id, so ties keep a fixed order.
        Collections.sort(srcComPending, new Comparator<Comment>() {
            @Override
            public int compare(Comment o1, Comment o2) {
                if (o1.getComScore() != o2.getComScore()){
                    try {
                        return o2.getComScore() - o1.getComScore();
                    }catch (Exception e){}
                }try {
                    return o1.getId() - o2.getId();
                }catch (Exception ignored){};

                return 0;
            }
        });

        // Copied into finalComments before the news's list is cleared, so the ranked comments
        // survive the clear.
        finalComments.addAll(srcComPending);
        news.getComments().clear();

        for(Object item:finalComments) {
            Comment c = (Comment) item;
            try{
                // contains drops the second copy of a comment that sits both in a bucket and in
                // the ranked list, or that was appended twice earlier.
                if (!news.getComments().contains(c)){
                    news.getComments().add(c);
                }
            }catch (Exception ignored){}

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Empties the rows and redraws before cancelling any running load. AsyncTask runs onCancelled
     * instead of onPostExecute for a cancelled task, so an old load does not append into the
     * cleared list. Cancelling a null task throws, and the catch skips it.
     */
    private void refreshAll(){
        newsItems.clear();
        newsAdapter.notifyDataSetChanged();

        try {
            taskLoadingNews.cancel(true);
            taskLoadingNews = null;
        }catch (Exception ignored){}
        try {
            taskLoadingMoreNews.cancel(true);
            taskLoadingMoreNews = null;
        }catch (Exception ignored){}

        taskLoadingNews = new loadingNewsTask();
        taskLoadingNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }




    /**
     * Finds the views and binds the adapter to newsItems in a single-column vertical layout. It
     * then reads the current user and wires the back and try-again buttons. The first load starts
     * last, because refreshAll needs newsAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);

        newslistRecyclerView = (RecyclerView) findViewById(R.id.newsListRecyclerView);
        error_block = findViewById(R.id.error_block);
        error_description_text = (TextView) findViewById(R.id.error_description_text);
        error_first_text = (TextView) findViewById(R.id.error_first_text);
        ic_error = (AppCompatImageView) findViewById(R.id.ic_error);
        tryagain_btn = (Button) findViewById(R.id.tryagain_btn);

        loading = (ProgressBar) findViewById(R.id.loading);
        ic_back = (ImageButton) findViewById(R.id.ic_back);

        try {
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            newslistRecyclerView.setLayoutManager(mLayoutManager);
            newsAdapter = new NewsCommentAdapter(getActivity(), newsItems, Boolean.FALSE,0);
            newslistRecyclerView.setAdapter(newsAdapter);
        }catch (Exception ignored){}

        try {
            me = User.getUser(getActivity(), true);
        }catch (Exception ignored){}
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tryagain_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });
        refreshAll();

    }
}
