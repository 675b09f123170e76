/*
 * Fills the article screen, whose fields and helpers come from NewsVideoActivity. onCreate sets
 * the layout, lets the parent bind its views through setcontentviewlayout, starts loadingNewsTask,
 * and wires the share icons and source links. loadingNewsTask keeps the intent's news when it
 * already has a title and text. Otherwise it fetches details with DAOG2.getNewsDetails, falls back
 * to News.getSyncNews, and leaves the screen when neither gives a usable title. onPostExecute then
 * binds the text, image, source, counters and like state, builds the comment list, records
 * engagement unless the screen came from a notification, and loads the comments.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.adapters.ShareIconsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Learner;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;

/**
 * Reads an article (not a video): title, text, image, source header and counters, then the
 * comments and the related news. Opened with the extra "news" (and "pingComment",
 * "iwanttocomment", "notification", "deep" as NewsVideoActivity reads them).
 */
public class ReadNewsActivity extends NewsVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_news);
        // Runs after setContentView, so whatever it looks up in the view hierarchy comes from
        // activity_read_news.
        super.setcontentviewlayout();
        new loadingNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        shareIconsList = findViewById(R.id.rvSocialMedia);
        // The lambda reads news when tapped, so it uses whatever loadingNewsTask has stored by
        // then, not the intent's copy.
        shareIconsAdapter = new ShareIconsAdapter(item -> {
            DBS.incrementShareClicks(item.getId());
            shareTo(item.getId(), news.getUrl());
        });
        shareIconsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shareIconsList.setAdapter(shareIconsAdapter);
        shareIconsAdapter.load(getShareOrdered());

        readFromSourceBlock.setOnClickListener(v -> readFromSource());
        // One listener serves both source name and icon pairs, and it also reads news when tapped.
        View.OnClickListener openSource = v -> {
            Intent intent = new Intent(this, SourceProfileActivity.class);
            intent.putExtra("source", news.getSource());
            startActivity(intent);
        };
        sourceNameText.setOnClickListener(openSource);
        sourceIconView.setOnClickListener(openSource);
        sourceName2Text.setOnClickListener(openSource);
        sourceIcon2View.setOnClickListener(openSource);
    }

    /** Scrolls the page to the comments (after a comment is published). */
    public void scrollToViewComment() {
        scrollToView(scrollView, listCommentsLayout);
    }

    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private boolean failed = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // A complete news item skips the network. Any exception here, such as a null news
                // or title, counts as failure and no fetch is tried.
                if (!news.getTitle().isEmpty() && news.getText() != null && !news.getText().isEmpty())
                    return null;
            } catch (Exception e) {
                failed = true;
                return null;
            }
            try {
                // Example: getNewsDetails throws, so getSyncNews is tried and its first item
                // taken. If that throws too (for instance an empty result), news is still the
                // intent's item, and the screen fails only when its title is empty. An item with a
                // title but no text is then shown as it is.
                news = DAOG2.getNewsDetails(news.getId(), getActivity(), fromNotification, fromDeepLink);
            } catch (Exception e) {
                try {
                    news = News.getSyncNews(getActivity(), 0, news.getId()).get(0);
                } catch (Exception ee) {
                    failed = news.getTitle().isEmpty();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed load leaves the screen before any view is bound.
            if (failed) {
                onBackPressed();
                return;
            }
            try {
                Tools.autoOpenBrowser(news, fromNotification);
            } catch (Exception e) {
            }
            titleText.setText(news.getTitle());
            detailsText.setText(news.getText());
            setfontsize(textSize);
            // The image is hidden when it is missing or when low-use mode is on; otherwise Glide
            // loads it.
            if (news.getImage() == null || news.getImage().isEmpty() || Tools.isModeLowUseActive(getActivity()))
                newsImage.setVisibility(View.GONE);
            else
                Glide.with(getActivity()).load(news.getImage()).into(newsImage);
            try {
                // getTemps must parse as a long; if it does not, the time text is left unchanged.
                timeAgoText.setText(TimeUtils.ago(Long.parseLong(news.getTemps()), getActivity(), false));
            } catch (Exception e) {
            }
            try {
                // With no source, the first failing call ends this block, and the remaining source
                // views keep their layout defaults.
                sourceNameText.setText(news.getSource().getName());
                sourceName2Text.setText(news.getSource().getName());
                sourceDomainText.setText(Tools.getDomainName(news.getUrl()));
                trustedIcon.setVisibility(news.getSource().getIsverified() == 1 ? View.VISIBLE : View.GONE);
                Glide.with(getActivity()).load(news.getSource().getIconsource()).circleCrop().into(sourceIconView);
                Glide.with(getActivity()).load(news.getSource().getIconsource()).circleCrop().into(sourceIcon2View);
            } catch (Exception e) {
            }

            // At zero these two show the label text, while the two count views below always show
            // digits.
            likesText.setText(news.getLikes() == 0 ? getString(R.string.like) : String.valueOf(news.getLikes()));
            dislikesText.setText(news.getDislikes() == 0 ? getString(R.string.dislike) : String.valueOf(news.getDislikes()));
            likesCountText.setText(String.valueOf(news.getLikes()));
            dislikesCountText.setText(String.valueOf(news.getDislikes()));
            sharesText.setText(Tools.prettyCount(news.getTtpartages()));
            commentsText.setText(Tools.prettyCount(news.getTtcomments()));
            readFromSourceBlock.setVisibility(news.getUrl() == null || news.getUrl().isEmpty() ? View.GONE : View.VISIBLE);
            shareMessage = news.getTitle() + " , " + getString(R.string.more_details) + " : " + news.sharingLink(getActivity());

            // The first matching check wins, so only one of the three like states is applied.
            if (news.DbIsNewsLiked(getActivity(), 1))
                newsLiked();
            else if (news.DbIsNewsLiked(getActivity(), 6))
                newsDisLiked();
            else
                newsNotLiked();

            commentsList = findViewById(R.id.commentsList);
            staggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            commentsList.setLayoutManager(staggeredLayoutManager);
            // Built here rather than in onCreate because CommentAdapter is given the loaded news.
            commentAdapter = new CommentAdapter(loadedComments, getActivity(), null, true, null, null, null, false, false, news);
            commentsList.setAdapter(commentAdapter);
            ViewCompat.setNestedScrollingEnabled(commentsList, false);

            // Opening from a notification records no engagement.
            if (!fromNotification)
                Learner.engage(getActivity(), news, 1);

            // hidden comments are fetched when first shown (hidecomment)
            loadallcomments();
            // Read after loadallcomments has been started.
            firstCommentLoad = Tools.isHideComment(getActivity());
        }
    }
}
