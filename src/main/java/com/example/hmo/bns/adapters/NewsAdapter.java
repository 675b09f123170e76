/*
 * Feeds one RecyclerView from a list of News items, where each item's view type chooses both the
 * row layout and how it is bound. onCreateViewHolder builds a layout and holder per type;
 * onBindViewHolder sends news rows to newsBindView or newsBindViewLive, ad rows to adsBindView,
 * and other known types to static bind methods on helper holder classes that get this adapter
 * back. Those helpers and the popups call the public methods here for reacting, reading, sharing
 * and following, and share its mDataset list, the banners map and the xpos/ypos tap point. Follow
 * requests run in AsyncTasks whose result code picks the toast.
 */
package com.example.hmo.bns.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadPostActivity;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.adapters_helpers.ContentViewHolderForYou;
import com.example.hmo.bns.adapters_helpers.FollowedCitiesViewHolder;
import com.example.hmo.bns.adapters_helpers.ForyouwatherViewHolder;
import com.example.hmo.bns.adapters_helpers.GameviewHolder;
import com.example.hmo.bns.adapters_helpers.LeagueViewHolder;
import com.example.hmo.bns.adapters_helpers.MatchslistViewHolder;
import com.example.hmo.bns.adapters_helpers.MoreVideosViewHolder;
import com.example.hmo.bns.adapters_helpers.NustCardViewHolder;
import com.example.hmo.bns.adapters_helpers.ProfileInfosViewHolder;
import com.example.hmo.bns.adapters_helpers.RoomsViewHolder;
import com.example.hmo.bns.adapters_helpers.VideoslistViewHolder;
import com.example.hmo.bns.adapters_helpers.WebviewLayoutHolder;
import com.example.hmo.bns.adapters_helpers.adsViewHolder;
import com.example.hmo.bns.adapters_helpers.citiesToFollowViewHolder;
import com.example.hmo.bns.adapters_helpers.contentViewHolder;
import com.example.hmo.bns.adapters_helpers.inappAdsViewHolder;
import com.example.hmo.bns.adapters_helpers.inviteFriendViewHOlder;
import com.example.hmo.bns.adapters_helpers.newsLiveViewHolder;
import com.example.hmo.bns.adapters_helpers.newsViewHolder;
import com.example.hmo.bns.adapters_helpers.sectionsViewHolder;
import com.example.hmo.bns.adapters_helpers.userFollowingViewHolder;
import com.example.hmo.bns.adapters_helpers.userFriendsViewHolder;
import com.example.hmo.bns.adapters_helpers.usertofollowViewHolder;
import com.example.hmo.bns.adapters_helpers.warningBlockViewHolder;
import com.example.hmo.bns.adapters_helpers.weatherSmallViewHolder;
import com.example.hmo.bns.adapters_helpers.weatherViewHolder;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.pops.ThreeDots_Post;
import com.example.hmo.bns.pops.alertAds;
import com.example.hmo.bns.pops.alertContent;
import com.example.hmo.bns.pops.popReactions;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.WebPageLoader;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Stable ids are switched on in the constructor, so getItemId has to give every row an id that
 * stays the same for that item while the list changes; RecyclerView uses it to match old rows with
 * new holders.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list object itself, so removerow here and the dialogs
     * handed mDataset edit the very list this adapter shows; anyone changing it from elsewhere
     * must call a notify method afterwards.
     */
    public ArrayList<News> mDataset;
    /**
     * Used for resources, Glide, inflation and starting activities. Several paths cast it to
     * Activity for the slide transition or the fragment manager; openReactPop, userPostThreeDots
     * and the ad menu listener do that cast outside any try, so those need an Activity context or
     * they throw.
     */
    public Context context;
    public Boolean related;
    /**
     * Maps an adapter position to the ad object last bound there. Both native ad paths overwrite
     * the entry for their position on each bind; the keys are positions, not item ids.
     */
    public HashMap<Integer, Object> banners = new HashMap<>();
    public Boolean shared = false;

    public NewsAdapter(Context context, ArrayList<News> dataset, Boolean related,
                       int fromactivity, int fromswipeACtivity, ArrayList<Topic> listsections) {
        // setHasStableIds must run before any observer is registered, which in practice means
        // before the RecyclerView receives the adapter, so it comes first in the constructor.
        setHasStableIds(true);
        this.mDataset = dataset;
        this.context = context;
        this.related = related;
        this.fromactivity = fromactivity;
        this.fromswipeACtivity = fromswipeACtivity;
        this.listsections = listsections;
        secondAdsDone = false;
        banners.clear();
    }

    public static void populateFbNativeAd(Context context,
                                           NativeAd ad, NativeAdLayout layoutads
    ) {

        // The same ad object can be bound again when its row is recycled and rebound, so it is
        // detached from any earlier view before being registered on this freshly inflated layout.
        ad.unregisterView();

        // Add the AdOptionsView
        ViewGroup adChoicesContainer = (LinearLayout) layoutads.findViewById(R.id.ad_choices_container);
        // The options view is built for this ad and this layout; clearing the container first
        // keeps a second bind from stacking another options view next to the old one.
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, layoutads);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = layoutads.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = layoutads.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = layoutads.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = layoutads.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = layoutads.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = layoutads.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = layoutads.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());

        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action, so the layout keeps its shape.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());


        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button take taps; the media and icon views are
        // passed to registerViewForInteraction separately as the ad's media and icon targets.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                layoutads,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
        );
    }

    /**
     * Like News ******************************************************************************************************************************************************************************
     */

    // Reaction type 1 is a like, 6 a dislike
    public void LikeNews(News news, ImageButton likebtn, TextView likestext, TextView dislikestext) {
        // Nothing happens when a like (type 1) is already stored. A stored dislike (type 6) is
        // undone first: the button icon is reset, DBS drops the entry, DAOG2.unlikeNews gets 0,
        // and the dislike label drops by one. The like is then stored in DBS as type 1, sent with
        // DAOG2.likeNews code 1, and the like label rises. Example: on a disliked item with labels
        // "4" likes and "2" dislikes, the labels end as "5" and "1".
        if (!DBS.isNewsLiked(news.getId(), 1)) {
            if (DBS.isNewsLiked(news.getId(), 6)) {
                newsNotDisLiked(likebtn);
                DBS.unlikeNews(news.getId());
                DAOG2.unlikeNews(0, news.getId(), context);
                removedislike(news, dislikestext);
            }
            DBS.likeNews(news.getId(), 1);
            DAOG2.likeNews(1, news.getId(), context);
            addlikeUi(news, likestext);
        }
    }

    /**
     * Dislikes ******************************************************************************************************************************************************************************
     */

    public void dislike(News news, ImageButton likebtn, TextView likestext, TextView dislikestext) {
        // Mirror of LikeNews: nothing happens on an existing dislike; an existing like is first
        // undone (neutral like icon, DBS entry removed, DAOG2.unlikeNews with 1, like label down
        // by one); then the dislike is stored in DBS as type 6, sent as DAOG2.likeNews code 0, and
        // the dislike label goes up. DAOG2 takes 1 for likes and 0 for dislikes, while DBS takes 1
        // and 6.
        if (!DBS.isNewsLiked(news.getId(), 6)) {
            if (DBS.isNewsLiked(news.getId(), 1)) {
                newsNotLiked(likebtn);
                DBS.unlikeNews(news.getId());
                DAOG2.unlikeNews(1, news.getId(), context);
                removelikeUi(news, likestext);
            }
            DBS.likeNews(news.getId(), 6);
            DAOG2.likeNews(0, news.getId(), context);
            adddislike(news, dislikestext);
        }
    }

    /**
     * The label and the model counter each move by one but separately; the label is never
     * recomputed from the model. An empty label counts as 0, so "" becomes "1". Any other
     * non-numeric label makes parseInt throw NumberFormatException, which this method does not
     * catch.
     */
    public void adddislike(News news, TextView likestext) {
        if (likestext.getText().toString().isEmpty()) {
            likestext.setText("0");
        }
        int nb = Integer.parseInt(likestext.getText().toString());
        nb++;
        likestext.setText("" + nb);
        news.setDislikes(news.getDislikes() + 1);
    }

    /**
     * Same counting as adddislike but for likes: an empty label reads as 0, "7" becomes "8", and
     * the News like count rises by one alongside it.
     */
    public void addlikeUi(News news, TextView likestext) {
        if (likestext.getText().toString().isEmpty()) {
            likestext.setText("0");
        }
        int nb = Integer.parseInt(likestext.getText().toString());
        nb++;
        likestext.setText("" + nb);
        news.setLikes(news.getLikes() + 1);
    }

    /**
     * Picks the placement by the runtime class of the ad stored on the item: Google native ad,
     * Google banner AdView, or Facebook Audience Network NativeAd. These are unrelated classes, so
     * at most one branch runs; a null or any other object runs none, and the holder keeps whatever
     * ad view it held before. Only the banner path casts the holder outside a try.
     */
    public void adsBindView(RecyclerView.ViewHolder holder, News news, int position, int viewType) {
        Object advert = news.getAdvert();

        if (advert instanceof com.google.android.gms.ads.nativead.NativeAd) {
            putUnifiedNativeAd((com.google.android.gms.ads.nativead.NativeAd) advert, holder, position,
                    viewType);
        }

        if (advert instanceof AdView) {
            putBanner((AdView) advert, (adsViewHolder) holder, position);
        }

        if (advert instanceof NativeAd) {
            putUnifiedFbNativeAd(context, (NativeAd) advert, holder, position);
        }
    }

    /**
     * News ******************************************************************************************************************************************************************************
     */

    public void clickToReadNews(News news, Boolean comment) {

        // Tracking has its own try so a failure there never stops the navigation below.
        try {
            Tools.trackclicknews(context, news);
        } catch (Exception ignored) {
        }

        try {

            // Tools.classTogo picks which activity opens for this item. Because the News goes in
            // as an extra it must be Serializable or Parcelable. "pingComment" always travels as a
            // string, and "iwanttocomment" is only added, with value "ok", when comment is true,
            // so the receiving screen can test whether the key is present.
            Intent i = new Intent(context, Tools.classTogo(news));
            i.putExtra("news", news);
            i.putExtra("pingComment", String.valueOf(news.getContentToPing()));
            if (comment) {
                i.putExtra("iwanttocomment", "ok");
            }
            // The slide transition needs an Activity; with any other context the cast throws after
            // startActivity has already launched the screen, and the catch keeps that silent.
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);


        } catch (Exception ignored) {
        }
    }

    public void clickToReadPost(News news, TextView postText, int viewType, boolean comment) {

        // Every extra reads the post through news.getContent(); if that is null the first use
        // throws, no activity starts and the tap does nothing. The sharing message joins link
        // title and URL with " : ", so title T and URL U give "T : U".
        try {

            Intent i = new Intent(context, ReadPostActivity.class);
            i.putExtra("post", news.getContent());
            i.putExtra("news", news);
            i.putExtra("pingComment", String.valueOf(news.getContent().getContentToPing()));
            i.putExtra("sharingmessage", news.getContent().getLinkTitle() + " : " + news.getContent().getLinkUrl());
            if (comment) {
                i.putExtra("iwanttocomment", "ok");
            }
            context.startActivity(i);

        } catch (Exception ignored) {
        }
    }


    /**
     * Treats date as Unix seconds, multiplying by 1000 for Joda's milliseconds, and compares
     * day-month-year strings in the default time zone. A match gives R.string.today; anything else
     * gives only the weekday name in the default locale, so a timestamp exactly seven days old
     * shows the same weekday name that today has, while one from earlier today shows the today
     * string.
     */
    public String getDate(long date) {

        String dateforrow;
        String today;

        //timestamp
        DateTime dateTime = new DateTime(date * 1000L);
        dateforrow = "" + dateTime.getDayOfMonth() + "-" + dateTime.getMonthOfYear() + "-" + dateTime.getYear();

        //today
        DateTime dateTimeToday = new DateTime();
        today = "" + dateTimeToday.getDayOfMonth() + "-" + dateTimeToday.getMonthOfYear() + "-" + dateTimeToday.getYear();

        if (dateforrow.equals(today)) {
            return context.getResources().getString(R.string.today);

        } else {


            return dateTime.dayOfWeek().getAsText(Locale.getDefault());
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the News id, and when that is 0 the id of the attached user content. If either
        // lookup throws, for example on a null content, the position is used instead. With stable
        // ids on, these values should be unique across the list; news ids and content ids share
        // one number space here.
        try {
            int id = mDataset.get(position).getId();
            if (id == 0) {
                id = mDataset.get(position).getContent().getId();
            }

            return id;
        } catch (Exception ignored) {

        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the model and must be one of the cases handled in
        // onCreateViewHolder.
        return mDataset.get(position).getViewType();
    }

    /**
     * Estimates how many characters fit in three lines, using the full screen width and the width
     * of "a" in this TextView's paint. Example: a 1080 px screen with "a" measuring 18.6 px gives
     * perligne 18 after the int cast, 1080 / 18 = 60 per line, and 60 * 3 - 20 = 160. Swipe
     * screens return 180 without measuring. If "a" measures under 1 px the cast gives 0, the
     * division throws ArithmeticException, and the catch returns 100.
     */
    public int getPostTextLength(TextView textView) {
        int perligne = 100;
        int letters = 100;

        if (fromswipeACtivity == 1) {
            return 180;
        }

        try {
            // Width of one character in pixels
            float fpxWidth = textView.getPaint().measureText("a", 0, 1);
            perligne = (int) fpxWidth;
            // Convert screen width to the actual string number
            int width = context.getResources().getDisplayMetrics().widthPixels;
            perligne = width / perligne;
            letters = perligne * 3 - 20;
        } catch (Exception e) {
            letters = 100;
        }


        return letters;
    }

    /**
     * Likes ******************************************************************************************************************************************************************************
     */

    public void likePost(UserContent content, ImageButton likebtn, Boolean changelike) {

        // With changelike false this only repaints the heart from the stored state. With it true
        // the like is toggled through UserContent.like or unlike, the local count moves by one,
        // and isLiked is read again so the icon shows what was actually stored rather than the
        // assumed outcome.
        boolean liked = content.isLiked(context);

        if (changelike) {

            if (liked) {
                content.unlike(context);
                content.setLikes(content.getLikes() - 1);
            } else {
                content.like(context);
                content.setLikes(content.getLikes() + 1);
            }

            liked = content.isLiked(context);
        }

        likebtn.setImageResource(liked ?
                R.drawable.ic_heart_outline_red :
                R.drawable.ic_heart_outline);

        try {
            // Rebinds every row, not only the tapped one, so any counter drawn from getLikes picks
            // up the change; the cost is a full list rebind on each tap.
            getAdapter().notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    public void likesCounter(UserContent content, TextView likesUi) {
        // Shows the model count as it is now, so after likePost changes it the number only updates
        // when this runs again, for example during the rebind likePost triggers.
        likesUi.setText(String.valueOf(content.getLikes()));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        News news = mDataset.get(position);
        // A null item keeps viewtype 0, which matches no branch below, so the holder is left as it
        // was.
        int viewtype = 0;
        if (news != null) {
            viewtype = news.getViewType();
        }

        // Types 1 to 6 and 55 are exactly the types for which onCreateViewHolder builds a
        // newsViewHolder, and type 7 the one that builds a newsLiveViewHolder; the bind methods
        // cast to those classes, so the two switches must stay in step.
        if ((viewtype > 0 && viewtype <= 6) || viewtype == 55) {
            newsBindView(holder, news, position);
        } else if (viewtype == 7) {
            newsBindViewLive(holder, news, position);
        } else if (viewtype == 66) {
            // Helper binders receive this adapter so they can call its public methods and reach
            // its context and state; the ones also given mDataset can read or change the shared
            // list.
            MoreVideosViewHolder.bind(this, holder, news, position, viewtype, mDataset);
        } else if (viewtype == 101 || viewtype == 102 || viewtype == 103) {
            // All three ad types share one container layout; the concrete ad object decides what
            // is placed inside it.
            adsBindView(holder, news, position, viewtype);
        } else if (viewtype == 11 || viewtype == 16 || viewtype == 20) {
            contentViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 12) {
            ContentViewHolderForYou.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 13) {
            weatherViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 14 || viewtype == 21) {
            weatherSmallViewHolder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 15) {
            usertofollowViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 17) {
            userFollowingViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 18) {
            userFriendsViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 19) {
            ProfileInfosViewHolder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 22) {
            citiesToFollowViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 77) {
            inviteFriendViewHOlder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 88) {
            inappAdsViewHolder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 2020) {
            warningBlockViewHolder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 2021) {
            sectionsViewHolder.binder(this, holder, news, position, viewtype);
        } else if (viewtype == 2022) {
            ForyouwatherViewHolder.bind(this, holder, news, position, viewtype, mDataset);
        } else if (viewtype == 2023) {
            GameviewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 2024) {
            LeagueViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 2025) {
            MatchslistViewHolder.bind(this, holder, news, position, viewtype, mDataset);
        } else if (viewtype == 2026) {
            WebviewLayoutHolder.bind(this, holder, news, position, viewtype, mDataset);
        } else if (viewtype == 2027 || viewtype == 2029) {
            VideoslistViewHolder.bind(this, holder, news, position, viewtype, mDataset);
        } else if (viewtype == 2028) {
            FollowedCitiesViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 2030) {
            NustCardViewHolder.bind(this, holder, news, position, viewtype);
        } else if (viewtype == 2031) {
            // Any type not listed above binds nothing.
            RoomsViewHolder.binder(this, holder, news, position, viewtype, mDataset);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder = null;
        // Inflation uses the parent's context, which shadows the adapter's context field within
        // this method.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Each case pairs one layout with one holder class. A type with no case leaves holder
        // null, so a new type needs a case here and a matching branch in onBindViewHolder, whose
        // binders cast to the holder class made here.
        switch (viewType) {

            case 1:

                // The flag is read through FirebaseValues under the key from Tools.newForYou; only
                // the exact string "yes" selects the new layout. It is read when a holder is
                // created, so holders already built keep the layout they were inflated with.
                String new_for_you = FirebaseValues.getValue(Tools.newForYou(context), context);
                if (new_for_you.equals("yes")) {
                    view = inflater.inflate(R.layout.row_go_top_breaking_news_new_foryou, parent, false);
                } else {
                    view = inflater.inflate(R.layout.row_go_top_breaking_news, parent, false);
                }
                holder = new newsViewHolder(view);
                break;

            // Types 2, 3 and 4 inflate the same layout and holder and go through the same
            // newsBindView path.
            case 2:
                view = inflater.inflate(R.layout.row_go_regular_news, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 3:
                view = inflater.inflate(R.layout.row_go_regular_news, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 4:
                view = inflater.inflate(R.layout.row_go_regular_news, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 5:
                view = inflater.inflate(R.layout.row_go_news_profile, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 6:
                view = inflater.inflate(R.layout.row_go_regular_news_small, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 7:
                view = inflater.inflate(R.layout.row_go_regular_news_live, parent, false);
                holder = new newsLiveViewHolder(view);
                break;

            case 11:
                view = inflater.inflate(R.layout.row_user_shared_content, parent, false);
                holder = new contentViewHolder(view);
                break;

            case 12:
                view = inflater.inflate(R.layout.row_user_shared_content_new_for_you, parent, false);
                holder = new ContentViewHolderForYou(view);
                break;

            case 13:
                view = inflater.inflate(R.layout.row_weather, parent, false);
                holder = new weatherViewHolder(view);
                break;

            case 14:
                view = inflater.inflate(R.layout.row_weather_small, parent, false);
                holder = new weatherSmallViewHolder(view);
                break;

            case 15:
                view = inflater.inflate(R.layout.row_list_user_to_follow, parent, false);
                holder = new usertofollowViewHolder(view);
                break;

            case 16:
                view = inflater.inflate(R.layout.row_user_shared_content_profile, parent, false);
                holder = new contentViewHolder(view);
                break;

            case 17:
                view = inflater.inflate(R.layout.row_follow_profile, parent, false);
                holder = new userFollowingViewHolder(view);
                break;

            case 18:
                view = inflater.inflate(R.layout.row_friends_profile, parent, false);
                holder = new userFriendsViewHolder(view);
                break;

            case 19:
                view = inflater.inflate(R.layout.row_profile_infos, parent, false);
                holder = new ProfileInfosViewHolder(view);
                break;


            case 20:
                view = inflater.inflate(R.layout.row_post_swipe, parent, false);
                holder = new contentViewHolder(view);
                break;

            case 21:
                view = inflater.inflate(R.layout.row_weather_pop, parent, false);
                holder = new weatherSmallViewHolder(view);
                break;

            case 22:
                view = inflater.inflate(R.layout.row_list_cities_to_follow, parent, false);
                holder = new citiesToFollowViewHolder(view);
                break;


            // The three ad types use one container layout with adsViewHolder; putUnifiedNativeAd
            // and putUnifiedFbNativeAd inflate the inner layout per ad.
            case 101:
                view = inflater.inflate(R.layout.row_native_advanced, parent, false);
                holder = new adsViewHolder(view);
                break;

            case 102:
                view = inflater.inflate(R.layout.row_native_advanced, parent, false);
                holder = new adsViewHolder(view);
                break;

            case 103:
                view = inflater.inflate(R.layout.row_native_advanced, parent, false);
                holder = new adsViewHolder(view);
                break;

            // Video rows get their own layout but the plain newsViewHolder, so newsBindView binds
            // them and shows the play button when the item is a video.
            case 55:
                view = inflater.inflate(R.layout.row_go_video, parent, false);
                holder = new newsViewHolder(view);
                break;

            case 66:
                view = inflater.inflate(R.layout.row_go_video_more, parent, false);
                holder = new MoreVideosViewHolder(view);
                break;

            case 77:
                view = inflater.inflate(R.layout.row_invite_friend_for_you, parent, false);
                holder = new inviteFriendViewHOlder(view);
                break;

            case 88:
                view = inflater.inflate(R.layout.row_go_inapp_ads, parent, false);
                holder = new inappAdsViewHolder(view);
                break;

            case 2020:
                view = inflater.inflate(R.layout.row_warning_block, parent, false);
                holder = new warningBlockViewHolder(view);
                break;

            case 2021:
                view = inflater.inflate(R.layout.row_sections_block, parent, false);
                holder = new sectionsViewHolder(view);
                break;

            // Same "yes" flag as case 1, here choosing between the two for-you weather layouts.
            case 2022:

                String new_for_you_weather = FirebaseValues.getValue(Tools.newForYou(context), context);
                if (new_for_you_weather.equals("yes")) {
                    view = inflater.inflate(R.layout.row_weather_new_foryou, parent, false);
                } else {
                    view = inflater.inflate(R.layout.row_weather_foryou, parent, false);
                }
                holder = new ForyouwatherViewHolder(view);
                break;

            case 2023:
                view = inflater.inflate(R.layout.row_game, parent, false);
                holder = new GameviewHolder(view);
                break;

            case 2024:
                view = inflater.inflate(R.layout.row_league, parent, false);
                holder = new LeagueViewHolder(view);
                break;

            case 2025:
                view = inflater.inflate(R.layout.row_match_list, parent, false);
                holder = new MatchslistViewHolder(view);
                break;

            case 2026:
                view = inflater.inflate(R.layout.row_webview, parent, false);
                holder = new WebviewLayoutHolder(view);
                break;

            case 2027:
                view = inflater.inflate(R.layout.row_videos_list, parent, false);
                holder = new VideoslistViewHolder(view);
                break;

            case 2028:
                view = inflater.inflate(R.layout.row_followed_cities, parent, false);
                holder = new FollowedCitiesViewHolder(view);
                break;

            // Shares VideoslistViewHolder with type 2027 but inflates a different layout, so that
            // holder has to work with either view tree.
            case 2029:
                view = inflater.inflate(R.layout.row_poll_dash, parent, false);
                holder = new VideoslistViewHolder(view);
                break;

            case 2030:
                view = inflater.inflate(R.layout.card_nust, parent, false);
                holder = new NustCardViewHolder(view);
                break;

            case 2031:
                view = inflater.inflate(R.layout.row_blockrooms, parent, false);
                holder = new RoomsViewHolder(view);
                break;

        }

        // A null return, for a type with no case, makes RecyclerView throw when it reads the
        // holder's item view.
        return holder;
    }

    /**
     * Binds a standard news row. newsViewHolder serves several layouts, so most steps sit in their
     * own try and a missing view or missing model field only skips that step. Holders are reused,
     * so most conditions set visibility on both sides and listeners are set again on every bind,
     * each capturing this item. The title lines are outside any try, so every layout bound here
     * needs news_title.
     */
    public void newsBindView(RecyclerView.ViewHolder holder, News news, int position) {

        newsViewHolder newsHolder = (newsViewHolder) holder;

        /** isLive ***************************************************************************************************************************************************************************/

        try {
            if (news.isLive()) {
                // Live badge shown or hidden per item, which also clears what a recycled holder
                // showed.
                newsHolder.text_live.setVisibility(View.VISIBLE);
            } else {
                newsHolder.text_live.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }

        /** Verified source ****************************************************************************************************************************************************************************************/

        try {

            // The source icon is loaded only for verified sources; for others both the icon and
            // the verified mark are hidden.
            if (news.getSource().getIsverified() == 1) {
                newsHolder.sourceicon.setVisibility(View.VISIBLE);
                newsHolder.trusted.setVisibility(View.VISIBLE);
                Glide.with(context).load(news.getSource().getIconsource()).into(newsHolder.sourceicon);
            } else {
                newsHolder.sourceicon.setVisibility(View.GONE);
                newsHolder.trusted.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }

        try {
            // Both the counter block and the like button open the reaction popup rather than
            // liking directly. The tapped row's title position goes into xpos and ypos just before
            // openReactPop copies them, so the popup is placed by this row; those fields are
            // shared by all rows, so the write must come first.
            newsHolder.block_likes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    newsHolder.news_title.getLocationOnScreen(location);
                    // You may need to fix the offset here
                    xpos = location[0];
                    ypos = location[1];
                    openReactPop(news);
                }
            });
            newsHolder.btn_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    newsHolder.news_title.getLocationOnScreen(location);
                    // You may need to fix the offset here
                    xpos = location[0];
                    ypos = location[1];
                    openReactPop(news);
                }
            });
        } catch (Exception ignored) {

        }

        try {
            String type;
            // The header names the user behind the item: type 1 "liked", 2 "shared", any other
            // value "commented", with the name bolded through Html.fromHtml. A tempContent that is
            // not a number throws in parseLong, so the time and the user photo are skipped while
            // the header text is kept.
            if (news.getTypeContent() == 1) {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.liked_this_news);
            } else if (news.getTypeContent() == 2) {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.shared_this_news);
            } else {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.commented_this_news);
            }
            newsHolder.username.setText(Html.fromHtml(type));
            newsHolder.timecontent.setText(TimeUtils.ago(Long.parseLong(news.getTempContent()), context, true));
            news.getUser().putPhoto(context, newsHolder.userPhoto, false);

        } catch (Exception ignored) {

        }

        // Rows other than type 1 start with the image hidden; the image step below shows it again
        // when there is something to display.
        if (news.getViewType() > 1) {
            newsHolder.news_image.setVisibility(View.GONE);
        }

        newsHolder.news_title.setText(news.getTitle());
        newsHolder.news_title.setTypeface(Tools.getFont(context));

        /** Is liked? ****************************************************************************************************************************************************************************/


        try {
            // Neither reaction stored gives the neutral icon; otherwise the one button shows the
            // red like icon if a like is stored, else the red dislike icon. This costs up to three
            // DBS lookups per bind.
            if (!DBS.isNewsLiked(news.getId(), 1) && !DBS.isNewsLiked(news.getId(), 6)) {
                newsNotLiked(newsHolder.btn_like);
            } else {
                newsLiked(newsHolder.btn_like, DBS.isNewsLiked(news.getId(), 1));
            }
        } catch (Exception ignored) {

        }

        /** Has link ? ****************************************************************************************************************************************************************************/


        try {
            if (!news.getUrl().isEmpty()) {
                newsHolder.open_link_zone.setVisibility(View.GONE);
            } else {
                newsHolder.open_link_zone.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }


        try {
            // Both this zone and btnabout open the source's profile screen with the source as the
            // "source" extra.
            newsHolder.open_link_zone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }


        try {
            newsHolder.btnabout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }


        /** Is breaking @@@@@@@@@@@@*******/


        try {

            newsHolder.text_breaking.setTypeface(Tools.getFont(context));

        } catch (Exception ignored) {
        }

        // With no image URL, type 1 shows the breaking background only for breaking items, and
        // other types show a black placeholder only for videos. With a URL the picture loads only
        // when checkSetting(3, context, true) is true and low-use mode is off; Glide skips its
        // disk cache for it and fits it inside the view. A null image string throws and skips the
        // rest of this step, after the breaking label has been set.
        try {
            if (news.isBreaking()) {
                newsHolder.text_breaking.setVisibility(View.VISIBLE);
            } else {
                newsHolder.text_breaking.setVisibility(View.GONE);
            }

            /** is img url empty ****************************************************************************************************************************************************************************/


            if (news.getImage().isEmpty()) {
                if (news.getViewType() == 1) {
                    if (!news.isBreaking()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.bgbreaking);
                    }
                } else if (news.getViewType() == 2) {
                    if (!news.isVideo()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.placeholder_black);
                    }
                } else {
                    if (!news.isVideo()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.placeholder_black);
                    }
                }
            } else {
                if (Setting.checkSetting(3, context, true) && !Tools.isModeLowUseActive(context)) {
                    newsHolder.news_image.setVisibility(View.VISIBLE);
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    requestOptions.fitCenter();
                    Glide.with(context).load(news.getImage()).apply(requestOptions).into(newsHolder.news_image);
                } else {
                    newsHolder.news_image.setVisibility(View.GONE);
                }
            }

        } catch (
                Exception ignored) {
        }

        try {
            // The source label is the domain taken from the article URL.
            newsHolder.news_source_name.setText(Tools.getDomainName(news.getUrl()));
        } catch (Exception ignored) {
        }

        try {
            // getTemps must be a numeric string; TimeUtils.ago turns it into the relative time
            // label.
            newsHolder.text_timeago.setText(TimeUtils.ago(Long.parseLong(news.getTemps()), context, true));
        } catch (Exception ignored) {
        }


        try {
            // The count shown is likes plus dislikes, so 3 likes and 2 dislikes show "5"; a total
            // of zero or less shows the R.string.react word instead.
            int likes = news.getLikes();
            likes += news.getDislikes();
            if (likes > 0) {
                newsHolder.news_likes.setText(String.valueOf(likes));
            } else {
                newsHolder.news_likes.setText(context.getResources().getString(R.string.react));
            }
        } catch (Exception ignored) {
        }


        try {

            String text = "";
            // Zero or negative shows the prompt to comment, exactly one the singular string,
            // anything else the count before the plural word, so 12 gives "12 " followed by
            // R.string.comments.
            if (news.getTtcomments() < 1) {
                text = context.getResources().getString(R.string.commenter);
            } else if (news.getTtcomments() != 1) {
                text = news.getTtcomments() + " " + context.getResources().getString(R.string.comments);
            } else {
                text = context.getResources().getString(R.string.one_comment);
            }

            newsHolder.news_comments.setText(text);
        } catch (Exception ignored) {
        }

        try {
            // A positive share count shows the number, otherwise the share word.
            if (news.getTtpartages() > 0) {
                newsHolder.news_shares.setText(String.valueOf(news.getTtpartages()));
            } else {
                newsHolder.news_shares.setText(context.getResources().getString(R.string.share));
            }
        } catch (Exception ignored) {
        }


        // The badge is shown only when the item has a local place and its name could be set; an
        // exception there hides it.
        if (news.getLocal() != null) {
            try {
                newsHolder.cityName.setText(news.getLocal().getName());
                newsHolder.cityBadgeZone.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
                newsHolder.cityBadgeZone.setVisibility(View.GONE);
            }
        } else {
            newsHolder.cityBadgeZone.setVisibility(View.GONE);
        }

        try {
            if (news.isVideo()) {
                newsHolder.play_btn.setVisibility(View.VISIBLE);
            } else {
                newsHolder.play_btn.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }

        try {
            // A type 6 row with no image gets a faded placeholder at 30% opacity; any other case
            // makes blockimage visible, which only matters in layouts that contain it. The
            // drawable's theme comes from the application context held by the Facebook SDK.
            if (news.getImage().isEmpty() && news.getViewType() == 6) {
                newsHolder.news_image.setVisibility(View.VISIBLE);
                newsHolder.news_image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimagenews, FacebookSdk.getApplicationContext().getTheme()));
                newsHolder.news_image.setAlpha(0.3f);
            } else {
                newsHolder.blockimage.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

        try {
            // Title, play button, time and image open the article; the options button and a long
            // press on image or title open the options dialog. Returning true from onLongClick
            // consumes the press, so no click fires after it.
            newsHolder.news_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.play_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.text_timeago.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.news_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.showpop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showpopmore(news);
                }
            });

            newsHolder.news_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showpopmore(news);
                    return true;
                }
            });

            newsHolder.news_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showpopmore(news);
                    return true;
                }
            });

            // The source name opens the source profile, the same screen open_link_zone and
            // btnabout lead to.
            newsHolder.news_source_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }
                }
            });

            // Comment taps open the article with the comment flag, which adds "iwanttocomment" to
            // the intent.
            newsHolder.block_comments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, true);
                }
            });

            newsHolder.btn_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, true);
                }
            });

            // Both share views go through xshareNews, which also counts and tracks the share.
            newsHolder.block_shares
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            xshareNews(news);
                        }
                    });

            newsHolder.btn_share
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            xshareNews(news);
                        }
                    });
        } catch (Exception ignored) {
        }

    }

    /**
     * Binds a live news row through the same steps as newsBindView, without the live badge step,
     * plus the list of users watching now; a change to one of these two methods usually needs the
     * same change in the other.
     */
    public void newsBindViewLive(RecyclerView.ViewHolder holder, News news, int position) {

        newsLiveViewHolder newsHolder = (newsLiveViewHolder) holder;

        /** Verified source ****************************************************************************************************************************************************************************************/

        try {

            if (news.getSource().getIsverified() == 1) {
                newsHolder.sourceicon.setVisibility(View.VISIBLE);
                newsHolder.trusted.setVisibility(View.VISIBLE);
                Glide.with(context).load(news.getSource().getIconsource()).into(newsHolder.sourceicon);
            } else {
                newsHolder.sourceicon.setVisibility(View.GONE);
                newsHolder.trusted.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }

        try {

            // No watchers hides the block. Exactly one picks the singular text; any other count
            // picks the plural, though zero is already hidden. A null list throws at size() and
            // skips the whole step, leaving the block as the recycled holder had it.
            ArrayList<User> users = news.getWatchingnowusers();
            if (users.size() == 0) {
                newsHolder.block_are_watchingnow.setVisibility(View.GONE);
            } else {
                newsHolder.block_are_watchingnow.setVisibility(View.VISIBLE);
            }

            if (users.size() == 1) {
                newsHolder.textViewHowsTyping
                        .setText(context.getResources().getString(R.string.is_watching_now));
            } else {
                newsHolder.textViewHowsTyping
                        .setText(context.getResources().getString(R.string.are_watching));
            }

            // A new horizontal layout manager and a new UserListAdapter are built on every bind,
            // with 1 and nulls for the other arguments, so the nested list always shows this
            // item's watchers.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            newsHolder.listuserswatchingnow.setLayoutManager(layoutManager);
            UserListAdapter adapter = new UserListAdapter(users, context, null, 1, null, null, null, null,
                    null, null);
            newsHolder.listuserswatchingnow.setAdapter(adapter);

        } catch (Exception ignored) {
        }


        try {
            // Same popup placement as the standard row, measured from this live row's title.
            newsHolder.block_likes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    newsHolder.news_title.getLocationOnScreen(location);
                    // You may need to fix the offset here
                    xpos = location[0];
                    ypos = location[1];
                    openReactPop(news);
                }
            });
            newsHolder.btn_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    newsHolder.news_title.getLocationOnScreen(location);
                    // You may need to fix the offset here
                    xpos = location[0];
                    ypos = location[1];
                    openReactPop(news);
                }
            });
        } catch (Exception ignored) {

        }

        try {
            String type;
            if (news.getTypeContent() == 1) {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.liked_this_news);
            } else if (news.getTypeContent() == 2) {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.shared_this_news);
            } else {
                type = "<b style='color:#212121'>" + news.getUser().getName() + "</b> " + context.getResources().getString(R.string.commented_this_news);
            }
            newsHolder.username.setText(Html.fromHtml(type));
            newsHolder.timecontent.setText(TimeUtils.ago(Long.parseLong(news.getTempContent()), context, true));
            news.getUser().putPhoto(context, newsHolder.userPhoto, false);

        } catch (Exception ignored) {

        }

        if (news.getViewType() > 1) {
            newsHolder.news_image.setVisibility(View.GONE);
        }

        newsHolder.news_title.setText(news.getTitle());
        newsHolder.news_title.setTypeface(Tools.getFont(context));

        /** Is liked? ****************************************************************************************************************************************************************************/


        try {
            // Same three-way icon choice as the standard row.
            if (!DBS.isNewsLiked(news.getId(), 1) && !DBS.isNewsLiked(news.getId(), 6)) {
                newsNotLiked(newsHolder.btn_like);
            } else {
                newsLiked(newsHolder.btn_like, DBS.isNewsLiked(news.getId(), 1));
            }
        } catch (Exception ignored) {

        }

        /** Has link ? ****************************************************************************************************************************************************************************/


        try {
            if (!news.getUrl().isEmpty()) {
                newsHolder.open_link_zone.setVisibility(View.GONE);
            } else {
                newsHolder.open_link_zone.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }


        try {
            newsHolder.open_link_zone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }


        try {
            newsHolder.btnabout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }


        /** Is breaking @@@@@@@@@@@@*******/


        try {

            newsHolder.text_breaking.setTypeface(Tools.getFont(context));

        } catch (Exception ignored) {
        }

        // Same breaking label and image loading rules as the standard row.
        try {
            if (news.isBreaking()) {
                newsHolder.text_breaking.setVisibility(View.VISIBLE);
            } else {
                newsHolder.text_breaking.setVisibility(View.GONE);
            }

            /** is img url empty ****************************************************************************************************************************************************************************/


            if (news.getImage().isEmpty()) {
                if (news.getViewType() == 1) {
                    if (!news.isBreaking()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.bgbreaking);
                    }
                } else if (news.getViewType() == 2) {
                    if (!news.isVideo()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.placeholder_black);
                    }
                } else {
                    if (!news.isVideo()) {
                        newsHolder.news_image.setVisibility(View.GONE);
                    } else {
                        newsHolder.news_image.setVisibility(View.VISIBLE);
                        newsHolder.news_image.setImageResource(R.drawable.placeholder_black);
                    }
                }
            } else {
                if (Setting.checkSetting(3, context, true) && !Tools.isModeLowUseActive(context)) {
                    newsHolder.news_image.setVisibility(View.VISIBLE);
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    requestOptions.fitCenter();
                    Glide.with(context).load(news.getImage()).apply(requestOptions).into(newsHolder.news_image);
                } else {
                    newsHolder.news_image.setVisibility(View.GONE);
                }
            }

        } catch (
                Exception ignored) {
        }

        try {
            newsHolder.news_source_name.setText(Tools.getDomainName(news.getUrl()));
        } catch (Exception ignored) {
        }

        try {
            newsHolder.text_timeago.setText(TimeUtils.ago(Long.parseLong(news.getTemps()), context, true));
        } catch (Exception ignored) {
        }


        // Likes plus dislikes, as in the standard row.
        try {
            int likes = news.getLikes();
            likes += news.getDislikes();
            if (likes > 0) {
                newsHolder.news_likes.setText(String.valueOf(likes));
            } else {
                newsHolder.news_likes.setText(context.getResources().getString(R.string.react));
            }
        } catch (Exception ignored) {
        }


        try {

            String text = "";
            if (news.getTtcomments() < 1) {
                text = context.getResources().getString(R.string.commenter);
            } else if (news.getTtcomments() != 1) {
                text = news.getTtcomments() + " " + context.getResources().getString(R.string.comments);
            } else {
                text = context.getResources().getString(R.string.one_comment);
            }

            newsHolder.news_comments.setText(text);
        } catch (Exception ignored) {
        }

        try {
            if (news.getTtpartages() > 0) {
                newsHolder.news_shares.setText(String.valueOf(news.getTtpartages()));
            } else {
                newsHolder.news_shares.setText(context.getResources().getString(R.string.share));
            }
        } catch (Exception ignored) {
        }


        if (news.getLocal() != null) {
            try {
                newsHolder.cityName.setText(news.getLocal().getName());
                newsHolder.cityBadgeZone.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
                newsHolder.cityBadgeZone.setVisibility(View.GONE);
            }
        } else {
            newsHolder.cityBadgeZone.setVisibility(View.GONE);
        }

        try {
            if (news.isVideo()) {
                newsHolder.play_btn.setVisibility(View.VISIBLE);
            } else {
                newsHolder.play_btn.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }

        try {
            if (news.getImage().isEmpty() && news.getViewType() == 6) {
                newsHolder.news_image.setVisibility(View.VISIBLE);
                newsHolder.news_image.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimagenews, FacebookSdk.getApplicationContext().getTheme()));
                newsHolder.news_image.setAlpha(0.3f);
            } else {
                newsHolder.blockimage.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

        try {
            // Same tap and long-press wiring as the standard row, bound to this live item.
            newsHolder.news_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.play_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.text_timeago.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.news_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, false);
                }
            });

            newsHolder.showpop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showpopmore(news);
                }
            });

            newsHolder.news_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showpopmore(news);
                    return true;
                }
            });

            newsHolder.news_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showpopmore(news);
                    return true;
                }
            });

            newsHolder.news_source_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        Intent i = new Intent(context, SourceProfileActivity.class);
                        i.putExtra("source", news.getSource());
                        context.startActivity(i);

                    } catch (Exception ignored) {
                    }
                }
            });

            newsHolder.block_comments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, true);
                }
            });

            newsHolder.btn_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickToReadNews(news, true);
                }
            });

            newsHolder.block_shares
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            xshareNews(news);
                        }
                    });

            newsHolder.btn_share
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            xshareNews(news);
                        }
                    });
        } catch (Exception ignored) {
        }

    }

    /**
     * Paints the red dislike icon; an exception such as a null button is swallowed.
     */
    public void newsDisLiked(ImageButton likebtn, boolean ui) {

        try {

            likebtn.setImageResource(R.drawable.ic_dislike_news_red);

        } catch (Exception ignored) {
        }
    }

    /**
     * One button stands for both reactions: true gives the red like icon, false the red dislike
     * icon.
     */
    public void newsLiked(ImageButton likebtn, boolean like) {

        try {

            likebtn.setImageResource(like ? R.drawable.ic_like_news_red : R.drawable.ic_dislike_news_red);

        } catch (Exception ignored) {
        }
    }

    /**
     * Neutral dislike icon; LikeNews calls it on the like button when it clears a stored dislike.
     */
    public void newsNotDisLiked(ImageButton likebtn) {

        try {

            likebtn.setImageResource(R.drawable.ic_sdislike);

        } catch (Exception ignored) {
        }
    }

    /**
     * Neutral like icon, used when no reaction is stored.
     */
    public void newsNotLiked(ImageButton likebtn) {

        try {

            likebtn.setImageResource(R.drawable.ic_slike);

        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the post's link in WebPageLoader, passing the URL as the "url" extra.
     */
    public void openLink(UserContent content) {

        try {

            Intent i = new Intent(context, WebPageLoader.class);
            i.putExtra("url", content.getLinkUrl());
            context.startActivity(i);

        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the popup this adapter and the shared list so it can update rows itself. xpos and ypos
     * must be set first, as the bind listeners do; otherwise the popup gets the last tap's point,
     * or 0,0 before any tap. The isFinishing check avoids showing a dialog on an activity that is
     * closing.
     */
    public void openReactPop(News news) {

        popReactions pop = new popReactions();
        pop.news = news;
        pop.adaper = getAdapter();

        pop.xpos = xpos;
        pop.ypos = ypos;
        pop.mDataset = mDataset;

        if (!((Activity) context).isFinishing()) {
            pop.show(((Activity) context).getFragmentManager(), "");
        }
    }

    /**
     * Fills a Google native ad view inflated by putUnifiedNativeAd; the layout must hold the
     * contentad_*, ic_more and contentad_image views looked up here. The headline, icon and
     * call-to-action views are registered with the ad view before setNativeAd runs at the end, so
     * the SDK knows which views belong to the ad.
     */
    public void populateUnifiedNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView, int position) {

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        // The headline is guaranteed to be in every UnifiedNativeAd.

        try {
            ((TextView) adView.getHeadlineView()).setTypeface(Tools.getFont(context));
        } catch (Exception ignored) {
        }

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getAdvertiser();

        // A non-empty body that already contains the headline replaces it; a different body is
        // appended after " : "; an empty or null body leaves the headline alone. Example: headline
        // "Shoes" with body "New Shoes sale" shows "New Shoes sale", with body "Free delivery"
        // shows "Shoes : Free delivery".
        try {
            if (!nativeAd.getBody().isEmpty()) {
                if (nativeAd.getBody().contains(nativeAd.getHeadline())) {
                    headline = nativeAd.getBody();
                } else {
                    headline = nativeAd.getHeadline() + " : " + nativeAd.getBody();
                }
            }
        } catch (Exception e) {
        }

        // The second line shows the advertiser, or the headline when the advertiser is empty or
        // null.
        try {

            if (!nativeAd.getAdvertiser().isEmpty()) {
                body = nativeAd.getAdvertiser();
            } else {
                body = nativeAd.getHeadline();
            }

        } catch (Exception e) {

            body = nativeAd.getHeadline();
        }

        try {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception ignored) {
        }

        TextView adadvertiser = adView.findViewById(R.id.contentad_advertiser);
        TextView adcap = ((TextView) adView.getHeadlineView());
        adcap.setText(headline);
        adadvertiser.setText(body);
        final ImageButton showpop = (ImageButton) adView.findViewById(R.id.ic_more);
        com.google.android.gms.ads.nativead.MediaView adimage = adView.findViewById(R.id.contentad_image);
        // The media view is registered only when checkSetting(3, context, true) is true and
        // low-use mode is off; otherwise it is hidden and the ad shows no media.
        if (Setting.checkSetting(3, context, true)

                && !Tools.isModeLowUseActive(context)) {
            adView.setMediaView(adimage);
        } else {
            adimage.setVisibility(View.GONE);
        }
        nativeAd.getIcon();

        // The SDK puts its own ImageView into the MediaView, so this listener sets bounds
        // adjustment and center crop on each image child as it is added.
        adimage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // The more button opens alertAds for this ad.
        showpop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertAds dialog = new alertAds();
                dialog.ad = nativeAd;
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
        });


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * An AdView can have only one parent. Clearing this container first lets a rebind reuse it,
     * but if the same AdView still sits in another container, addView throws
     * IllegalStateException, which is swallowed and leaves this slot empty.
     */
    public void putBanner(AdView adview, adsViewHolder holder, int position) {

        try {
            holder.fl_adplaceholder.removeAllViews();
        } catch (Exception e) {
        }

        try {
            holder.fl_adplaceholder.addView(adview);
        } catch (Exception e) {
        }
    }

    /**
     * Records the ad under its position, replacing any earlier entry, then inflates a new layout
     * on every bind, fills it, and swaps it into the holder's placeholder. Inflating with a null
     * root drops the layout root's own layout parameters. The root must be a NativeAdLayout, and
     * that cast is outside any try.
     */
    public void putUnifiedFbNativeAd(Context context, NativeAd ad, RecyclerView.ViewHolder holder, int position) {

        try {
            banners.remove(position);
        } catch (Exception ignored) {
        }
        try {
            banners.put(position, ad);
        } catch (Exception ignored) {
        }

        int unifiedNativeLayout = R.layout.fb_row_unified_native_ads;
        NativeAdLayout layoutads = (NativeAdLayout) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(unifiedNativeLayout, null);

        try {

            populateFbNativeAd(context, ad, layoutads);
            ((adsViewHolder) holder).fl_adplaceholder.removeAllViews();
            ((adsViewHolder) holder).fl_adplaceholder.addView(layoutads);

        } catch (Exception e) {
        }
    }

    public void putUnifiedNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd
            , RecyclerView.ViewHolder holder, int position, int viewType) {

        try {
            banners.remove(position);
        } catch (Exception ignored) {
        }
        try {
            banners.put(position, nativeAd);
        } catch (Exception ignored) {
        }

        com.google.android.gms.ads.nativead.NativeAdView adView;
        // Type 103 always uses the sport layout. Otherwise a value of "1" or "2" under
        // "ads_style_limit" wins; failing that "ads_style" "1", "2" or "3" picks a style; any
        // other value, or an exception while reading, keeps row_go_regular_ads. Example:
        // "ads_style_limit" "0" with "ads_style" "2" gives row_go_regular_ads_style_2. Values are
        // read on every bind, and the root must be a NativeAdView because the inflate result is
        // cast.
        if (viewType == 103) {
            int unifiedNativeAdLayout = R.layout.row_go_sport_ads;
            adView = (com.google.android.gms.ads.nativead.NativeAdView) ((LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(unifiedNativeAdLayout, null);
        } else {
            int unifiedNativeAdLayout = R.layout.row_go_regular_ads;
            try {
                if (FirebaseValues.getValue("ads_style_limit", context).equals("1")) {
                    unifiedNativeAdLayout = R.layout.row_go_regular_ads_style_limit_1;
                } else if (FirebaseValues.getValue("ads_style_limit", context).equals("2")) {
                    unifiedNativeAdLayout = R.layout.row_go_regular_ads_style_limit_2;
                } else {
                    try {
                        if (FirebaseValues.getValue("ads_style", context).equals("1")) {
                            unifiedNativeAdLayout = R.layout.row_go_regular_ads_style_1;
                        } else if (FirebaseValues.getValue("ads_style", context).equals("2")) {
                            unifiedNativeAdLayout = R.layout.row_go_regular_ads_style_2;
                        } else if (FirebaseValues.getValue("ads_style", context).equals("3") || FirebaseValues.getValue("ads_style", context).equals("3")) {
                            unifiedNativeAdLayout = R.layout.row_go_regular_ads_style_3;
                        } else {
                            unifiedNativeAdLayout = R.layout.row_go_regular_ads;
                        }
                    } catch (Exception e) {
                        unifiedNativeAdLayout = R.layout.row_go_regular_ads;
                    }
                }
            } catch (Exception e) {
            }

            adView = (com.google.android.gms.ads.nativead.NativeAdView) ((LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(unifiedNativeAdLayout, null);

        }


        // Populating comes before the placeholder is cleared, so if populateUnifiedNativeAdView
        // throws, the slot keeps its previous ad view instead of going blank.
        try {
            populateUnifiedNativeAdView(nativeAd, adView, position);
            ((adsViewHolder) holder).fl_adplaceholder.removeAllViews();
            ((adsViewHolder) holder).fl_adplaceholder.addView(adView);
        } catch (Exception ignored) {
        }

    }

    /**
     * Lowers the label and the model by one each. When the model count reaches 0 the label is
     * blanked rather than showing "0", and adddislike later reads that blank as 0. Example: label
     * "1" with model 1 gives model 0 and an empty label; label "3" with model 3 gives "2". The
     * blanking follows the model, not the label, so the two can disagree if they started out
     * different.
     */
    public void removedislike(News news, TextView likestext) {

        if (likestext.getText().toString().isEmpty()) {
            likestext.setText("0");
        }
        int nb = Integer.parseInt(likestext.getText().toString());
        nb--;
        likestext.setText("" + nb);
        news.setDislikes(news.getDislikes() - 1);

        if (news.getDislikes() == 0) {
            likestext.setText("");
        }
    }

    /**
     * Same steps as removedislike for likes: label and model drop by one, and the label goes blank
     * once the model's like count reaches 0, so "1" with one like ends as "".
     */
    public void removelikeUi(News news, TextView likestext) {

        if (likestext.getText().toString().isEmpty()) {
            likestext.setText("0");
        }
        int nb = Integer.parseInt(likestext.getText().toString());
        nb--;
        likestext.setText("" + nb);
        news.setLikes(news.getLikes() - 1);

        if (news.getLikes() == 0) {
            likestext.setText("");
        }
    }

    /**
     * Removes the item from the shared list and animates only that row out; an index outside the
     * list is swallowed. The banners map is keyed by position and is left as it is.
     */
    public void removerow(int position) {
        try {
            mDataset.remove(position);
            notifyItemRemoved(position);
        } catch (Exception ignored) {
        }
    }

    /**
     * Screen coordinates of the last tapped row's title, written by the like listeners in both
     * bind methods and copied by openReactPop; one pair serves all rows.
     */
    private int xpos = 0;
    private int ypos = 0;
    /**
     * The options dialog last opened by showpopmore; it is dismissed before a new one opens, so a
     * second request replaces the first.
     */
    public alertContent dialog;

    /**
     * Calls DAOG2 directly on the calling thread, unlike following, which uses an AsyncTask. On
     * success the send button is hidden and a toast confirms; if either DAOG2 call throws, the
     * button stays and nothing is shown.
     */
    public void sendrequestfriends(final Context context, User user, userFriendsViewHolder holder) {
        try {
            DAOG2.sendrequestfriendship(context, user, 0);
            DAOG2.sendnotification(context, user);
            holder.btn_send_friend.setVisibility(View.GONE);
            Tools.toast(context, context.getResources().getString(R.string.request_has_been_sent), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {

        }
    }

    /**
     * Margins are in pixels, as setMargins takes them; views whose layout params carry no margins
     * are left alone, and requestLayout makes the change show.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        try {
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                p.setMargins(l, t, r, b);
                v.requestLayout();
            }
        } catch (Exception e) {
        }
    }

    /**
     * On the first call dialog is null, so dismiss throws and the catch moves on. The new
     * alertContent gets the item, this adapter, the screen code fromactivity and the shared list,
     * so it can change rows itself; it is not shown while the activity is finishing.
     */
    public void showpopmore(News news) {

        try {
            dialog.dismiss();
            dialog = null;
        } catch (Exception ignored) {
        }

        try {
            dialog = new alertContent();
            dialog.news = news;
            dialog.adaper = getAdapter();
            dialog.fromactivity = fromactivity;
            dialog.mDataset = mDataset;
            if (!((Activity) context).isFinishing()) {
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates DBS and calls DAOG2.followuser with 0, where the follow tasks pass 1, all on the
     * calling thread with no result check or try; an exception reaches the caller before the
     * buttons swap and the toast.
     */
    public void unfollow(User user, userFollowingViewHolder holder) {
        DBS.unfollowUser(user);
        DAOG2.followuser(user, 0, context);
        holder.btn_unfollow.setVisibility(View.GONE);
        holder.btn_follow.setVisibility(View.VISIBLE);
        Tools.toast(context,
                String.format("%s %s", user.getName(),
                        context.getString(R.string.unfollowedsuccesfully)),
                Toast.LENGTH_SHORT);
    }

    /**
     * Pops ******************************************************************************************************************************************************************************
     */

    public void userPostThreeDots(News news) {
        // me is true only when the signed-in user has a non-empty email equal to the post author's
        // email; a null anywhere along the way leaves it false. The dialog is initialised with
        // that flag, the item, its post, the shared list and this adapter, and shown unless the
        // activity is finishing; the cast to Activity is outside any try.
        Boolean me = false;
        try {
            User user = User.getUser(context, false);
            if (!user.getEmail().isEmpty() && user.getEmail().equals(news.getContent().getUser().getEmail())) {
                me = true;
            }
        } catch (Exception ignored) {
        }
        ThreeDots_Post dialog = new ThreeDots_Post();
        dialog.init(me, news, news.getContent(), mDataset, getAdapter(), true);
        if (!((Activity) context).isFinishing()) {
            dialog.show(((Activity) context).getFragmentManager(), "");
        }
    }

    /**
     * Returns this adapter; likePost and the dialogs reach it through this method to refresh or
     * edit rows.
     */
    public NewsAdapter getAdapter(){
        return this;
    }

    /**
     * Builds the message from the title, the more-details string and the sharing link, so title T
     * and link L give "T , " + more_details + " : L ". That string is built before the try, so an
     * exception from sharingLink reaches the caller. DAOG2.partageNews and TrackNews with 7 run as
     * soon as the chooser has been started, not when the user finishes sharing, and are skipped if
     * starting it throws.
     */
    public void xshareNews(News news) {

        try {
            Tools.trackclicknews(context, news);
        } catch (Exception ignored) {
        }

        String titlenews = news.getTitle() + " , " + context.getString(R.string.more_details) + " : " + news.sharingLink(context) + " ";

        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, titlenews);
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_news)));

            DAOG2.partageNews(news.getId(), context);
            News.TrackNews(context, news, 7);

        } catch (Exception ignored) {
        }
    }

    /**
     * The sharing link with a trailing space serves as both subject and text; DAOG2.partagePost
     * counts the share once the chooser has started, and nothing is counted if starting it throws.
     */
    public void xsharePost(UserContent content) {

        String link = content.sharingLink() + " ";

        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, link);
            share.putExtra(Intent.EXTRA_TEXT, link);
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_post)));

            DAOG2.partagePost(content.getId(), context);

        } catch (Exception ignored) {
        }
    }

    /**
     * Passed to alertContent by showpopmore, so the dialog gets the code of the screen hosting the
     * list; set by the constructor.
     */
    public int fromactivity = 0;
    /**
     * When 1, getPostTextLength returns 180 without measuring.
     */
    public int fromswipeACtivity = 0;
    public boolean activenotive = true;
    public ArrayList<Topic> listsections;
    public boolean secondAdsDone;

    /**
     * Users ******************************************************************************************************************************************************************************
     */

    public void followuser(final Context context, User user, contentViewHolder viewHolder) {
        // Runs on AsyncTask's thread pool rather than its default serial executor, so follows
        // started from several rows do not wait for each other.
        new followusertask(context, user, viewHolder)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner, non-static AsyncTask keeps the adapter and context reachable until it ends; the
     * annotation only silences the lint warning about that. This task only shows a toast and
     * changes no buttons.
     */
    @SuppressLint("StaticFieldLeak")
    private class followusertask extends AsyncTask<String, Integer, String> {

        private Context context;
        private User user;
        private contentViewHolder viewHolder;
        /**
         * Starting at -1 means that an exception from DAOG2.followuser, which leaves result
         * untouched, ends up shown as the connection error.
         */
        private int result = -1;

        followusertask(final Context context, User user, contentViewHolder viewHolder) {
            this.context = context;
            this.user = user;
            this.viewHolder = viewHolder;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {

            try {
                // result belongs to this task. It is written on the background thread and read in
                // onPostExecute, where 1 means the follow limit was reached and -1 that the call failed.
                result = DAOG2.followuser(user, 1, context);
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            String text = "";

            // 1 shows the limit and -1 the error; any other value is success and the follow is
            // saved locally.
            if (result == 1) {
                text = context.getResources().getString(R.string.you_have_reached_the_limit_following);
            } else if (result == -1) {
                text = context.getResources().getString(R.string.connection_error);
            } else {
                // Only on success is the follow written to DBS and the engagement recorded with
                // 10; the toast then reads the user's name followed by the followedsuccesfully
                // string.
                DBS.followuser(user);
                Comment.trackengagement(context, user, 10);
                text = String.format("%s %s", user.getName(), context.getResources().getString(R.string.followedsuccesfully));
            }

            // One toast is shown for each of the three outcomes.
            Tools.toast(context, text, Toast.LENGTH_SHORT);
        }
    }

    public void followtoo(final Context context, User user, userFollowingViewHolder viewHolder) {
        // Same follow call, executor and result codes as followuser, for rows of a following list
        // whose buttons are swapped on success.
        new followtoousertask(context, user, viewHolder)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class followtoousertask extends AsyncTask<String, Integer, String> {

        private Context context;
        private User user;
        private userFollowingViewHolder viewHolder;
        /**
         * As in followusertask, -1 stays when the call throws and is shown as the connection
         * error.
         */
        private int result = -1;

        followtoousertask(final Context context, User user, userFollowingViewHolder viewHolder) {
            this.context = context;
            this.user = user;
            this.viewHolder = viewHolder;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {

            try {
                result = DAOG2.followuser(user, 1, context);
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            String text = "";

            if (result == 1) {
                text = context.getResources().getString(R.string.you_have_reached_the_limit_following);
            } else if (result == -1) {
                text = context.getResources().getString(R.string.connection_error);
            } else {
                DBS.followuser(user);
                Comment.trackengagement(context, user, 10);
                // The buttons are swapped only after the background call returns; if the holder
                // was recycled for another user in the meantime, the swap lands on the row it now
                // shows.
                viewHolder.btn_unfollow.setVisibility(View.VISIBLE);
                viewHolder.btn_follow.setVisibility(View.GONE);
                text = String.format("%s %s", user.getName(), context.getResources().getString(R.string.followedsuccesfully));
            }

            Tools.toast(context, text, Toast.LENGTH_SHORT);
        }
    }
}
