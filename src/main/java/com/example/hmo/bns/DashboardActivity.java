/*
 * Shows a horizontal strip of tabs above a news feed for the active tab, with the feed fetched in
 * pages on background tasks. loadTabs rebuilds the strip and marks the tab that matches currentTab
 * and currentIsTopic as active, while tabClick sets those two fields and reloads. loadNews starts
 * a loadingNewsTask: a first load bumps generation and clears the feed, and a later page, asked
 * for by the scroll listener, passes a copy of the items already shown so the data layer can
 * continue after them. A task's result reaches the views only if no newer first load has started
 * in the meantime.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.TabsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.TabsNavigation;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.adsManager;
import com.example.hmo.bns.tools.myStaggeredGridLayoutManager;

import java.util.ArrayList;

/**
 * The edition's news: a strip of tabs (TabsNavigation, hidden ones left out) over the feed of
 * the active tab, paged on scroll. Its top bar opens search, the user's profile, rooms, messages
 * and settings.
 */
@SuppressWarnings("deprecation")
public class DashboardActivity extends LoginAppCompatActivity {

    /**
     * Backs tabsAdapter; loadTabs clears and refills it.
     */
    private final ArrayList<TabsNavigation> tabs = new ArrayList<>();
    private TabsAdapter tabsAdapter;
    /**
     * Backs newsAdapter. A first load empties it, and each accepted result is appended to it.
     */
    private final ArrayList<News> newsList = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private RecyclerView newslistRecyclerView;
    private View error_block;
    private TextView error_first_text, error_description_text;
    private AppCompatImageView ic_error;
    private ProgressBar loading;
    private final adsManager adsManager = new adsManager();
    /** The active tab: a topic id when currentIsTopic, else a TabsNavigation id. */
    private int currentTab = TabsNavigation.MAIN;
    /**
     * Chooses the data call that loads the feed and, together with currentTab, which tab is marked
     * active.
     */
    private boolean currentIsTopic = false;
    /**
     * Set in a task's onPreExecute and cleared in an accepted onPostExecute. While it is set, the
     * scroll listener asks for no page.
     */
    private boolean taskCurrentlyLoading = false;
    /** Bumped on every first load, so a page of a tab left meanwhile is dropped. */
    private int generation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        RecyclerView tabsRecyclerView = findViewById(R.id.tabsRecyclerView);
        newslistRecyclerView = findViewById(R.id.newsListRecyclerView);
        error_block = findViewById(R.id.error_block);
        error_first_text = findViewById(R.id.error_first_text);
        error_description_text = findViewById(R.id.error_description_text);
        ic_error = findViewById(R.id.ic_error);
        loading = findViewById(R.id.loading);

        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tabsAdapter = new TabsAdapter(tabs, this);
        tabsRecyclerView.setAdapter(tabsAdapter);
        // loadTabs notifies tabsAdapter, so it has to run after the adapter is created.
        loadTabs();

        myStaggeredGridLayoutManager layoutManager = new myStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        newslistRecyclerView.setLayoutManager(layoutManager);
        // The followed topics are read once here, and the adapter receives its own copy of the
        // list.
        newsAdapter = new NewsAdapter(this, newsList, false, 0, 0, new ArrayList<>(Topic.getFollowedTopics(this, true, 0)));
        newslistRecyclerView.setAdapter(newsAdapter);
        newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager, 7) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A page is asked for only when no task is running and the feed already holds
                // items, because a later page continues from the items shown.
                if (!taskCurrentlyLoading && !newsList.isEmpty()) {
                    loadNews(false);
                }
            }
        });

        // Try again reloads the active tab from its first page.
        findViewById(R.id.tryagain_btn).setOnClickListener(v -> loadNews(true));
        findViewById(R.id.btn_search).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
        findViewById(R.id.btn_profile).setOnClickListener(v -> openMyProfile());
        findViewById(R.id.btn_rooms).setOnClickListener(v -> startActivity(new Intent(this, ManageGroupsActivity.class)));
        findViewById(R.id.btn_messages).setOnClickListener(v -> startActivity(new Intent(this, MessagesACtivity.class)));
        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));

        // The first page of the main tab, currentTab's initial value, loads as the screen opens.
        loadNews(true);
    }

    /**
     * Gives the background task the Activity it passes to the data and settings calls.
     */
    public Activity getActivity() {
        return this;
    }

    /** Back from the tab preferences: the strip shows the tabs as now set (the main tab if the active one was hidden). */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!loadTabs()) {
            // The first tab's id is negated because tabClick negates non-topic ids again, so
            // currentTab ends up as that tab's own id.
            tabClick(-tabs.get(0).getId(), tabsAdapter, tabs.get(0), tabs, false);
        }
    }

    /** The tabs of TabsNavigation.getTabs less the hidden ones; returns whether the active tab is among them. */
    private boolean loadTabs() {
        tabs.clear();
        boolean active = false;
        for (TabsNavigation tab : TabsNavigation.getTabs(this)) {
            // Tabs of type 1 are never hidden and never marked active; any other tab is dropped
            // when DBS.istabhide says so.
            if (tab.getType() != 1 && DBS.istabhide(tab)) continue;
            // Both the kind (topic or not) and the id must match, so a topic and a plain tab that
            // share an id are not both marked.
            tab.setIsactive(tab.getType() != 1 && tab.isIstopic() == currentIsTopic && tab.getId() == currentTab);
            active |= tab.isIsactive();
            tabs.add(tab);
        }
        tabsAdapter.notifyDataSetChanged();
        return active;
    }

    /**
     * A tab was tapped (TabsAdapter): id is the topic id for a topic tab (istopic), else the
     * tab's id negated. The tab becomes the active one and its feed is loaded.
     */
    public void tabClick(int id, TabsAdapter adapter, TabsNavigation tab, ArrayList tabs, boolean istopic) {
        // Marking goes by object identity, so only the tapped object becomes active even if
        // another tab shares its id.
        for (Object t : tabs) {
            ((TabsNavigation) t).setIsactive(t == tab);
        }
        adapter.notifyDataSetChanged();
        currentIsTopic = istopic;
        // Example: a non-topic tab with id 3 arrives as -3 and is stored as 3, while a topic with
        // id 12 is stored as 12.
        currentTab = istopic ? id : -id;
        loadNews(true);
    }

    private void openMyProfile() {
        User user = User.getUser(this, false);
        if (user.getId() == null || user.getId().isEmpty()) {
            startLogin();
        } else {
            startActivity(new Intent(this, ProfileActivity.class).putExtra("user", user));
        }
    }

    private void loadNews(boolean first) {
        if (first) {
            // Only first loads bump generation, so pages of the same tab keep the current number
            // while tasks of any earlier tab become stale.
            generation++;
        }
        // The tab and its kind are captured now, so switching tabs while the task runs does not
        // change what it fetches.
        new loadingNewsTask(first, generation, currentTab, currentIsTopic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void displayError(String first_text, String description, int image) {
        // The error block replaces the list; the next first load's onPreExecute swaps them back.
        error_block.setVisibility(View.VISIBLE);
        newslistRecyclerView.setVisibility(View.GONE);
        error_first_text.setText(first_text);
        error_description_text.setText(description);
        ic_error.setImageResource(image);
    }

    /** Loads the first page of the tab (first) or the next one, asking adsManager for the ad rows' adverts. */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private final boolean first, topic;
        private final int gen, tab;
        private final ArrayList<News> held;
        private ArrayList<News> fetched = new ArrayList<>();
        private boolean error = false;

        loadingNewsTask(boolean first, int gen, int tab, boolean topic) {
            this.first = first;
            this.gen = gen;
            this.tab = tab;
            this.topic = topic;
            // The shown items are copied on the main thread before the task starts, so the
            // background fetch never reads newsList while the UI changes it. A first load starts
            // from an empty list.
            this.held = first ? new ArrayList<>() : new ArrayList<>(newsList);
        }

        @Override
        protected void onPreExecute() {
            taskCurrentlyLoading = true;
            if (first) {
                // Clearing here, on the main thread, empties the feed at once while the first page
                // loads.
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                loading.setVisibility(View.VISIBLE);
                error_block.setVisibility(View.GONE);
                newslistRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A topic tab passes its topic id to getnewslisttopic; any other tab passes its
                // tab id to getnewslist.
                fetched = topic ? DAOG2.getnewslisttopic(getActivity(), held, "", tab, first)
                        : DAOG2.getnewslist(getActivity(), held, tab);
                // users' posts only while "Show all users' posts" (setting 999) is on
                if (!Setting.checkSetting(999, getActivity(), false)) fetched.removeIf(news -> news.getContent() != null);
                // url starts as the last shown item's URL (empty on a first load) and then trails
                // one item behind. Each ad row is therefore given the URL of the item just before
                // it.
                String url = held.isEmpty() ? "" : held.get(held.size() - 1).getUrl();
                for (News news : fetched) {
                    // View types 101 to 103 are the ad rows, and each one gets its advert from
                    // adsManager using the value FirebaseValues returns for the native-row key.
                    if (news.getViewType() >= 101 && news.getViewType() <= 103) {
                        news.setAdvert(adsManager.getNextAds(url, FirebaseValues.getValue(
                                Tools.listRowAdvancedNative(getActivity(), ""), getActivity()), news, getActivity(), newsAdapter));
                    }
                    url = news.getUrl();
                }
            } catch (Exception e) {
                // Any exception, including one from the ad lookup, marks the task as failed;
                // fetched keeps whatever it held by then.
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A task started before the latest first load is dropped without touching the views.
            // It leaves taskCurrentlyLoading to the newer task, which set it as well.
            if (gen != generation) {
                return;
            }
            taskCurrentlyLoading = false;
            loading.setVisibility(View.GONE);
            // An error or an empty result shows the error block only on a first load. A later page
            // that fails or brings nothing simply appends what fetched holds, which may be
            // nothing.
            if (first && error) {
                displayError(getString(R.string.coudnotloadnews), getString(R.string.error_no_connexion), R.drawable.icon_bad_request);
            } else if (first && fetched.isEmpty()) {
                displayError(getString(R.string.no_news), getString(R.string.error_no_news), R.drawable.icon_no_news);
            } else {
                int start = newsList.size();
                newsList.addAll(fetched);
                // Announcing only the inserted range after the old end leaves the rows already
                // shown bound as they are.
                newsAdapter.notifyItemRangeInserted(start, fetched.size());
            }
        }
    }
}
