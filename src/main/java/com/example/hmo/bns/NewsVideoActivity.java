/*
 * Shows one news item passed in the "news" intent extra. setcontentviewlayout binds the views,
 * reads the entry flags from other extras, records tracking and starts the interstitial load.
 * loadingCommentsTask fetches the comments, groups and orders them with addAllCommentsSmartly, and
 * pages them into loadedComments through getCommentsToN; only after that does it start
 * loadingRelatedNewsTask. The like, dislike and share handlers update the on-screen counters
 * together with the local store DBS and the remote calls in DAOG2, and the newsShared flag stops
 * several share paths from reporting twice. A back press may first show an interstitial whose
 * dismissal callback calls onBackPressed again, and screens opened from a notification, widget or
 * deep link leave through goBackToApp.
 */
package com.example.hmo.bns;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.ShareIconsAdapter;
import com.example.hmo.bns.adapters.UserListAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.AddComment;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Learner;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.Pop_WebPageLoader;
import com.example.hmo.bns.pops.commentSubComsPop;
import com.example.hmo.bns.pops.formsignin;
import com.example.hmo.bns.pops.pop_addComment;
import com.example.hmo.bns.pops.pop_imagezoom;
import com.example.hmo.bns.pops.reactionnews;
import com.example.hmo.bns.tools.Banned;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.adsManager;
import com.example.hmo.bns.tools.myStaggeredGridLayoutManager;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsVideoActivity extends LoginAppCompatActivity {
    /**
     * Request code passed to startActivityForResult by openCamera.
     */
    public static final int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Request code for the gallery chooser in openGallery. The gallery permission request also
     * uses the literal 1, but permission codes and activity-result codes are separate, and
     * onRequestPermissionsResult handles that request under case 1.
     */
    public static final int IMAGE_SELECT_CODE = 1;
    /**
     * Permission request code used by takephoto. On denial onRequestPermissionsResult shows a
     * toast, and on grant it does nothing more, so the user taps again to open the camera.
     */
    public static final int PERMISSION_CODE = 1000;

    /**
     * The item on screen. setcontentviewlayout replaces this empty instance with the "news" extra.
     * Its comment list holds the ordered top-level comments, and its related list holds the
     * related rows plus any inserted ad row.
     */
    public News news = new News();
    adsManager adsHelper = new adsManager();
    protected Boolean showComments = true;
    protected final String logTag = "#####";
    protected ImageView stopReadingIcon;
    protected TextView titleText, detailsText, sourceDomainText, timeAgoText;
    protected ImageView newsImage, sourceIconView, sourceIcon2View, trustedIcon, topicIcon;
    protected ImageView sourceLogoIcon;

    protected TextView likesCountText, dislikesCountText, facebookCountText, twitterCountText, googleCountText;
    protected TextView likesText, dislikesText, sharesText, commentsText;

    protected ImageButton likeButton, dislikeButton, shareButton;
    protected ImageButton likeButtonSmall, dislikeButtonSmall;
    protected LinearLayout readFromSourceBlock;
    protected LinearLayout loadMoreCommentsZone;
    protected LinearLayout commentListBlock;
    protected View loadingCommentsView;
    protected AppBarLayout appBar;
    private RecyclerView userlist;
    private UserListAdapter uAdapter;

    protected TextView sourceNameText, sourceName2Text, sourceFollowersText;
    protected LinearLayout loadingButtonsBlock;
    protected TextView commentYouTooButton, firstCommentButton;

    protected TextView commentsCountText;

    protected RelativeLayout sourceInfoBlock;
    protected RelativeLayout commentsHeaderBlock;
    protected RecyclerView relatedNewsList;
    protected myStaggeredGridLayoutManager relatedLayoutManager;

    protected RecyclerView commentsList;
    StaggeredGridLayoutManager staggeredLayoutManager;
    protected CommentAdapter commentAdapter;
    protected ShareIconsAdapter shareIconsAdapter;
    protected RecyclerView shareIconsList;
    protected ImageView paidIcon;
    protected NestedScrollView scrollView;
    protected NewsAdapter relatedNewsAdapter;
    protected LinearLayout blockCommentButtonBlock;
    protected LinearLayout hideDisplayCommentBlock;
    protected RelativeLayout commentTextBlock;
    protected TextView commentTextView;
    private TextView join_debate;
    protected ImageButton hideCommentButton;
    public CommentAdapter subComAdapter;
    public int realSubComment = 0;
    public int subComment = 0;
    /**
     * Set by fbshare, msshare, shareWhatsapp, shareTwitter and shareTo codes 4 and 6. All of these
     * except shareTwitter check it first, so each of them reports the share to the server only
     * once per screen. xshareNews and the default branch of shareTo report on every call.
     */
    protected Boolean newsShared = false;
    protected String shareMessage = "";
    protected boolean fromNotification = false;
    protected boolean fromWidget = false;
    protected Boolean showOnlyBottom = false;
    protected LinearLayout bottomBannerContainer, relatedBannerContainer, relatedBannerContainerV2;
    protected LinearLayout relatedBlock;
    protected boolean fromDeepLink = false;
    protected boolean fromDeferredDeepLink = false;
    /**
     * The page of comments the adapter shows. Each load-more or load-all request clears it and
     * refills it from the first comment of news.getComments().
     */
    protected ArrayList<Comment> loadedComments = new ArrayList<Comment>();
    protected ProgressBar commentsLoadingBar;
    private CardView cardViewLike, cardViewDislike;
    private ImageView imageViewLike, imageViewDislike;
    private ImageView img_istyping;
    protected LinearLayout addCommentZone;
    protected boolean commentsLoading = false;
    Boolean commentsRefreshed = false;
    protected boolean relatedLoaded = false;
    protected boolean relatedLoading = false;
    protected boolean fixedLikes = false;
    /**
     * Last keyboard state seen by the global layout listener, so its open and closed branches each
     * run once per change. It starts false, so the first layout with the keyboard closed runs the
     * closed branch.
     */
    protected Boolean keyboardHidden = false;
    protected View overlayBlock;
    protected RelativeLayout sourceRectBlock;
    /**
     * Number of fetched comments, replies included. It feeds the counters and the web page popup,
     * which falls back to the item's stored total when this is zero.
     */
    protected int totalComments = 0;
    protected AddComment addComment = new AddComment();
    protected String shareLink = "";
    protected int pageCounter = 0;
    protected ImageView closeIcon, userPhotoView;
    protected User currentUser;
    protected View contentView;
    protected pop_addComment addCommentPopup = new pop_addComment();
    protected TextView hideCommentTooltipText;
    private View blockTyping;
    private LinearLayout blockfollow;
    /**
     * Top-level comments by the current user, collected in loadingCommentsTask.
     * addAllCommentsSmartly moves them to the front and then clears this list and the two below.
     */
    ArrayList<Comment> myComments = new ArrayList<>();
    ArrayList<Comment> followedComments = new ArrayList<>();
    /**
     * Parents of replies written by the current user. A parent is added once per such reply, and
     * the duplicates are dropped when the final order is built.
     */
    ArrayList<Comment> myReplyComments = new ArrayList<Comment>();
    /**
     * Every comment of the last fetch, top-level and replies, in server order. It is handed to the
     * comment popups as loadedCommets.
     */
    protected ArrayList<Comment> fetchedComments;
    protected Boolean loadingStarted = false;
    /**
     * True while the source header block is shown. slideToTop and slideToBottom check it so that
     * repeated scroll events don't restart the same animation.
     */
    protected Boolean headerVisible = false;
    private ImageButton ic_hot;
    boolean scrollPending = false;
    /**
     * Id from the "pingComment" extra. If it names a reply, addSubcommentCounter moves that id to
     * pingedSubCommentId and stores the parent's id here, so the parent is scrolled to and the
     * reply is opened.
     */
    protected int pingedCommentId = 0;
    protected int pingedSubCommentId = 0;
    /**
     * Comment placed first in the ordered list: the pinged comment, or the parent of a pinged
     * reply. It is cleared after each ordering.
     */
    protected Comment selectedComment;

    protected Button loadMoreCommentsButton;
    protected Button loadAllCommentsButton;
    protected RelativeLayout respectUsersBlock;
    protected LinearLayout emojiBlock;
    /**
     * True until hidecomment starts its own fetch. Once the user shows comments through
     * hidecomment, it becomes false and later toggles fetch nothing.
     */
    protected boolean firstCommentLoad = true;
    private commentSubComsPop popSubComment;
    protected Animation bounceVisibilityAnimation, bounceBackAnimation;
    protected TextView adCallToActionText;
    protected ImageView closeButton;
    protected ImageView listenIcon;
    protected RelativeLayout listCommentsLayout;

    /**
     * Length in pixels of the longer side produced by resizeImageForImageView.
     */
    protected int imageMaxSize = 1024;

    /**
     * MediaStore row created by openCamera before the camera starts. EXTRA_OUTPUT points the
     * camera at this row, and putcameraphoto later passes it to the popup.
     */
    Uri cameraImageUri;
    protected Bitmap pendingBitmap;
    protected String uploadedImageUrl = "";
    /**
     * Set from the "iwanttocomment" extra. When it is true and there are comments,
     * loadingCommentsTask scrolls to the comment list once loading ends.
     */
    private boolean iWantToComment = false;
    protected String youtubeAdsEnabled = "";
    protected ArrayList<User> commentUsers = new ArrayList<>();
    /**
     * Next index of news.getComments() that getCommentsToN reads. loadMoreOrAllComments resets it
     * to 0 before each paging pass.
     */
    protected int commentOffset = 0;
    /**
     * Set to true by either ad network's load callback. The non-Facebook path of
     * isnativeoradmobinstertialloaded and showInterstitial read it, and nothing here sets it back
     * to false.
     */
    private boolean isInterstitialloaded = false;
    public boolean dismissinterstitial = false;
    /**
     * Detail text size in sp. changeFontSize cycles it between 17 and 29 and stores it as an
     * offset from 21.
     */
    protected int textSize = 21;
    protected String nativeInterstitialMode = "";
    protected Long startTimeSeconds;
    private String interstitialadunit = "";
    private String interstitialadunitBackup = "";
    private String nativeadunit = "";
    protected Pop_WebPageLoader webPageLoader;
    protected boolean adsEnabledFlag = false;
    protected InterstitialAd fbInterstitialAd;
    protected com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitialAd;
    /**
     * Result of the last readiness check. The AdMob branch only ever sets it to true, so once it
     * is true it stays true on that branch.
     */
    protected boolean interstitialReady = false;
    private boolean typingloading = false;
    /**
     * Set when a back press on a normally opened screen finds no interstitial ready. It is never
     * cleared, so every later back press on that screen leaves at once.
     */
    private boolean notloaded = false;


    /**
     * Returns a new bitmap rotated by the given degrees, with filtering on.
     */
    public static Bitmap Bitmalrotate(Bitmap bitmap, int degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // postRotate turns the image around the origin, and createBitmap with this matrix computes
        // the new bounds. A 90-degree turn of a 400x300 image returns a 300x400 bitmap.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * Rebuilds news.getComments() in this order: the selected comment, the user's own comments,
     * the parents of the user's replies, comments by followed users, then every top-level comment
     * by descending score. The first four groups are also in the sorted list, so the duplicate
     * check keeps only their earliest position. It must run after all replies are attached,
     * because the reaction score counts replies.
     */
    private void addAllCommentsSmartly() {

        ArrayList<Comment> finalOrdredList = new ArrayList<Comment>();


        if (selectedComment != null)
            finalOrdredList.add(selectedComment);

        finalOrdredList.addAll(myComments);

        finalOrdredList.addAll(myReplyComments);

        finalOrdredList.addAll(followedComments);

        ArrayList<Comment> comments = news.getComments();

        // The maxima start at 1, not 0, so the divisions below never divide by zero, even when
        // every comment has no reactions and every author scores zero.
        int Cmreactions = 1 , Cmrelations = 1 , Csreactions ,Csrelations ;
        for (Comment comment:comments
        ) {
            // reaction score: likes, dislikes and replies (replies count double)
            Csreactions = comment.getLikecomment() + comment.getDislikecomment() + (comment.getSubComments().size() * 2);
            // The relation score is User.getUserScore of the comment's author.
            Csrelations = User.getUserScore(comment.getUser());

            //get comments with more engagements ! (find the maximum)

            if (Cmreactions < Csreactions)
                Cmreactions = Csreactions;
            if (Cmrelations < Csrelations)
                Cmrelations = Csrelations;

            comment.setScoreReactions(Csreactions);
            comment.setScoreRelations(Csrelations);

        }

        // compare score to max (smart score )
        for (Comment comment:comments
        ) {
            // Integer weights: 3000 for author popularity and 1000 for reactions, both divided by
            // the reactions maximum, plus 5000 for the relation score divided by its maximum.
            // Example with maxima 6 and 20: reactions 6, relations 10 and popularity 3 give
            // 1500+1000+2500 = 5000. Reactions 2, relations 20 and popularity 0 give 0+333+5000 =
            // 5333, so the second comment ranks first.
            int score = ((3000*comment.getUser().getUserpopularity()/Cmreactions) + (1000*comment.getScoreReactions()/Cmreactions) + (5000*comment.getScoreRelations()/Cmrelations));

            comment.setScore(score);
        }

        // Sorts by getComScore descending, then author karma descending, then id ascending. A
        // later key is used only when all earlier keys tie.
        Collections.sort(comments, new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {
                if (lhs.getComScore() != rhs.getComScore() )
                {
                    try
                    {
                        return rhs.getComScore() -  lhs.getComScore();
                    }
                    catch (Exception e)
                    {}
                }

                if (lhs.getUser().getKarma() != rhs.getUser().getKarma() )
                {
                    try
                    {
                        return rhs.getUser().getKarma() -  lhs.getUser().getKarma();
                    }
                    catch (Exception e)
                    {}
                }

                try
                {
                    return lhs.getId() -  rhs.getId() ;
                }
                catch (Exception e)
                {
                    return 0;
                }

            }
        });

        // The sorted comments go after the front groups. finalOrdredList holds its own references,
        // so clearing news.getComments() next does not lose them.
        finalOrdredList.addAll(comments);

        //Add and check duplication !
        news.getComments().clear();

        for (Comment comment : finalOrdredList)
        {
            try
            {

                // contains uses Comment.equals, so an entry already placed by a front group is
                // skipped here. Example: the user's own comment sits in myComments and again in
                // the sorted list, and only the earlier copy stays.
                if(!news.getComments().contains(comment) )
                    news.getComments().add(comment);

            }
            catch (Exception E)
            {}
        }


        try
        {
            // Empties the groups so the next ordering starts clean. loadingCommentsTask also
            // clears them before it refills them.
            selectedComment = null;
            myComments.clear();
            myReplyComments.clear();
            followedComments.clear();
            finalOrdredList.clear();
        }
        catch (Exception E)
        {}

    }


    /**
     * Any failure, including a comment with no user, counts as not followed.
     */
    final boolean doIFollowHem(Comment comment) {
        try {
            // DBS is initialised with this activity before the static follow lookup runs.
            DBS.getInstance(getActivity());
            if (DBS.isUserfollowed(comment.getUser()))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Attaches a reply to its parent among the top-level comments added so far, so a reply listed
     * before its parent is not attached. When the reply's author has the current user's email, the
     * parent is also queued in myReplyComments. If currentUser or an email is null, the catch
     * still attaches the reply.
     */
    private void addSubcommentCounter(Comment comment) {
        for (Comment tempComment : news.getComments()) {
            if (tempComment.getId() == comment.getSubcomment()) {
                try {
                    if (currentUser.getEmail().equals(comment.getUser().getEmail())) {
                        tempComment.addSubcomment(comment);
                        myReplyComments.add(tempComment);
                    } else {
                        tempComment.addSubcomment(comment);
                    }
                } catch (Exception E) {
                    tempComment.addSubcomment(comment);
                }

                // If the pinged id is this reply, the ping moves to the parent. Example: ping 57
                // on a reply to 12 sets pingedSubCommentId to 57, pingedCommentId to 12, and
                // selectedComment to comment 12, so it sorts first.
                try {
                    if (pingedCommentId == comment.getId()) {
                        pingedSubCommentId = pingedCommentId;
                        pingedCommentId = tempComment.getId();
                        selectedComment = tempComment;
                    }
                } catch (Exception E) {
                }
            }
        }
    }

    /**
     * Share target order comes straight from DBS.
     */
    protected List getShareOrdered() {
        return DBS.getShareOrdered();
    }


    /**
     * Adds one dislike to the text and the model. When the model count is 0, the text may hold the
     * dislike label that removedislike sets, so it is reset to "0" first to let parseInt succeed.
     * If parsing still fails, the catch leaves both the text and the model unchanged.
     */
    private void adddislike(News news, TextView dislikesText) {

        try {
            if (news.getDislikes() == 0) {
                dislikesText.setText("0");
            }

            int newdislikes = Integer.parseInt(dislikesText.getText().toString()) + 1;
            dislikesText.setText("" + newdislikes);
            news.setDislikes(news.getDislikes() + 1);
        } catch (Exception E) {

        }
    }

    /**
     * Removes one dislike. The text never shows less than 0, but the model count is decremented as
     * it is. Example: count 1 and text "1" give text "0" and model 0, and then the text changes to
     * the dislike label.
     */
    private void removedislike(News news, TextView dislikesText) {

        try {
            if (news.getDislikes() == 0) {
                dislikesText.setText("0");
            }

            int newdislikes = Integer.parseInt(dislikesText.getText().toString()) - 1;

            if (newdislikes < 0)
                dislikesText.setText("0");
            else
                dislikesText.setText("" + newdislikes);

            news.setDislikes(news.getDislikes() - 1);
            if (news.getDislikes() == 0) {
                dislikesText.setText(getResources().getString(R.string.dislike));
            }
        } catch (Exception E) {

        }
    }

    /**
     * Like counterpart of adddislike. It resets the label to "0" when the count is 0, so parsing
     * works after removelikeUi has shown the label.
     */
    private void addlikeUi(News news, TextView likesText) {

        try {
            if (news.getLikes() == 0) {
                likesText.setText("0");
            }

            int newlikes = Integer.parseInt(likesText.getText().toString()) + 1;
            likesText.setText("" + newlikes);
            news.setLikes(news.getLikes() + 1);
        } catch (Exception E) {

        }
    }


    /**
     * Like counterpart of removedislike. The text is kept at 0 or above, and the like label
     * replaces it once the model count reaches 0.
     */
    private void removelikeUi(News news, TextView likesText) {

        try {
            if (news.getLikes() == 0) {
                likesText.setText("0");
            }

            int newlikes = Integer.parseInt(likesText.getText().toString()) - 1;
            if (newlikes < 0)
                likesText.setText("0");
            else
                likesText.setText("" + newlikes);

            news.setLikes(news.getLikes() - 1);
            if (news.getLikes() == 0) {
                likesText.setText(getResources().getString(R.string.like));
            }
        } catch (Exception E) {

        }
    }

    /**
     * Raises the local interest ratios for the item's city and for each keyword. Keywords are
     * split on commas without trimming, and empty pieces are skipped, so "a,,b" increments "a" and
     * "b". Each step has its own catch, so a missing local or a failing keyword does not stop the
     * rest. The work runs on the calling thread; TaskUpdateTracking calls it off the UI thread.
     */
    private void savekeywords(News news) {
        try {
            DBS.incrementCityRatio(news.getLocal().getId(), news.getId(), Tools.defaultLocal(getActivity()),
                    Tools.defaultEdition(getActivity()), true);
        } catch (Exception e) {
        }

        try {
            for (String keyword : news.getKeywords().split(",")) {
                if (!keyword.isEmpty()) {
                    try {
                        DBS.incrementKeywordRatio(keyword, news, true);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the item with an activity code through News.TrackNews. Codes used on this screen: 1
     * for notification opens when the topic exists and for deep links, 8 for widget opens, 10 for
     * other opens, and 7 for shares.
     */
    public void TrackNews(News news, int activity) {
        News.TrackNews(getActivity(), news, activity);
    }

    protected Activity getActivity() {
        return this;
    }

    /**
     * Removes one related row and redraws the list. It relies on relatedNewsAdapter having been
     * created by loadingRelatedNewsTask.
     */
    public void deleteNews(News n) {
        news.getRelated().remove(n);
        relatedNewsAdapter.notifyDataSetChanged();
    }

    /**
     * Animates the scroll view's scrollY to the target view's top over 1.5 seconds. The animation
     * starts from a runnable posted to a main-thread Handler, not within the current call.
     */
    public void scrollToView(final NestedScrollView scrollView, final View view) {

        Rect childRect = new Rect();
        scrollView.getHitRect(childRect);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                        view.getTop());
                anim.setDuration(1500).start();
            }
        });
    }

    /**
     * Fills loadedComments from news.getComments() starting at commentOffset, taking about n
     * entries. Entries of view type 102, the type given to ad rows in the related list, use up
     * budget but are never added. When buttonsOnly is true the copy loop does not run at all and only the
     * header, spinner and load buttons are refreshed.
     */
    private void getCommentsToN(int n, boolean buttonsOnly) {
        // Callers here run on the UI thread, where runOnUiThread runs the runnable at once. So for
        // them the paging below finishes before this method returns.
        commentsLoadingBar.setVisibility(View.VISIBLE);
        loadingButtonsBlock.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // limit is the remaining budget. Example with no 102 rows and both counters at
                // zero: n = 7 adds the first seven comments, one per pass, and stops when limit
                // reaches 0.
                int limit = n;
                // The loop stops once every comment is loaded, the offset reaches the end, the
                // budget (limit plus the adapter's anon and dz counts) drops to zero or below, or
                // buttonsOnly is set.
                while (loadedComments.size() < news.getComments().size() &&
                        commentOffset < news.getComments().size() &&
                        limit + (commentAdapter.anon + commentAdapter.dz) > 0 &&
                        !buttonsOnly
                ) {
                    try
                    {
                        // Special case when one slot is left and the entry at the offset is a 102
                        // row. The row is skipped, the budget rises by 2 plus the counters, and
                        // the inner loop takes up to two real comments before the outer loop ends.
                        // So a 102 row in the last slot is replaced by the next two comments.
                        if (limit + commentAdapter.anon == 1 && news.getComments().get(commentOffset).getViewType() == 102) {
                            int rows = 0 ;


                            Comment comment_ = news.getComments().get(commentOffset);

                            if(comment_.getViewType() != 102)
                                loadedComments.add(comment_);


                            limit = 2 + (commentAdapter.anon + commentAdapter.dz) + limit;


                            if (commentOffset + 1 < news.getComments().size())
                                commentOffset++;



                            if (limit + commentAdapter.anon > 0 && !buttonsOnly) {
                                while (commentOffset < news.getComments().size()) {

                                    Comment comment = news.getComments().get(commentOffset);

                                    if(comment.getViewType() != 102)
                                    {
                                        rows++;
                                        loadedComments.add(comment);
                                    }



                                    // The counters read from commentAdapter are added to the
                                    // budget once and then zeroed, so each value they held counts
                                    // a single time.
                                    limit = limit - 1 + (commentAdapter.anon + commentAdapter.dz);
                                    commentAdapter.anon = 0;
                                    commentAdapter.dz = 0;

                                    if (commentOffset + 1 < news.getComments().size())
                                        commentOffset++;

                                    if (limit + commentAdapter.anon <= 0 || rows == 2 )
                                        break;
                                }
                                // Leaves the outer loop: after the special case, this pass takes
                                // no more comments.
                                break;


                            }
                        }
                        else
                        {
                            // Normal step: take the entry at the offset unless it is a 102 row. A
                            // 102 row still costs one unit of budget.
                            Comment comment = news.getComments().get(commentOffset);

                            if(comment.getViewType() != 102)
                                loadedComments.add(comment);

                            limit = limit - 1 + (commentAdapter.anon + commentAdapter.dz);
                            commentAdapter.anon = 0;
                            commentAdapter.dz = 0;

                            // The offset stops at the last index instead of moving past the end.
                            // The outer loop then ends through the loaded-count check or the
                            // budget.
                            if (commentOffset + 1 < news.getComments().size())
                                commentOffset++;

                            if (limit + commentAdapter.anon <= 0) {
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }


                }
                refreshBlockCommentsHeader(news.getComments().size());

                commentsLoadingBar.setVisibility(View.GONE);
                loadingButtonsBlock.setVisibility(View.VISIBLE);
                // When the user has hidden comments, the list and the load buttons stay hidden
                // even though the page is filled.
                if (news.getComments().size() > 0) {
                    if (Tools.isHideComment(getActivity())) {
                        commentsList.setVisibility(View.GONE);
                        loadMoreCommentsZone.setVisibility(View.GONE);
                    } else {
                        commentsList.setVisibility(View.VISIBLE);

                        // First pass (buttonsOnly true): offer "load all" only when there are more than 3
                        // comments and more than 20 still unloaded.
                        if(buttonsOnly && news.getComments().size() > 3 && remainComments() > 20)
                        {
                            // Example: 40 comments with the first 7 loaded leave 33, which is
                            // above 20, so only "load all" is shown.
                            loadMoreCommentsZone.setVisibility(View.VISIBLE);
                            loadAllCommentsButton.setVisibility(View.VISIBLE);
                            loadMoreCommentsButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Outside the first pass, "load more" shows only when at least 7
                            // comments remain. Example: 20 comments with 7 loaded leave 13, so it
                            // shows; 12 with 7 loaded leave 5, and the zone is hidden.
                            if (news.getComments().size() - loadedComments.size() >= 7) {
                                loadMoreCommentsZone.setVisibility(View.VISIBLE);
                                loadMoreCommentsButton.setVisibility(View.VISIBLE);
                                loadAllCommentsButton.setVisibility(View.GONE);
                            } else  {
                                loadMoreCommentsZone.setVisibility(View.GONE);
                            }
                        }


                    }
                }


                // The adapter is redrawn even when nothing changed, and commentsRefreshed records
                // that a pass has finished.
                commentAdapter.notifyDataSetChanged();
                commentsRefreshed = true;


            }
        });
    }

    /**
     * Loads every comment in one pass by giving a budget equal to the list size.
     */
    public void loadAllComments(View view) {
        loadMoreOrAllComments(news.getComments().size(), false);
    }

    /**
     * Grows the page by 7 by rebuilding it from the first comment with a larger budget. Example:
     * with 7 shown, the budget becomes 14.
     */
    public void loadMoreComments(View view) {
        loadMoreOrAllComments(loadedComments.size() + 7, false);
    }

    /**
     * Resets the offset, the page and the adapter counters first, so every call rebuilds the page
     * from the first comment. If paging throws here, the load-more zone is hidden.
     */
    public void loadMoreOrAllComments(int n, boolean buttonsOnly) {
        try {
            commentOffset = 0;
            loadedComments.clear();
            commentAdapter.anon = 0;
            commentAdapter.dz = 0;
            getCommentsToN(n, buttonsOnly);
        } catch (Exception e) {
            loadMoreCommentsZone.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a full comment fetch on the thread pool. Its onPostExecute pages the result and then
     * starts the related-news load.
     */
    public void loadallcomments() {
        new loadingCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the tweet URL with text, link and tags; an empty text becomes a single space. Among
     * the activities that resolve the URL, one whose package starts with "com.twitter" is chosen,
     * and the last match wins; with no match the intent stays without a package. Each call reports
     * the share and sets newsShared, and click tracking is skipped for notification opens.
     */
    public void shareTwitter(final Activity activity, String textBody,
                             String textUrl, String via, String hashtags) {

        try {
            StringBuilder tweetUrl = new StringBuilder("https://twitter.com/intent/tweet?text=");
            tweetUrl.append(Uri.encode(TextUtils.isEmpty(textBody) ? " " : textBody));

            if (!TextUtils.isEmpty(textUrl)) {
                tweetUrl.append("&url=")
                        .append(Uri.encode(textUrl));
            }

            if (!TextUtils.isEmpty(hashtags)) {
                tweetUrl.append("&hastags=").append(Uri.encode(hashtags));
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl.toString()));

            final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                    intent.setPackage(info.activityInfo.packageName);
                }
            }

            activity.startActivity(intent);

            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            newsShared = true;
            //Track learning
            TrackNews(news, 7);


            if (!fromNotification) {
                try {
                    Tools.trackclicknews(getActivity(), news);
                } catch (Exception E) {
                }

                DBS.addTrackNewsuser(getActivity(), news, 7, 3);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Starts the screen to land on when this one was opened from outside the app. A direct deep
     * link goes to SplashActivity and a deferred one to DashboardActivity, both with deepLink=yes;
     * notification and widget opens go to DashboardActivity. A normal open starts nothing, and any
     * exception starts DashboardActivity.
     */
    protected void goBackToApp() {
        try {
            // The detail text of a video item is cleared before navigating.
            emptyText();
            Intent myIntent;

            if (fromDeepLink) {
                if (fromDeferredDeepLink)
                    myIntent = new Intent(getActivity(), DashboardActivity.class);
                else
                    myIntent = new Intent(getActivity(), SplashActivity.class);

                myIntent.putExtra("deepLink", "yes");
            } else if (fromNotification || fromWidget) {
                myIntent = new Intent(getActivity(), DashboardActivity.class);
            } else
                return;

            startActivity(myIntent);
        } catch (Exception E) {
            startActivity(new Intent(getActivity(), DashboardActivity.class));
        }
    }

    /**
     * Dispatches a share target code. Codes 1 and 2 delegate to fbshare and twShare, 3 to 5 open
     * share URLs, 6 sends shareMessage to a fixed package, and any other code uses the system
     * chooser. Only codes 4 and 6 check newsShared, and the chooser branch reports on every call.
     */
    protected void shareTo(int whichOne, String url) {

        switch (whichOne) {
            case 1:
                try {
                    fbshare(null);
                } catch (Exception E) {
                }
                break;
            case 2:
                try {
                    twShare(null);
                } catch (Exception E) {
                }
                break;
            case 3:
                try {
                    // The Telegram and WhatsApp links carry news.sharingLink, while the Instagram
                    // link uses the url argument.
                    Uri webpage = Uri.parse("https://t.me/share/url?url=" + news.sharingLink(getActivity()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                    startActivity(intent);
                } catch (Exception E) {
                }
                break;
            case 4:
                try {
                    Uri webpage = Uri.parse("whatsapp://send?text=" + news.sharingLink(getActivity()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                    startActivity(intent);

                    if (!newsShared) {
                        DAOG2.partageNews(news.getId(), getActivity());
                        Learner.engage(getActivity(), news, 3);
                        newsShared = true;
                        //Track learning
                        TrackNews(news, 7);
                    }
                } catch (Exception E) {
                }
                break;
            case 5:
                try {
                    Uri webpage = Uri.parse("https://www.instagram.com/?url=" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                    startActivity(intent);
                } catch (Exception E) {
                }
                break;
            case 6:
                try {
                    Intent waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    waIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    waIntent.setType("text/plain");
                    waIntent.setPackage("com.facebook.orca");

                    // ActivityNotFoundException from this inner try means the target package is
                    // missing and shows the install toast; other failures go to the outer catch.
                    try {
                        startActivity(waIntent);
                        if (!newsShared) {
                            DAOG2.partageNews(news.getId(), getActivity());
                            Learner.engage(getActivity(), news, 3);
                            newsShared = true;
                            //Track learning
                            TrackNews(news, 7);

                            if (!fromNotification) {
                                try {
                                    Tools.trackclicknews(getActivity(), news);
                                } catch (Exception E) {
                                }

                                DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                            }
                        }
                    } catch (ActivityNotFoundException ex) {
                        if (!isFinishing())
                            Tools.showToast("" + getResources().getString(R.string.installmessenger), getActivity());
                    }

                } catch (Exception E) {
                }
                break;
            default:
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, news.getTitle());
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_news)));

                    // The share is reported as soon as the chooser starts, whether or not the user
                    // then picks a target.
                    DAOG2.partageNews(news.getId(), getActivity());
                    Learner.engage(getActivity(), news, 3);
                    //Track learning
                    TrackNews(news, 7);

                    if (!fromNotification) {
                        try {
                            Tools.trackclicknews(getActivity(), news);
                        } catch (Exception E) {
                        }

                        try {
                            DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                        } catch (Exception E) {
                        }
                    }

                    try {
                        DAOG2.trackAction("share_normal", 1);
                    } catch (Exception E) {
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        }

    }

    /**
     * Applies a like without checking for an earlier like or dislike, unlike likeNews(View).
     */
    public void likeNews() {
        try {
            news.likeNews();
            news.DbLikeNews(getActivity(), 1);
            DAOG2.likeNews(1, news.getId(), getActivity());
            newsLiked();
        } catch (Exception e) {
        }
    }

    /**
     * Count of comments not yet paged in; 0 if either list is missing.
     */
    private int remainComments() {
        try {
            return news.getComments().size() - loadedComments.size();
        } catch (Exception e) {
        }
        return 0;
    }



    public void closewebpageloader() {
        try {
            webPageLoader.dismiss();
        } catch (Exception E) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBS.getInstance(this);
        try {
            // youtubeAdsEnabled gates every ad on video items and counts only when it is the exact
            // string "true".
            youtubeAdsEnabled = FirebaseValues.getValue("youtubeads", getActivity());
        } catch (Exception e) {
        }
        try {
            nativeInterstitialMode = FirebaseValues.getValue("mode_native_interstitial", getActivity());
        } catch (Exception e) {
        }
        try {
            // Time the screen opened, in whole seconds.
            startTimeSeconds = System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Authorship is decided by email equality. A null user, email or comment author counts as not
     * mine.
     */
    final boolean isItMyComment(User user, Comment comment) {
        try {
            if (user.getEmail().equals(comment.getUser().getEmail())) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void emptyText() {
        try {
            // Only video items have their detail text cleared.
            if (Tools.isYoutubeUrl(news.getUrl())) {
                detailsText.setText("");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Decides whether leaving shows an interstitial first. An ad is shown only when it is ready,
     * Tools allows ads and the display interval, and the item is not a video or video ads are on.
     * Showing the ad does not leave the screen; its dismissal callback calls onBackPressed again.
     * The slide transition at the end applies on every path.
     */
    @Override
    public void onBackPressed() {

        try {
            // Screens opened from a notification, widget or deep link have no app screen behind
            // them, so leaving goes through goBackToApp(), which launches the dashboard or splash.
            if (fromNotification || fromWidget || fromDeepLink)
            {
                try {
                    // Outside-app opens show the ad when allowed, and otherwise leave through
                    // goBackToApp.
                    if (isnativeoradmobinstertialloaded(interstitialadunit) && Tools.canDisplayInterstitial(getActivity()) && Tools.showAds(getActivity())) {
                        if (!Tools.isYoutubeUrl(news.getUrl()))
                        {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        } else if(youtubeAdsEnabled.equals("true"))
                        {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        } else {
                            goBackToApp();
                        }


                    } else {
                        goBackToApp();
                    }
                } catch (Exception E) {
                    goBackToApp();
                }

            }
            else
            {
                try {
                    // Normal opens: when no ad is ready, notloaded is set so the check further
                    // down leaves normally.
                    if (isnativeoradmobinstertialloaded(interstitialadunit) && Tools.canDisplayInterstitial(getActivity()) && Tools.showAds(getActivity())) {

                        if (!Tools.isYoutubeUrl(news.getUrl())) {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        } else if (youtubeAdsEnabled.equals("true")) {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        } else {
                            // Video item with video ads off: leaves directly. While notloaded is
                            // still false, the check below sees a ready ad and does not leave
                            // again.
                            super.onBackPressed();
                        }

                    } else {
                        notloaded = true;
                    }
                } catch (Exception E) {
                }
                try {
                    emptyText();


                    // Leaves when no ad is ready or an earlier press found none. When an ad was
                    // just shown, leaving waits for its dismissal callback.
                    if(!isnativeoradmobinstertialloaded(interstitialadunit) || notloaded)
                        super.onBackPressed();


                }
                catch (Exception E)
                {
                    // If emptyText or the check throws, the screen still leaves through goBackToApp().
                    goBackToApp();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(getActivity(), DashboardActivity.class));
        }

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    }

    /**
     * Reports readiness per network. For units Tools.isFbAds accepts it asks the ad object; for
     * others it copies isInterstitialloaded only when that is true. If the ad object is missing,
     * the exception is caught and the previous value is returned.
     */
    private boolean isnativeoradmobinstertialloaded(String adunit){

        try {
            if (Tools.isFbAds(adunit))
            {
                interstitialReady = fbInterstitialAd.isAdLoaded();
            }
            else
            {
                try
                {
                    if(isInterstitialloaded)
                        interstitialReady = isInterstitialloaded;
                }catch (Exception e)
                {}

            }
        }catch (Exception e)
        {}
        return interstitialReady;
    }

    private void showInterstitial(String adunit){

        // Does nothing when the ad object is missing or not yet loaded.
        boolean isfacebook = Tools.isFbAds(adunit);

        try {
            if (isfacebook)
            {
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                }
            }
            else
            {
                if (isInterstitialloaded) {
                    adMobInterstitialAd.show(getActivity());
                }
            }

        }catch (Exception e)
        {

        }
    }

    /**
     * Picks the network from the unit string. Units accepted by Tools.isFbAds load through
     * fbInterstitial after conversion by Tools.reelFacebookAdUnit; all others go to
     * loadadmobinterstial, which ignores the argument and reads interstitialadunit.
     */
    private void loadInterstitial(String adunit){
        boolean isfacebook = Tools.isFbAds(adunit);
        if (isfacebook)
        {
            fbInterstitial(Tools.reelFacebookAdUnit(adunit));
        }else
            loadadmobinterstial();
    }

    /**
     * A revenue-share source with a non-empty interstitial unit of its own uses that unit;
     * otherwise the remote-config unit is used. If reading the source throws, the remote-config
     * unit is tried instead.
     */
    private void loadadmobinterstial(){
        String addedunit = interstitialadunit;

        try
        {
            boolean isPow = news.getSource().isRevenuShare();
            String adunit = "";
            if(isPow)
            {
                adunit  = news.getSource().getInterstitialadunit();
                addedunit = adunit.isEmpty() ? interstitialadunit :adunit;
            }

            admobInterstitial(addedunit,false);


        }catch (Exception e)
        {
            try
            {
                admobInterstitial(interstitialadunit,false);

            }catch (Exception ex)
            {}
        }
    }


    /**
     * Creates and loads a new ad object. Closing the shown ad calls onBackPressed, so the pending
     * exit continues. Load errors are ignored, which leaves isAdLoaded false, and back presses
     * then leave without an ad.
     */
    private void fbInterstitial(String placementID){
        fbInterstitialAd = new InterstitialAd(getActivity(), placementID);

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                onBackPressed();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                isInterstitialloaded  = true;

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Loads only when Tools allows ads and the display interval. A failed load retries once with
     * interstitialadunitBackup, and the backup flag stops a second retry.
     */
    private void admobInterstitial(String adunit, Boolean backup){

        try {
            if (Tools.showAds(getActivity()) && Tools.canDisplayInterstitial(getActivity())) {
                AdRequest adRequest = null;
                AdRequest.Builder adBuilder  = new AdRequest.Builder();

                Bundle extras = new Bundle();
                extras.putString("npa", "0");
                adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

                adRequest = adBuilder.build();

                com.google.android.gms.ads.interstitial.InterstitialAd.load(getActivity(), adunit, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            // The ad reference is dropped when the ad appears, while
                            // isInterstitialloaded stays true.
                            isInterstitialloaded = true;
                            adMobInterstitialAd = interstitialAd;
                            // Dismissal calls onBackPressed, so the user leaves the screen after
                            // closing the ad.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The interstitial is dismissed.
                                    onBackPressed();
                                    }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    super.onAdImpression();
                                    }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    adMobInterstitialAd = null;

                                    }
                            });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        Log.i(logTag,loadAdError.getMessage());

                        adMobInterstitialAd = null;
                        if(!backup)
                            admobInterstitial(interstitialadunitBackup,true);

                    }
                });
            }

        }catch (Exception e)
        {

        }

    }


    public void refreshBlockRelatedHeader(News news) {
        try {
            // The related block shows only when at least one related row exists.
            if (news.getRelated().size() > 0)
                relatedBlock.setVisibility(View.VISIBLE);
            else
                relatedBlock.setVisibility(View.GONE);
        } catch (Exception E) {
        }

    }

    public void refreshBlockCommentsHeader(int count) {
        try {
            // The comments header shows when there are comments, and also whenever showComments is
            // false.
            if (count > 0 || !showComments)
                commentsHeaderBlock.setVisibility(View.VISIBLE);
            else
                commentsHeaderBlock.setVisibility(View.GONE);
        } catch (Exception E) {
        }

    }

    @Override
    public void registerActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Like button handler. Keyword tracking runs in the background on every press. Then, only if
     * DBS has no like yet, an existing dislike is removed locally, on the server and on screen
     * before the like is stored and sent. DBS uses type 1 for a like and 6 for a dislike, while
     * DAOG2 takes 1 and 0; a second press after liking changes nothing.
     */
    public void likeNews(View view) {
        try
        {

            new TaskUpdateTracking().execute(new News[]{news});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (!DBS.isNewsLiked(news.getId(), 1)) {
                if (DBS.isNewsLiked(news.getId(), 6)) {
                    //Disliked before --> update view
                    newsNotDisLiked();
                    DBS.unlikeNews(news.getId());
                    DAOG2.unlikeNews(0, news.getId(), getActivity());

                    removedislike(news, dislikesText);
                    dislikesCountText.setText(String.valueOf(news.getDislikes()));
                }

                //Add Like
                DBS.likeNews(news.getId(), 1);

                DAOG2.likeNews(1, news.getId(), getActivity());
                addlikeUi(news, likesText);
                likesCountText.setText(String.valueOf(news.getLikes()));
                newsLiked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of likeNews(View). An earlier like is undone first, then the dislike is stored as
     * type 6 and sent as 0; a second press changes nothing.
     */
    public void DislikeNews(View view) {
        try {
            if (!DBS.isNewsLiked(news.getId(), 6)) {
                if (DBS.isNewsLiked(news.getId(), 1)) {
                    //Liked before --> update view
                    newsNotLiked();
                    DBS.unlikeNews(news.getId());
                    DAOG2.unlikeNews(1, news.getId(), getActivity());

                    removelikeUi(news, likesText);
                    likesCountText.setText(String.valueOf(news.getLikes()));

                }

                //Add dislike
                DBS.likeNews(news.getId(), 6);

                DAOG2.likeNews(0, news.getId(), getActivity());
                adddislike(news, dislikesText);
                dislikesCountText.setText(String.valueOf(news.getDislikes()));
                newsDisLiked();
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Reads the image's orientation column. Any row count other than exactly one returns -1.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Encodes as JPEG at quality 100, then Base64 with the DEFAULT flag, which wraps the output
     * into lines.
     */
    private String imagetoString(Bitmap giveimage) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        giveimage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }


    @Override
    public void selectimg(Uri filePath) {


        // After the base class handles the picked image, the same Uri goes to the comment popup.
        super.selectimg(filePath);
        addCommentPopup.selectimage(filePath);

    }


    @Override
    public void putcameraphoto() {
        // Passes cameraImageUri, set by openCamera, to the popup after the base class runs.
        super.putcameraphoto();
        addCommentPopup.selectcameraphoto(cameraImageUri);
    }

    @Override
    public void postLogin(User user) {
        super.postLogin(user);
        try {
            // After sign-in the popup is asked to publish its comment.
            addCommentPopup.publishcomment();
        } catch (Exception e) {
        }
    }


    private void signInwithGoogle() {
        startLogin();
    }


    /**
     * Slides the view up from 100 px below over 200 ms, and only while the header is marked
     * hidden. The scroll listener updates headerVisible after the call.
     */
    public void slideToTop(View view) {
        if (!headerVisible) {
            Animation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,
                    100,   // fromYDelta
                    0);  // toYDelta
            animate.setDuration(200);
            animate.setFillAfter(false);
            view.startAnimation(animate);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays a 100 ms nudge from -20 to 10 px and hides the view, only while the header is marked
     * visible.
     */
    public void slideToBottom(View view) {
        if (headerVisible) {
            Animation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,
                    -20,   // fromYDelta
                    10);  // toYDelta
            animate.setDuration(100);
            animate.setFillAfter(false);
            view.startAnimation(animate);
            view.setVisibility(View.GONE);
        }

    }

    public void setfontsize(int progress) {
        detailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
    }

    /** The A+ button: steps the text size up by 2 sp, from 17 to 29 then back to 17, and keeps the choice. */
    public void changeFontSize(View view) {
        textSize = textSize >= 29 ? 17 : textSize + 2;
        // Stored as textSize minus 21: 23 is saved as 2 and 17 as -4.
        Tools.prefs(this).edit().putInt(Tools.K_TEXT_SIZE, textSize - 21).apply();
        setfontsize(textSize);
    }


    public void selectimagefromgallery() {
        // On Android 13 and later only the media-images permission is checked. Earlier versions
        // check camera and storage write, and their request also lists the media permission.
        // Request code 1 returns through onRequestPermissionsResult, which calls this method again
        // on grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //check runtime permission
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_DENIED) {
                //permission denied
                String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
                //show popup to request runtime permission
                requestPermissions(permissions, 1);
            } else {
                //permission already granted
                openGallery();
            }
        }
        else {

            if (checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED) {
                //permission denied
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};
                //show popup to request runtime permission
                requestPermissions(permissions, 1);
            } else {
                //permission already granted
                openGallery();
            }
        }
    }


    private void openGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), IMAGE_SELECT_CODE);
        hideKeyboard(getActivity());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1000 comes from takephoto and only reports a denial. Code 1 comes from
        // selectimagefromgallery and reopens it on grant. Only the first result in grantResults is
        // checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE:
                if (!(grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //permission from popup denied
                    Tools.showToast(getResources().getString(R.string.permession_denied), this);
                }
                break;

            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission from popup granted
                    selectimagefromgallery();
                } else {
                    //permission from popup denied
                    Tools.showToast("Permission denied...", this);
                }
                break;

        }
    }


    public void takephoto() {

        // Same permission split as the gallery. With the permissions already held the camera opens
        // at once; otherwise the user taps again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //check runtime permission
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_DENIED) {
                //permission denied
                String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
                //show popup to request runtime permission
                requestPermissions(permissions, PERMISSION_CODE);
            } else {
                //permission already granted
                openCamera();
            }
        }
        else {
            //check runtime permission
            if (checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED) {
                //permission denied
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                //show popup to request runtime permission
                requestPermissions(permissions, PERMISSION_CODE);
            } else {
                //permission already granted
                openCamera();
            }

        }
    }

    private void openCamera() {
        try {
            // A MediaStore row is inserted first so the camera has a destination Uri for the full
            // photo. Failures, such as no camera app, are swallowed.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera");
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //camera intent
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE);
        } catch (Exception E) {
        }
    }


    /**
     * Returns the DATA column of the first row. finally closes the cursor on every path, and
     * exceptions reach the caller.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void uploadimage() {
        // Uploads pendingBitmap on the thread pool and stores the returned URL in
        // uploadedImageUrl.
        new loaduploadimage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Opens the original article. Mode 1 tries custom tabs, then the in-app page popup, then an
     * external view intent. Mode 2 goes straight to an external view intent, mode 3 tries custom
     * tabs and then the external intent, and any other value shows the in-app popup. Example: user
     * setting 2 and item level 1 give mode 2.
     */
    public void readFromSource() {

        try
        {
            new TaskUpdateTracking().execute(new News[]{news});
        }
        catch (Exception e)
        {}

        try {
            DAOG2.trackClickContinueReading(getActivity(), news);
        } catch (Exception e) {
        }

        // use the stronger of the user's browser setting and the source's one
        int defaultBrowser = Tools.getdefautBrowser(getActivity());
        int sourceTabs;

        try {
            sourceTabs = news.getExternal_browser_level();
            sourceTabs = (defaultBrowser > sourceTabs) ? defaultBrowser : sourceTabs;
        } catch (Exception E) {
            // If the item has no level, mode 0 shows the in-app popup, whatever the user setting
            // is.
            sourceTabs = 0;
        }


        Intent myIntent2;

        switch (sourceTabs) {
            case 1:
                try {
                    Tools.openLinkChromeTabs(getActivity(), news.getUrl());
                } catch (Exception E) {
                    try {
                        webPageLoader = new Pop_WebPageLoader();

                        webPageLoader.news = news;
                        webPageLoader.fromNotification = fromNotification;
                        webPageLoader.pagelink = news.getUrl();
                        webPageLoader.scroll = scrollView;
                        webPageLoader.targetView = listCommentsLayout;
                        webPageLoader.sharingmessage = shareMessage;
                        // The popup gets the fetched comment total, or the item's stored total
                        // when no comments were fetched.
                        webPageLoader.totalcomments = (totalComments == 0) ? news.getTtcomments() : totalComments;

                        webPageLoader.show(getFragmentManager(), "");
                    } catch (Exception ex) {
                        myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                        startActivity(myIntent2);
                    }
                }

                break;
            case 2:
                myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                startActivity(myIntent2);
                break;
            case 3:
                try {
                    Tools.openLinkChromeTabs(getActivity(), news.getUrl());
                } catch (Exception E) {
                    myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                    startActivity(myIntent2);
                }
                break;

            default:
                try {
                    webPageLoader = new Pop_WebPageLoader();

                    webPageLoader.news = news;
                    webPageLoader.fromNotification = fromNotification;
                    webPageLoader.pagelink = news.getUrl();
                    webPageLoader.scroll = scrollView;
                    webPageLoader.targetView = listCommentsLayout;
                    webPageLoader.sharingmessage = shareMessage;
                    webPageLoader.totalcomments = (totalComments == 0) ? news.getTtcomments() : totalComments;

                    webPageLoader.show(getFragmentManager(), "");
                } catch (Exception E) {
                }
        }

    }

    /**
     * Replaces the popup with a new one set up as a reply, with the sub-comment ids, the quoted
     * text and the replied-to user. The popup receives the live page list and adapter references,
     * the same objects this screen uses.
     */
    public void gotopopaddcomment(int subComment, int realsubcomment, String subcommenttext, User userrep) {
        try
        {
            addCommentPopup.dismiss();
        }
        catch (Exception E)
        { }

        // If news is null, addCommentPopup stays null after this method.
        addCommentPopup = null;

        if (news != null) {
            addCommentPopup = new pop_addComment();
            addCommentPopup.setNews(news);
            addCommentPopup.loadedCommets = fetchedComments;
            addCommentPopup.cmAdapter = commentAdapter;
            addCommentPopup.comments = loadedComments;

            addCommentPopup.subComment = subComment;
            addCommentPopup.realSubComment = realsubcomment;
            addCommentPopup.subcommenttext = subcommenttext;
            addCommentPopup.userreply = userrep;

            if (!isFinishing())
                addCommentPopup.show(getFragmentManager(), "");
        }

    }

    /**
     * Reuses the current popup instance for a top-level comment instead of creating one.
     */
    public void displaypopaddcomment() {
        try
        {
            new TaskUpdateTracking().execute(new News[]{news});
        }
        catch (Exception e)
        {

        }
        try {
            addCommentPopup.dismiss();
        } catch (Exception E) {
        }

        if (news != null) {

            addCommentPopup.setNews(news);
            addCommentPopup.loadedCommets = fetchedComments;
            addCommentPopup.cmAdapter = commentAdapter;
            addCommentPopup.comments = loadedComments;
            addCommentPopup.isFromNotif = fromNotification;

            if (!isFinishing())
                addCommentPopup.show(getFragmentManager(), "");
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focusedView = getCurrentFocus();
        // Only UP and MOVE events are checked, and only while an EditText outside a web view has
        // focus. The event is always passed on.
        if (focusedView != null
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && focusedView instanceof EditText
                && !focusedView.getClass().getName().startsWith("android.webkit.")) {
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);
            // a touch above the focused text field closes the keyboard
            if (event.getRawY() + focusedView.getTop() - location[1] < focusedView.getTop()) {
                // The test reduces to rawY < location[1]. Example: with the field's top at 1500 px
                // on screen, a touch at 1200 closes the keyboard and one at 1600 does not.
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setSubCommentPop(commentSubComsPop popSubComment) {
        try {
            this.popSubComment = popSubComment;
        } catch (Exception e) {
        }
    }

    public void setSubComAdapter(CommentAdapter subComAdapter) {
        try {
            this.subComAdapter = subComAdapter;
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the saved hide-comments setting. Hiding only hides the block and swaps the icon.
     * Showing restores both, and the first show also starts a fetch, because a screen opened with
     * comments hidden fetched an empty list.
     */
    public void hidecomment(View view) {
        if (!Tools.isHideComment(getActivity())) {
            commentListBlock.setVisibility(View.GONE);
            Tools.hidecomment(getActivity());
            hideCommentButton.setImageResource(R.drawable.ic_show_comment);
            Tools.animation_fadout(getActivity(), hideCommentButton);
            Tools.animation_fadout(getActivity(), commentListBlock);
        } else {
            Tools.displayComment(getActivity());
            // comments were never loaded while hidden: load them once now
            if (firstCommentLoad) {
                showComments = true;
                new loadingCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                firstCommentLoad = false;
            }
            commentListBlock.setVisibility(View.VISIBLE);
            hideCommentButton.setImageResource(R.drawable.ic_hide_comment);
            Tools.animation_fadein(getActivity(), hideCommentButton);
            Tools.animation_fadein(getActivity(), commentListBlock);
        }
    }


    public void instaShare(View view) {
        try {
            // Uses the raw article URL, not sharingLink, and reports no share.
            String url = "https://www.instagram.com/?url=" + news.getUrl();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
        }

    }

    public void openpopup(View view) {
        try {
            pop_imagezoom imagezoom = new pop_imagezoom();
            imagezoom.news = news;
            if (!isFinishing())
                imagezoom.show(getFragmentManager(), "");
        } catch (Exception e) {
        }
    }

    public void twShare(View view) {

        try
        {
            // Tweets the title with the sharing link; shareTwitter reports the share.
            String twitterBody = news.getTitle() ;
            String twitterUrl = news.sharingLink(getActivity());
            shareTwitter(getActivity(),twitterBody,twitterUrl,"","");

        }
        catch (Exception e)
        {

        }
    }

    public void newsLikeClick(View view) {
        xnewsLikeClick(view);
    }
    public void fixedNewsLikeClick(View view) {
        xnewsLikeClick(view);
    }

    /**
     * Both like handlers lead here. It opens the reaction popup unless the activity is finishing.
     */
    public void xnewsLikeClick(View view) {
        reactionnews reactpop = new reactionnews();
        reactpop.news = news;
        if (!isFinishing()) {
            reactpop.show(getActivity().getFragmentManager(), "");
        }


    }

    /**
     * Liked state: red icons and an animation on the big button, the like card active and the
     * dislike card inactive.
     */
    public void newsLiked() {
        try {
            likeButton.setImageResource(R.drawable.ic_like_news_red_fixed);
            likeButtonSmall.setImageResource(R.drawable.ic_liked);

            Tools.animationlike(getActivity(), likeButton, false);

        } catch (Exception E) {
        }
        enableLike();
        disableDiLike();
    }

    /**
     * Disliked state: red icons and animation on the dislike button, the like card inactive and
     * the dislike card active.
     */
    public void newsDisLiked() {
        try {
            dislikeButton.setImageResource(R.drawable.ic_dislike_news_red_fixed);
            dislikeButtonSmall.setImageResource(R.drawable.ic_disliked);

            Tools.animationlike(getActivity(), dislikeButton, false);
        } catch (Exception E) {
        }
        disableLike();
        enableDiLike();
    }

    /**
     * Only resets the icons; the like and dislike cards keep their colours.
     */
    public void newsNotLiked() {
        try {
            likeButton.setImageResource(R.drawable.ic_like);
            likeButtonSmall.setImageResource(R.drawable.ic_like);

        } catch (Exception E) {
        }
    }

    public void newsNotDisLiked() {
        try {
            dislikeButton.setImageResource(R.drawable.ic_dislike);
            dislikeButtonSmall.setImageResource(R.drawable.ic_dislike);
        } catch (Exception E) {
        }
    }

    public void signInForm(String name, String photoUrl, String email) {

        formsignin signinpop = new formsignin();
        signinpop.xname = name;
        signinpop.xphoto = photoUrl;
        signinpop.xemail = email;
        if (!isFinishing())
            signinpop.show(getFragmentManager(), "");
    }


    /**
     * Sends the raw article URL, unlike shareTo code 4, which sends sharingLink. newsShared limits
     * reporting to once per screen.
     */
    public void shareWhatsapp(View view) {
        try {
            String url = "whatsapp://send?text=" + news.getUrl();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

            if (!newsShared) {
                DAOG2.partageNews(news.getId(), getActivity());
                Learner.engage(getActivity(), news, 3);
                newsShared = true;
                //Track learning
                TrackNews(news, 7);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sends shareMessage to one fixed package. If that package is missing, the install toast shows
     * and nothing is reported. Reporting and tracking run only on the first successful share.
     */
    public void msshare(View view) {
        Intent waIntent = new Intent();
        waIntent.setAction(Intent.ACTION_SEND);
        waIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.facebook.orca");

        try {
            startActivity(waIntent);
            if (!newsShared) {
                DAOG2.partageNews(news.getId(), getActivity());
                Learner.engage(getActivity(), news, 3);
                newsShared = true;
                //Track learning
                TrackNews(news, 7);
                if (!fromNotification) {
                    try {
                        Tools.trackclicknews(getActivity(), news);
                    } catch (Exception E) {
                    }

                    try {
                        DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                    } catch (Exception E) {
                    }
                }
            }
        } catch (ActivityNotFoundException ex) {
            if (!isFinishing())
                Tools.showToast("" + getResources().getString(R.string.installmessenger), getActivity());
        }
    }

    public void telegramShare(View view) {
        try {
            // Raw article URL; no share is reported.
            Uri webpage = Uri.parse("https://t.me/share/url?url=" + news.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

            startActivity(intent);
        } catch (Exception E) {
        }
    }

    /**
     * Sends the sharing link to one fixed app package. The first success reports the share and,
     * unless the screen came from a notification, tracks the click; later successes return early.
     * If the app is missing, a second package gets a fixed text, and if that also fails, the web
     * sharer URL opens with the link.
     */
    public void fbshare(View view) {

        try {
            shareLink = news.sharingLink(getActivity());
        } catch (Exception e) {
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareLink);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");

        try {
            startActivity(intent);

            if (!newsShared) {
                DAOG2.partageNews(news.getId(), getActivity());
                Learner.engage(getActivity(), news, 3);
                newsShared = true;
                //Track learning
                TrackNews(news, 7);
            } else {
                return;
            }

            if (fromNotification)
                return;
            else {
                try {
                    Tools.trackclicknews(getActivity(), news);
                } catch (Exception E) {
                }

                try {
                    DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                } catch (Exception E) {
                }
            }

        } catch (Exception e) {

            Intent intent2;
            try {
                intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "Example text");
                intent2.setPackage("com.facebook.lite");
                getActivity().startActivity(intent2);
            } catch (Exception E) {

                try {
                    // No Facebook app. Revert to browser sharing
                    intent2 = new Intent(Intent.ACTION_SEND);
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + shareLink;

                    Intent myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                    startActivity(myIntent2);
                } catch (Exception ez) {
                }

            }

        }

    }


    /**
     * Chooser share of shareMessage with the title as subject. It reports the share on every call
     * and tracks the click before sharing, then again afterwards unless the screen came from a
     * notification. The share_normal action is recorded only if the chooser started.
     */
    public void xshareNews(View view) {
        try {
            Tools.trackclicknews(getActivity(), news);
        } catch (Exception E) {
        }

        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, news.getTitle());
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_news)));

            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            //Track learning
            TrackNews(news, 7);

            if (!fromNotification) {
                try {
                    Tools.trackclicknews(getActivity(), news);
                } catch (Exception E) {
                }

                try {
                    DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                } catch (Exception E) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        try {
            DAOG2.trackAction("share_normal", 1);
        } catch (Exception E) {
        }
    }

    public void shareNews(View view) {
        // Both share buttons use this one implementation.
        xshareNews(view);
    }

    public void shareNewsFixed(View view) {
        xshareNews(view);
    }

    private void defaultShare(String title) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Plain-text chooser with a fixed English title; nothing is reported.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(Intent.createChooser(shareIntent, "Share This News In Social Media"));
    }


    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the decor view's window token.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startisTyping () {

        // Shows the typing indicator in place of the follow block. The animation is loaded without
        // disk caching.
        Glide.with(getActivity())
                .load("https://lh3.googleusercontent.com/-1TyL9wMjdDk/YTnP_HhmGVI/AAAAAAAAWOw/V5BKtB45-mIXd_bk8B-NuEx2mpdtBK-kQCLcBGAsYHQ/s16000/loading.gif")
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(img_istyping);

        blockTyping.setVisibility(View.VISIBLE);
        blockfollow.setVisibility(View.GONE);
    }

    private void stopisTyping (){

        blockTyping.setVisibility(View.GONE);
        blockfollow.setVisibility(View.VISIBLE);

    }


    /**
     * Runs savekeywords for the given item off the UI thread. The like, read-source and
     * comment-popup actions start it.
     */
    private class TaskUpdateTracking extends AsyncTask<News, Void, Void> {


        @Override
        protected Void doInBackground(News... params) {
            News mNews = params[0];


            savekeywords(mNews);

            return null;
        }



    }

    /**
     * Like card in its active colours, with white text and an enabled icon; disableLike sets the
     * inactive colours and disables the icon.
     */
    private void enableLike() {

        cardViewLike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_like));
        likesText.setTextColor(getResources().getColor(R.color.white));
        imageViewLike.setEnabled(true);
        imageViewLike.setImageResource(R.drawable.ic_like_share);

    }

    private void disableLike() {

        cardViewLike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_like_disabled));
        likesText.setTextColor(getResources().getColor(R.color.black));
        imageViewLike.setEnabled(false);
        imageViewLike.setImageResource(R.drawable.ic_like_share_green);


    }


    /**
     * Dislike card in its active colours; disableDiLike is the inactive counterpart.
     */
    private void enableDiLike() {

        cardViewDislike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_dislike));
        dislikesText.setTextColor(getResources().getColor(R.color.white));
        imageViewDislike.setEnabled(true);
        imageViewDislike.setImageResource(R.drawable.ic_dislike_share);


    }

    private void disableDiLike() {

        cardViewDislike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_dislike_disabled));
        dislikesText.setTextColor(getResources().getColor(R.color.black));
        imageViewDislike.setEnabled(false);
        imageViewDislike.setImageResource(R.drawable.ic_dislike_share_red);

    }



    private class loadingRelatedNewsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<News> tempRelated = null;
            try {
                // Fetches only when the related list is empty; onPostExecute runs either way.
                if (news.getRelated().size() != 0)
                    return null;

                try {
                    tempRelated = DAOG2.getRelatedNewsList(getActivity(), news.getId(), news.getSource().getId());
                } catch (Exception E) {
                }

                // Every fetched row gets view type 4 before it joins the list. If the fetch
                // failed, tempRelated is null and the outer catch leaves the list unchanged.
                for (News n : tempRelated) {

                    n.setViewType(4);
                    news.getRelated().add(n);

                }

            } catch (Exception e) {

            }

            return null;
        }


        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try {
                // Each run sets a one-column staggered layout and a new adapter over
                // news.getRelated().
                relatedLayoutManager = new myStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                relatedNewsList.setLayoutManager(relatedLayoutManager);
                relatedNewsAdapter = new NewsAdapter(getActivity(), news.getRelated(), Boolean.TRUE, 0, 0, null);
                relatedNewsList.setAdapter(relatedNewsAdapter);
            } catch (Exception E) {
            }

                try
                {
                    // With at least one related row and ads allowed, an ad row of view type 102 is
                    // built from the first related URL and inserted at index 1, right after the
                    // first row. Video items get it only when youtubeAdsEnabled is "true".
                    if (news.getRelated().size() > 0 && Tools.showAds(getActivity())) {


                        News mAds = new News();
                        mAds.setViewType(102);

                        String firstRelatedUrl = "";


                        if (Tools.isYoutubeUrl(news.getUrl()))
                        {
                            if(youtubeAdsEnabled.equals("true"))
                            {
                                try {
                                    firstRelatedUrl = news.getRelated().get(0).getUrl();
                                } catch (Exception ee) {
                                }
                                mAds.setAdvert(adsHelper.getNextAds(firstRelatedUrl, nativeadunit, mAds, getActivity(), relatedNewsAdapter));
                                news.getRelated().add(1, mAds);
                            }
                        }
                        else
                        {
                            try {
                                firstRelatedUrl = news.getRelated().get(0).getUrl();
                            } catch (Exception ee) {
                            }
                            mAds.setAdvert(adsHelper.getNextAds(firstRelatedUrl, nativeadunit, mAds, getActivity(), relatedNewsAdapter));
                            news.getRelated().add(1, mAds);
                        }




                    }
                }
                catch (Exception e)
                {

                }

            try {
                relatedNewsAdapter.notifyDataSetChanged();
            } catch (Exception E) {
            }

            try {
                refreshBlockRelatedHeader(news);
            } catch (Exception E) {
            }

            try {
                // The read is reported to the server after the related list is shown.
                DAOG2.userReadNews(getActivity(), news);
            } catch (Exception E) {
            }

        }

    }

    private void keyboardClosed() {
        // Called when the layout listener sees the keyboard close; it shows the button block
        // again.
        findViewById(R.id.blockbtns).setVisibility(View.VISIBLE);
    }

    private void loadnativeads(String unit,LinearLayout container,int hotLayout,int fbLayout){

        // The argument is a remote-config key: its resolved value decides the network and layout,
        // while adsManager receives the key itself.
        final boolean isFb = Tools.isFbAds(FirebaseValues.getValue(unit, getActivity()));
        adsManager.nativeAds(news, getActivity(), unit, container, ((isFb) ? fbLayout : hotLayout), Boolean.FALSE);

    }

    private void loadrevenuSareNativeads(boolean related,String unit,News news,LinearLayout container,int hotLayout,int fbLayout){
        try
        {
            // Here the unit string itself is checked, since callers pass the source's own unit.
            if (Tools.isFbAds(unit))
                adsManager.RevenuSharenativeAds(related,news, getActivity(), container, fbLayout);
            else
                adsManager.RevenuSharenativeAds(related,news, getActivity(), container, hotLayout);
        }
        catch (Exception e)
        {}
    }



    /**
     * Fetches, groups and orders the comments in the background. Then, on the UI thread, it fills
     * the counters, native ad and first page, and only after that starts loadingRelatedNewsTask,
     * so related news loads after comments.
     */
    private class loadingCommentsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingCommentsView.setVisibility(View.VISIBLE);
            commentsLoading = true;
            loadingStarted = true;

            long secondsAgo;
            try {
                secondsAgo = TimeUtils.agoInSeconds(Long.parseLong(news.getTemps()), getActivity());


                if (fromNotification && secondsAgo < 60 && secondsAgo > 0)
                    showComments = false;
                else
                    showComments = true;

            } catch (Exception e) {
                showComments = true;
            }


            // The hide-comments setting sets showComments last, so doInBackground fetches nothing
            // when comments are hidden.
            if (Tools.isHideComment(getActivity()))
                showComments = false;
            else
                showComments = true;


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // With comments off, an empty list lets the steps below run anyway, so the header,
                // counters and ads reflect zero comments.
                fetchedComments = (showComments) ?
                        DAOG2.getNewsComments(news.getId(), getActivity(), fromNotification, fromDeepLink) : new ArrayList<Comment>();

                totalComments = fetchedComments.size();

                // Groups and the item's list are reset so a repeated fetch does not stack onto the
                // last one.
                selectedComment = null;
                myComments.clear();
                followedComments.clear();
                myReplyComments.clear();
                news.getComments().clear();

                int counter = 0;

                commentUsers.clear();

                for (Comment comment : fetchedComments) {
                    // Collects up to five distinct authors that have an id and a non-empty name,
                    // for the horizontal user strip. contains relies on User.equals.
                    if (counter < 5 )
                    {
                        try
                        {
                            if(!commentUsers.contains(comment.getUser()) && comment.getUser().getId() != null
                                    && !comment.getUser().getName().isEmpty())
                            {
                                commentUsers.add(comment.getUser());
                                counter++;
                            }
                        }
                        catch (Exception E)
                        {
                        }

                    }


                    // Top-level comments (subcomment 0) are grouped and added in server order.
                    // Replies attach only to a parent already added.
                    if (comment.getSubcomment() == 0) {

                        try
                        {
                            // Grouping needs the current user's email. A null currentUser throws
                            // inside this try, and the comment is still added below without a
                            // group.
                            if (comment.getId() == pingedCommentId)
                                selectedComment = comment;
                            else if (!currentUser.getEmail().isEmpty())
                                if (isItMyComment(currentUser, comment))
                                    myComments.add(comment);
                                else if (doIFollowHem(comment))
                                    followedComments.add(comment);
                        }catch (Exception e)
                        {}

                        news.getComments().add(comment);
                    } else {
                        addSubcommentCounter(comment);
                    }
                }

                // Ordering runs after every reply is attached, so the reply counts used for
                // scoring are complete.
                addAllCommentsSmartly();
            } catch (Exception e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);

            try
            {

                // The strip is built here on the UI thread from the authors gathered in the
                // background.
                userlist.setVisibility(View.VISIBLE);
                LinearLayoutManager userLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                userlist.setLayoutManager(userLayoutManager);

                uAdapter = new UserListAdapter(commentUsers,getActivity(),null,1,null,null,null,null,null,null);
                userlist.setAdapter(uAdapter);
            }
            catch (Exception e)
            {
            }

            // Native ad container: the related banner when there are comments, the V2 banner
            // otherwise.
            LinearLayout adContainer = relatedBannerContainer;

            try {
                refreshBlockCommentsHeader(news.getComments().size());
            } catch (Exception E) {
            }

            try {
                if (news.getComments().size() > 0) {
                    commentsText.setText(Tools.prettyCount(totalComments));
                    commentsCountText.setText(Tools.prettyCount(totalComments));

                    commentsText.setVisibility(View.VISIBLE);
                    relatedBannerContainer.setVisibility(View.VISIBLE);
                    relatedBannerContainerV2.setVisibility(View.GONE);

                    // More than 99 top-level comments shows the hot icon and the count.
                    if (news.getComments().size() > 99) {
                        ic_hot.setVisibility(View.VISIBLE);
                        commentsCountText.setVisibility(View.VISIBLE);
                    }


                }
                else
                {
                    commentsText.setVisibility(View.GONE);
                    commentsCountText.setVisibility(View.GONE);
                    ic_hot.setVisibility(View.GONE);
                    relatedBannerContainer.setVisibility(View.GONE);
                    relatedBannerContainerV2.setVisibility(View.VISIBLE);
                    adContainer = relatedBannerContainerV2;
                }

                int newsLayoutV2;

                // Layout from the ads_style_readnews remote value: 1, 2 or 3 pick a style row, and
                // anything else or an error picks the default native layout.
                try {
                    if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("1")) {
                        newsLayoutV2 = R.layout.row_go_regular_ads_style_1;
                    } else if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("2")) {
                        newsLayoutV2 = R.layout.row_go_regular_ads_style_2;
                    } else if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("3")) {
                        newsLayoutV2 = R.layout.row_go_regular_ads_style_3;
                    } else {
                        newsLayoutV2 = R.layout.ad_native_unified_readnews;
                    }
                } catch (Exception E) {
                    newsLayoutV2 = R.layout.ad_native_unified_readnews;
                }

                if (Tools.isYoutubeUrl(news.getUrl()))
                {
                    if(youtubeAdsEnabled.equals("true"))
                    {
                        try
                        {
                            // Revenue-share sources with their own related native unit use it.
                            // Others use the app's unit, which is also the fallback when reading
                            // the source throws.
                            if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsRelatedadunit().isEmpty()) {
                                loadrevenuSareNativeads(true,news.getSource().getNativeadsRelatedadunit(),news,adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);

                            }
                            else
                                loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()),adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);

                        }
                        catch (Exception e)
                        {
                            loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()),adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);
                        }

                    }
                }
                else
                {
                    try
                    {
                        if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsRelatedadunit().isEmpty()) {
                            loadrevenuSareNativeads(true,news.getSource().getNativeadsRelatedadunit(),news,adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);
                        }
                        else
                            loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()),adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);

                    }
                    catch (Exception e)
                    {
                        loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()),adContainer,newsLayoutV2,R.layout.fb_unified_native_ads);
                    }

                }
            }catch (Exception e)
            {}

            try {
                // buttonsOnly true: nothing is paged in here. Only the header and the "load all" or "load
                // more" buttons are set up.
                loadMoreOrAllComments(7, false); // the first page, then the buttons for the rest
                getCommentsToN(7, true);
                // Example: with 40 comments the first call loads 7, and the second pass offers
                // "load all" for the other 33.
                commentAdapter.notifyDataSetChanged();
                commentsLoading = false;
                if (news.getComments().size() > 0) {
                    if (Tools.isHideComment(getActivity())) {
                        commentsList.setVisibility(View.GONE);
                        loadMoreCommentsZone.setVisibility(View.GONE);
                    } else
                        commentsList.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            try {
                // The first comment is the pinned one, or the pinned reply's parent, because
                // selectedComment sorts first. On a match the list is scrolled to, and for a
                // pinned reply its reply popup opens. On an empty list get(0) throws and the catch
                // skips this block.
                if (pingedCommentId == news.getComments().get(0).getId() && news.getComments().size() > 0) {
                    scrollToView(scrollView, listCommentsLayout);
                    if (pingedSubCommentId > 0) {
                        commentAdapter.openSubcommentPop(news.getComments().get(0), pingedSubCommentId);
                    }
                }
            } catch (Exception E) {
            }

            try {
                if (iWantToComment && news.getComments().size() > 0) {
                    scrollToView(scrollView, listCommentsLayout);
                }
            } catch (Exception e) {
            }

            try {
                // Related news starts only now, after the comments and the native ad are set up.
                new loadingRelatedNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception E) {
            }


            loadingCommentsView.setVisibility(View.GONE);
        }

    }


    /**
     * Scales the longer side to imageMaxSize and the other side by the aspect ratio, truncating;
     * smaller images are scaled up too. Example: 2000x1000 gives 1024x512, and 1000x3000 gives
     * 341x1024. Scaling is unfiltered.
     */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = -1;
        int newHeight = -1;


        if (originalHeight > originalWidth) {
            newHeight = imageMaxSize;
            float multFactor = ((float) originalWidth) / originalHeight;
            newWidth = (int) (newHeight * multFactor);
        } else if (originalWidth > originalHeight) {
            newWidth = imageMaxSize;
            float multFactor = ((float) originalHeight)/originalWidth;
            newHeight = (int) (newWidth * multFactor);
        } else if (originalHeight == originalWidth) {
            newHeight = imageMaxSize;
            newWidth = imageMaxSize;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);



    }

    private class loaduploadimage extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                uploadedImageUrl = DAOG2.uploadimage(imagetoString(pendingBitmap));
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String user) {
            super.onPostExecute(user);
            try {
                uploadedImageUrl.startsWith("http:");
            } catch (Exception E) {
            }
        }

    }

    /**
     * Sets up the screen. It reads the item and ad units, records tracking, reads the entry
     * extras, binds views and listeners, starts the bottom native ad and finally loads the
     * interstitial, which needs interstitialadunit from the start of this method. The layout must
     * already be set, because every view is looked up by id.
     */
    public void setcontentviewlayout() {

        try {
            news = (News) getIntent().getSerializableExtra("news");
        }
        catch (Exception ex)
        {}

        try
        {
            // Each ad unit is a remote value looked up by a key from Tools, with a Tools error
            // value as the default.
            interstitialadunit = FirebaseValues.getValue(Tools.interstitialProgCapping(getActivity()), getActivity(), Tools.interstitialError(getActivity()));
            interstitialadunitBackup = FirebaseValues.getValue(Tools.interstitialProgCappingBackup(getActivity()), getActivity(), Tools.interstitialError(getActivity()));
            nativeadunit = FirebaseValues.getValue(Tools.ads_readnews_v2_related(getActivity()), getActivity(), Tools.nativeAdUnitError(getActivity()));


        } catch (Exception E) {
        }


        try {
            DBS.addTrackNewsuser(getActivity(), news, 1, 1);
        } catch (Exception E) {
        }

        try {
            DAOG2.trackuserNews(news, getActivity());
        } catch (Exception E) {
        }


        if (!fromNotification) {
            savekeywords(news);
        }

        Intent intent = getIntent();

        try
        {
            // pingComment arrives as a string. A missing or non-numeric value leaves
            // pingedCommentId at 0.
            pingedCommentId = Integer.parseInt(intent.getStringExtra("pingComment"));
        }
        catch (Exception e)
        {
        }

        String extraValue = null;


        try {
            // Each entry extra counts only when it equals "ok". A missing extra makes equals
            // throw, and the flag stays false.
            extraValue = intent.getStringExtra("notification");

            if (extraValue.equals("ok")) {
                fromNotification = true;

                Tools.trackFirebase(getActivity(), "Open the app", "notification");

                if (DBS.isTopicExist(news)) {
                    TrackNews(news, 1);
                }
            }
        } catch (Exception e) {
        }


        try {
            extraValue = intent.getStringExtra("widget");

            if (extraValue.equals("ok")) {
                fromWidget = true;

                Tools.trackFirebase(getActivity(), "Open the app", "widget");

                if (DBS.isTopicExist(news)) {
                    TrackNews(news, 8);
                }
            }
        } catch (Exception e) {
        }



        try {
            extraValue = intent.getStringExtra("deep");

            if (extraValue.equals("ok")) {
                fromDeepLink = true;
                TrackNews(news, 1);

                int deepCity = 0;
                try {
                    // A missing or non-numeric city extra gives city 0.
                    deepCity = Integer.parseInt(intent.getStringExtra("city"));
                } catch (Exception E) {
                    deepCity = 0;
                }

                Tools.setLocalCityFromDeep(deepCity, getActivity());

            }
        } catch (Exception e) {
        }

        try{
            extraValue = intent.getStringExtra("deferredDeepLink");
            if (extraValue.equals("ok")) {
                fromDeferredDeepLink = true;
            }
        }catch (Exception e){}


        // Screens reached from outside the app apply night mode, language and the initMopub setup
        // themselves. Ordinary opens record code 10 when the topic exists.
        if (fromNotification || fromWidget || fromDeepLink) {
            Setting.nightModeManager(this);
            Tools.setLangue(this);


            Tools.initMopub(this);

        } else {

            if (DBS.isTopicExist(news)) {
                TrackNews(news, 10);
            }
        }


        try {
            extraValue = intent.getStringExtra("iwanttocomment");

            if (extraValue.equals("ok")) {
                iWantToComment = true;
            }
        } catch (Exception e) {
        }

        // Subscribes once to topic_<edition>_<local>, so edition 3 with local 5 gives topic_3_5.
        // It then marks the subscription done, so later opens skip this.
        if(!Tools.isTopicGoFirebaseFollowed(getActivity()))
        {
            try
            {
                FirebaseMessaging.getInstance().subscribeToTopic("topic_" + Tools.defaultEdition(getActivity()) + "_" + Tools.defaultLocal(getActivity()));
                Tools.startfollowtopicgofirebase(getActivity(), Boolean.TRUE);
            }
            catch (Exception e)
            {}

        }


        appBar = findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
            }
        });
        userlist =(RecyclerView) findViewById(R.id.userlist);
        // Replaces the default size of 21 with the stored size.
        textSize = Tools.getTextsSize(textSize, getActivity());

        addCommentZone = findViewById(R.id.addCommentZone);
        hideDisplayCommentBlock = findViewById(R.id.hideanddisplaycomment);
        blockCommentButtonBlock = findViewById(R.id.btnblockcmd);

        listCommentsLayout = findViewById(R.id.listcomments);
        sourceDomainText = findViewById(R.id.news_source_domaine);
        bottomBannerContainer = findViewById(R.id.banner_container_bottom);
        relatedBannerContainer = findViewById(R.id.banner_container_bottom_related);
        relatedBannerContainerV2 = findViewById(R.id.banner_container_bottom_related_v2);
        commentsHeaderBlock = findViewById(R.id.commentsblock);
        sourceRectBlock = findViewById(R.id.blockrectsource);
        overlayBlock = findViewById(R.id.overlayblock);
        relatedBlock = findViewById(R.id.related);
        relatedNewsList = findViewById(R.id.relatedNewsList);
        commentTextBlock = findViewById(R.id.blcokcommenttext);
        commentTextView = findViewById(R.id.commenttext);
        join_debate = findViewById(R.id.join_debate);
        loadingCommentsView = findViewById(R.id.loadingComments);
        hideCommentButton = findViewById(R.id.ic_hide_comment);
        commentListBlock = findViewById(R.id.commentlistblock);


        paidIcon = findViewById(R.id.paid);
        trustedIcon = findViewById(R.id.trusted);
        sourceLogoIcon = findViewById(R.id.sourceicon);

        likesCountText = findViewById(R.id.count_likes);
        dislikesCountText = findViewById(R.id.count_dislikes);
        facebookCountText = findViewById(R.id.count_fb);
        twitterCountText = findViewById(R.id.count_tw);
        googleCountText = findViewById(R.id.count_gl);

        likeButtonSmall = findViewById(R.id.btn_like_1);
        dislikeButtonSmall = findViewById(R.id.btn_dislike_1);

        blockTyping = findViewById(R.id.blockTyping);
        img_istyping = findViewById(R.id.img_istyping);
        blockfollow = findViewById(R.id.blockfollow);

        cardViewLike = findViewById(R.id.cardViewLike);
        cardViewDislike = findViewById(R.id.cardViewDislike);
        imageViewLike = findViewById(R.id.imageViewLike);
        imageViewDislike = findViewById(R.id.imageViewDislike);
        topicIcon = findViewById(R.id.topicIcon);
        sourceFollowersText = findViewById(R.id.sourceFollowers);

        // Users who cannot react don't see the add-comment zone.
        if (!Tools.canreact(getActivity())) {
            addCommentZone.setVisibility(View.GONE);
        }

        // The initial state follows the saved hide-comments setting.
        if (Tools.isHideComment(getActivity())) {
            showComments = false;
            hideCommentButton.setImageResource(R.drawable.ic_show_comment);
        } else {
            showComments = true;
            hideCommentButton.setImageResource(R.drawable.ic_hide_comment);
        }

        refreshBlockRelatedHeader(news);

        // Bottom ad layout: ads_style_limit 1 or 2 picks a limit style; otherwise
        // ads_style_readnews decides, as in loadingCommentsTask.
        int nativeLayout ;
        if (FirebaseValues.getValue("ads_style_limit", getActivity()).equals("1")) {
            nativeLayout = R.layout.row_go_regular_ads_style_limit_1;
        } else if (FirebaseValues.getValue("ads_style_limit", getActivity()).equals("2")) {
            nativeLayout = R.layout.row_go_regular_ads_style_limit_2;
        } else {
            try {
                if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("1")) {
                    nativeLayout = R.layout.row_go_regular_ads_style_1;
                } else if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("2")) {
                    nativeLayout = R.layout.row_go_regular_ads_style_2;
                } else if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("3")) {
                    nativeLayout = R.layout.row_go_regular_ads_style_3;
                } else {
                    nativeLayout = R.layout.ad_native_unified_readnews;
                }
            } catch (Exception E) {
                nativeLayout = R.layout.ad_native_unified_readnews;
            }
        }


        try {
            // Same rules as the related ad. Video items get one only when youtubeAdsEnabled is
            // "true", revenue-share sources with their own unit use it, and all others use the
            // app's unit.
            if (Tools.isYoutubeUrl(news.getUrl()))
            {
                if(youtubeAdsEnabled.equals("true"))
                    try
                    {
                        if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsadunit().isEmpty()) {
                            loadrevenuSareNativeads(false,news.getSource().getNativeadsadunit(),news,bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);

                        }
                        else
                            loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()),bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);

                    }catch (Exception e)
            {
                loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()),bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);

            }

            }
            else
            {
                try
                {
                    if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsadunit().isEmpty()) {
                        loadrevenuSareNativeads(false,news.getSource().getNativeadsadunit(),news,bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);
                    }
                    else
                        loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()),bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);

                }
                catch (Exception e)
                {
                    loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()),bottomBannerContainer,nativeLayout,R.layout.fb_unified_native_ads);
                }


            }
        }catch (Exception e)
        {}

        scrollView = findViewById(R.id.scroll);
        sourceInfoBlock = findViewById(R.id.sourceInfo);

        userPhotoView = findViewById(R.id.userPhoto);

        // The signed-in user's photo and name fill several optional views, and each missing view
        // is skipped on its own.
        currentUser = User.getUser(getActivity(), true);

        if (currentUser != null) {
            currentUser.putPhoto(getActivity(), userPhotoView, true);
            try
            {
                currentUser.putPhoto(getActivity(), (ImageView) findViewById(R.id.userPhoto2), true);
            }
            catch (Exception ex) {}

            try
            {
                currentUser.putPhoto(getActivity(), (ImageView) findViewById(R.id.userPhoto3), true);
            }
            catch (Exception ex) {}

            try
            {
                ((TextView)findViewById(R.id.commentUserName2)).setText(currentUser.getName());

            }
            catch (Exception ex) {}

            try
            {
                ((TextView)findViewById(R.id.commentUserName)).setText(currentUser.getName());
            }
            catch (Exception ex) {}

        }


        bounceVisibilityAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bouncevisibility);
        bounceBackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounceback);
        closeButton = (ImageView) findViewById(R.id.closebtn);


        cardViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sourceDomainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    Intent sourceIntent = new Intent(getActivity() ,SourceProfileActivity.class);
                    // The source name opens the source's profile screen with the source object as
                    // the extra.
                    sourceIntent.putExtra("source",news.getSource());
                    startActivity(sourceIntent);
                }
                catch (Exception e)
                {}

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                respectUsersBlock.setAnimation(bounceBackAnimation);

            }
        });

        commentTextBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaypopaddcomment();

            }
        });

        join_debate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaypopaddcomment();
            }
        });

        commentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaypopaddcomment();
            }
        });

        commentsLoadingBar = findViewById(R.id.loadingcomment);


        listenIcon = findViewById(R.id.listen);


        titleText = findViewById(R.id.title_news);
        newsImage = findViewById(R.id.imageNews);
        hideCommentTooltipText = findViewById(R.id.tooltiphidecommenttext);
        respectUsersBlock = findViewById(R.id.blockrespectusers);

        closeIcon = findViewById(R.id.icclose);


        contentView = findViewById(R.id.containt);
        stopReadingIcon = findViewById(R.id.stopreading);


        timeAgoText = findViewById(R.id.timeAgo);
        sourceNameText = findViewById(R.id.sourceName);
        sourceName2Text = findViewById(R.id.sourceName2);
        sourceIconView = findViewById(R.id.sourceIcon);
        sourceIcon2View = findViewById(R.id.sourceIcon2);
        detailsText = findViewById(R.id.text_details);



        readFromSourceBlock = findViewById(R.id.readFromSource);


        likesText = findViewById(R.id.tLikes);
        dislikesText = findViewById(R.id.tdisLikes);
        emojiBlock = findViewById(R.id.blockemoji);
        sharesText = findViewById(R.id.tShares);

        commentsText = findViewById(R.id.tComments);
        commentsCountText = findViewById(R.id.count_comments);
        ic_hot = findViewById(R.id.ic_hot);
        loadMoreCommentsButton = findViewById(R.id.loadMoreComments);
        loadAllCommentsButton =  findViewById(R.id.loadAllComments);
        loadMoreCommentsZone = findViewById(R.id.loadMoreCommentsZone);
        loadingButtonsBlock = findViewById(R.id.blocklosdbtn);
        commentYouTooButton = findViewById(R.id.CommentYouTooBtn);
        firstCommentButton = findViewById(R.id.beTheFirstToCommentBtn);
        shareButton = findViewById(R.id.shareBdn);
        likeButton = findViewById(R.id.newsLikeBtn);
        dislikeButton = findViewById(R.id.newsdisLikeBtn);
        adCallToActionText = findViewById(R.id.contentad_call_to_action);



        // disable show button
        try {
            loadMoreCommentsZone.setVisibility(View.GONE);
        } catch (Exception E) {
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Detects the soft keyboard from how much of the root view's height lies below the visible
        // frame.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: a root of 2000 px and r.bottom of 1200 give 800, above the 300 px
                // threshold, so the keyboard counts as open.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    if (keyboardHidden) {
                        respectUsersBlock.setVisibility(View.GONE);
                        overlayBlock.setVisibility(View.GONE);
                        respectUsersBlock.setAnimation(bounceVisibilityAnimation);
                        keyboardHidden = false;
                    }
                } else {
                    // keyboard is closed
                    if (!keyboardHidden) {
                        respectUsersBlock.setVisibility(View.GONE);
                        respectUsersBlock.setAnimation(bounceBackAnimation);
                        overlayBlock.setVisibility(View.GONE);
                        keyboardHidden = true;
                        keyboardClosed();
                    }
                }

            }
        });



        // showOnlyBottom is true only when the remote value equals "yes".
        if (FirebaseValues.getValue(Tools.read_news_show_only_bottom_name(getActivity()), getActivity()).equals("yes")) {
            showOnlyBottom = true;
        } else {
            showOnlyBottom = false;
        }


        findViewById(R.id.goBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        int langChoosed = Tools.defaultEdition(this);
        try {
            // Edition 3 uses the font from Tools; every other edition loads FjallaOne from assets.
            if (langChoosed == 3) {
                titleText.setTypeface(Tools.getFont(this));
            } else {
                titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FjallaOne.ttf"));
            }
        } catch (Exception e) {
        }

        User.lastConnect(this);


        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    try {
                        int[] viewLocation = new int[2];
                        sourceRectBlock.getLocationOnScreen(viewLocation);
                        if (!news.getTopic().getTitle().isEmpty() || news.getTopic().getTitle().equals("null") || news.getTopic().getTitle() == null) {

                            // The header shows once the block's screen top minus its height is
                            // below 5. Example: a block at y=100 with height 120 gives -20, so the
                            // header shows.
                            if(viewLocation[1] - sourceRectBlock.getHeight() < 5)
                            {
                                slideToTop(sourceInfoBlock);
                                headerVisible = true;
                            }
                            else
                            {
                                slideToBottom(sourceInfoBlock);
                                headerVisible = false;
                            }
                        }

                    }catch (Exception e)
                    {}


                }
            });
        }

        Banned.autoCheck(this);

        // Runs last, so the unit read at the start of this method is the one used.
        loadInterstitial(interstitialadunit);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    public void continueReading(View view) {

    }


}
