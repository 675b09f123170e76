/*
 * Shows one news source's profile from the Source passed in the "source" intent extra. onCreate
 * binds the views and fills the header through updateUiFollowSource and initdata. It then sets up
 * the tab pager, and setupViewPager must run before showViewPager because the second feeds the
 * adapter the first creates. When the passed source reports zero followers, loadSourceTask
 * refetches it off the UI thread, replaces the shared source field, and reruns initdata. The
 * header colour comes from the stored bgcolor, or else is extracted from the icon with Palette and
 * passed to DAOG2.saveSourceData.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.hmo.bns.adapters.SourceViewPagerAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.TabsNavigation;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class SourceProfileActivity extends TranslucentAppCompactActivity {

    /**
     * Hex colour string built from the Palette result in getSourceColor, kept alongside the value
     * passed to DAOG2.saveSourceData.
     */
    private String bgccolor;

    private View viewSourceLogoSmall, visit_source;
    private ImageView imageViewCheckMark;
    private ImageView imageViewSourceLogoSmall, imageViewSourceLogo;
    private Button btn_follow_source;
    private View layoutSourceDesc;
    private View layoutBgSource;
    private TextView textViewSourceNameSmall;
    private TextView textViewSourceName;
    private TextView textViewSourceViewsNumber;
    private TextView textViewSourcePostsNumber;
    private TextView textViewSourceFollowersNumber;
    private TextView textViewSourceDesc;
    private AppBarLayout appBarLayoutSource;
    private Toolbar toolbarSourceProfile;
    private TabLayout tabsSource;
    private ViewPager2 viewPager2;

    private SourceViewPagerAdapter sourceTopicsAdapter;
    private Toolbar toolbar;
    private Source source;
    /**
     * Tabs shown in the pager, filled once by showViewPager; the mediator reads titles from it by
     * position, so it must line up with the adapter's topics.
     */
    ArrayList<TabsNavigation> tabList = new ArrayList<>();


    public Activity getActivity() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_profile);

        Intent intent = getIntent();

        try {
            // A missing or non-Source extra leaves source null; later blocks catch the resulting
            // exceptions, so the screen still opens with its views left unset.
            source = (Source) intent.getSerializableExtra("source");
        } catch (Exception e) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarSourceProfile);
        appBarLayoutSource = (AppBarLayout) findViewById(R.id.appBarLayoutSource);
        tabsSource = (TabLayout) findViewById(R.id.tabs);
        viewSourceLogoSmall = findViewById(R.id.viewSourceLogoSmall);
        imageViewSourceLogoSmall = (ImageView) findViewById(R.id.imageViewSourceLogoSmall);
        imageViewSourceLogo = (ImageView) findViewById(R.id.imageViewSourceLogo);
        textViewSourceNameSmall = (TextView) findViewById(R.id.textViewSourceNameSmall);
        textViewSourceName = (TextView) findViewById(R.id.textViewSourceName);
        textViewSourceViewsNumber = (TextView) findViewById(R.id.textViewSourceViewsNumber);
        textViewSourcePostsNumber = (TextView) findViewById(R.id.textViewSourcePostsNumber);
        textViewSourceFollowersNumber = (TextView) findViewById(R.id.textViewSourceFollowersNumber);
        textViewSourceDesc = (TextView) findViewById(R.id.textViewSourceDesc);
        layoutBgSource = findViewById(R.id.layoutBg);
        layoutSourceDesc = findViewById(R.id.layoutSourceDesc);
        imageViewCheckMark=(ImageView) findViewById(R.id.imageViewCheckMark);

        btn_follow_source= (Button) findViewById(R.id.btn_follow_source);
        visit_source = findViewById(R.id.visit_source);

        toolbarSourceProfile = (Toolbar) findViewById(R.id.toolbarSourceProfile);
        viewPager2 = (ViewPager2) findViewById(R.id.viewPagerSource);

        appBarLayoutSource.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The app bar is fully collapsed when the offset's magnitude equals the total
                // scroll range; for example, with a range of 300, an offset of -300 gives 0 and
                // shows the small logo and name in the toolbar, while -120 hides them.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    // collapsed toolbar
                    ViewUtils.show(viewSourceLogoSmall, textViewSourceNameSmall);
                } else {
                    // expanded toolbar
                    ViewUtils.hide(viewSourceLogoSmall, textViewSourceNameSmall);
                }
            }
        });
        // Draws the button before initdata; initdata then writes the follower count again with its
        // own clamping.
        updateUiFollowSource();
        initdata();
        try{
            // A zero follower count is taken as a sign the passed source holds incomplete data, so
            // it is refetched; a null source throws here and is ignored.
            if(source.getFollowers()==0){
                new loadSourceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){
        }



        toolbarSourceProfile.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_follow_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followorInfollowSource();

            }
        });


        visit_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.openLink(getActivity(),"http://"+source.getUrl(),0);
            }
        });


        setupViewPager();
        showViewPager();

    }


    /**
     * Toggles the follow state. A followed source is passed to insertSource with false, an
     * unfollowed one with true; its follower count moves by one, and the button and count are
     * then redrawn.
     */
    private void followorInfollowSource() {
        try {
            // insertSource is passed false when the source is already followed and true otherwise.
            if(source.isSourceFollowed(getActivity(),true)){
                Source.insertSource(getActivity(), source,false);}else{
                Source.insertSource(getActivity(), source,true);
            }
            // The follow state is read again after insertSource, so the count rises by one when
            // the source is now followed and falls by one when it is not.
            source.setFollowers(source.getFollowers() + (source.isSourceFollowed(getActivity(),true) ? 1 : -1));

            updateUiFollowSource();

        } catch (Exception e) {
        }

    }

    /**
     * Styles the button by the follow state and shows the source's follower count, in the same
     * compact form as initdata.
     */
    private void updateUiFollowSource() {
        try {
            if(source.isSourceFollowed(getActivity(),true)){
                btn_follow_source.setTextColor(Color.parseColor("#212121"));
                btn_follow_source.setText(getResources().getString(R.string.unfollow));
                btn_follow_source.setBackgroundResource(R.drawable.btn_raduis_follow_source_full);
                btn_follow_source.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_unfollow_source, 0, 0, 0);
                textViewSourceFollowersNumber.setText(Tools.prettyCount(source.getFollowers()));
            }else {
                btn_follow_source.setTextColor(Color.parseColor("#ffffff"));
                btn_follow_source.setText(getResources().getString(R.string.follow));
                btn_follow_source.setBackgroundResource(R.drawable.btn_raduis_follow_source);
                btn_follow_source.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_source, 0, 0, 0);
                int v=source.getFollowers();
                // A count driven below zero by the decrement above is shown as 0 rather than
                // negative.
                if(v<0){
                    v=0;
                }
                textViewSourceFollowersNumber.setText(Tools.prettyCount(v));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Fills the header from the current source, and is run again after loadSourceTask replaces it.
     * Each field sits in its own try, so one missing value does not stop the rest.
     */
    private void initdata() {


        try {
            // The check mark is only made visible here, never hidden, so a rerun after a refetch
            // cannot clear it.
            if (source.getIsverified()==1) {
                imageViewCheckMark.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        try {
            textViewSourceName.setText(source.getName());

            textViewSourceNameSmall.setText(source.getName());


        } catch (Exception e) {
        }

        try {

            textViewSourceViewsNumber.setText(Tools.prettyCount(source.getViews()));


        } catch (Exception e) {
        }

        try {

            textViewSourcePostsNumber.setText(Tools.prettyCount(source.getTotalnews()));


        } catch (Exception e) {
        }



        try {


            // An empty description hides the whole block; a null one throws, is caught, and leaves
            // the block as laid out.
            if (!source.getDescription().isEmpty()) {

                textViewSourceDesc.setText(source.getDescription());

            } else {
                layoutSourceDesc.setVisibility(View.GONE);
            }




        } catch (Exception e) {
        }




        try {


            // Negative counts are shown as "0" without going through prettyCount.
            if(source.getFollowers()<0){
                textViewSourceFollowersNumber.setText("0");}else{
                textViewSourceFollowersNumber.setText(Tools.prettyCount(source.getFollowers()));
            }



        } catch (Exception e) {
        }

        String icon;

        try {
            // If source is null, this falls back to an empty string so both Glide calls below
            // still run.
            icon = source.getIconsource();
        } catch (Exception e) {
            icon = "";
        }


        try {
            Glide
                    .with(this).load(icon).centerCrop().circleCrop()
                    .into(imageViewSourceLogo);
        } catch (Exception e) {
        }

        try {
            Glide
                    .with(this).load(icon).centerCrop().circleCrop()
                    .into(imageViewSourceLogoSmall);
        } catch (Exception e) {
        }



        // An empty stored colour, or a null one (which throws on isEmpty and lands in the catch),
        // sends the colour to be extracted from the icon instead.
        try {
            if (source.getBgcolor().isEmpty()) {
                getSourceColor(icon);
            } else {
                setSourceColor();
            }
        } catch (Exception e) {
            getSourceColor(icon);
        }


    }

    /**
     * Applies the stored bgcolor to the background, toolbar and status bar. Color.parseColor
     * throws on a string it cannot parse, and the catch then skips every step after the failing
     * one.
     */
    private void setSourceColor() {

        try {
            layoutBgSource.setBackgroundColor(Color.parseColor(source.getBgcolor()));
            toolbar.setBackgroundColor(Color.parseColor(source.getBgcolor()));

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(source.getBgcolor()));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } catch (Exception e) {
        }
    }

    /**
     * Loads the icon as a bitmap and derives a colour from it with Palette, which runs
     * asynchronously, so the colours are applied in its callback and not when this method returns.
     */
    private void getSourceColor(String imageurl) {

        try {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(imageurl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Palette.from(resource)
                                    .generate(palette -> {
                                        // Falls back to colorPrimary; if palette is null, this
                                        // default is applied but nothing is saved.
                                        int defaultvalue = ContextCompat.getColor(SourceProfileActivity.this, R.color.colorPrimary);
                                        int color = defaultvalue;
                                        if (palette != null) {
                                            Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                                            Palette.Swatch lightSwatch = palette.getLightVibrantSwatch();
                                            // Preference order: dominant swatch, then light
                                            // vibrant swatch, then the vibrant colour with the
                                            // default as its fallback.
                                            if (dominantSwatch != null) {
                                                color = dominantSwatch.getRgb();

                                            } else {
                                                if (lightSwatch != null) {
                                                    color = lightSwatch.getRgb();
                                                } else {
                                                    color = palette.getVibrantColor(defaultvalue);
                                                }
                                            }
                                            // toHexString gives ARGB with the alpha byte first, so
                                            // substring(2) drops it; for example, 0xFF3366CC
                                            // becomes "ff3366cc", then "#3366cc".
                                            bgccolor = "#" + Integer.toHexString(color).substring(2);
                                            DAOG2.saveSourceData(source.getId(), bgccolor);
                                        }

                                        layoutBgSource.setBackgroundColor(color);
                                        toolbar.setBackgroundColor(color);

                                        Window window = getWindow();
                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        window.setStatusBarColor(color);
                                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                                    });

                        }

                        // No placeholder is used and the bitmap is only read inside
                        // onResourceReady, so nothing needs releasing here.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    private void setupViewPager() {

        try {
            // The adapter is created with the source but no topics; showViewPager supplies those
            // later through setTopics.
            sourceTopicsAdapter = new SourceViewPagerAdapter(this, source);
            viewPager2.setAdapter(sourceTopicsAdapter);
            


            try {
                /** disable item prefetch and view caching in the pager's inner RecyclerView */
                //noinspection ConstantConditions
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) viewPager2.getChildAt(0)).getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.setItemPrefetchEnabled(false);
                }

                RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
                if (recyclerView != null) {
                    recyclerView.setItemViewCacheSize(0);
                }
            } catch (Exception ignored) {
            }



            try {
                /** disable item prefetch and view caching in the pager's inner RecyclerView */
                //noinspection ConstantConditions
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) viewPager2.getChildAt(0)).getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.setItemPrefetchEnabled(false);
                }

                RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
                if (recyclerView != null) {
                    recyclerView.setItemViewCacheSize(0);
                }
            } catch (Exception ignored) {
            }


            tabsSource.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab taps jump straight to the page without a smooth scroll, and reselecting
                    // a tab jumps to it again.
                    viewPager2.setCurrentItem(tab.getPosition(), false);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    viewPager2.setCurrentItem(tab.getPosition(), false);
                }
            });


        } catch (Exception e) {
        }


    }
    /**
     * Copies the stored navigation tabs minus the MORE entry into tabList, hands them to the
     * adapter, and attaches the mediator that titles each tab from tabList. If loading the tabs
     * fails, tabList stays empty and the pager shows no pages.
     */
    private void showViewPager() {


        ArrayList<TabsNavigation> tabiDB = new ArrayList<>();
        try {
            tabiDB.addAll(TabsNavigation.getTabs(getActivity()));
            for(TabsNavigation item:tabiDB){
                if(item.getId()!=TabsNavigation.MORE) {
                    tabList.add(item);
                }
            }
        } catch (Exception e) {

        }

        try {
            sourceTopicsAdapter.setTopics(tabList);

            // attach must follow setTopics so the mediator builds one tab for each topic the
            // adapter now holds.
            new TabLayoutMediator(tabsSource, viewPager2, (tab, position) -> tab.setText(tabList.get(position).getTitle())).attach();

        } catch (Exception e) {

        }


    }

    /* Reload the source details in background*/
    private class loadSourceTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        @Override
        protected String doInBackground(String... strings) {
            try{
                // Runs off the UI thread and replaces the activity's source field; if the fetch
                // throws, the old source is kept.
                source = DAOG2.getSourceData(source.getId());

            }catch (Exception e){
            }
            return null;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the views can be refreshed from the new source; the follow
            // button is not redrawn here.
            initdata();

        }

    }




}
