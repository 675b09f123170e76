/*
 * Supplies one page per TabsNavigation entry, each page a vertical RecyclerView with its own
 * NewsAdapter. Binding a page creates a fresh empty list and adapter and starts a background
 * loadPageTask. The task fetches the source's news, filtered by topic id for topic tabs and
 * unfiltered (0) for the rest, then appends the result and refreshes that page.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.TabsNavigation;

import java.util.ArrayList;

/**
 * Pages of a source profile, one per tab: a topic tab lists the source's news of that topic, the
 * other tabs all of the source's news.
 */
public class SourceViewPagerAdapter extends RecyclerView.Adapter<SourceViewPagerAdapter.pageViewHolder> {

    private final Activity activity;
    private final Source source;
    /**
     * Empty until setTopics is called, so the pager shows no pages at first.
     */
    private ArrayList<TabsNavigation> topics = new ArrayList<>();

    public SourceViewPagerAdapter(Activity activity, Source source) {
        this.activity = activity;
        this.source = source;
    }

    public void setTopics(ArrayList<TabsNavigation> topics) {
        // Replaces the list reference and redraws every page, which reloads each bound page.
        this.topics = topics;
        notifyDataSetChanged();
    }

    public static class pageViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;

        pageViewHolder(RecyclerView list) {
            super(list);
            this.list = list;
        }
    }

    @Override
    public pageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView list = new RecyclerView(parent.getContext());
        // Each page is a bare RecyclerView sized to fill the pager and held directly as the
        // holder's view.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        return new pageViewHolder(list);
    }

    @Override
    public void onBindViewHolder(pageViewHolder holder, int position) {
        TabsNavigation tab = topics.get(position);
        ArrayList<News> news = new ArrayList<>();
        NewsAdapter adapter = new NewsAdapter(activity, news, false, 0, 0, null);
        holder.list.setAdapter(adapter);
        // Every bind reloads, so scrolling back to a recycled page fetches its news again.
        new loadPageTask(news, adapter, tab.isIstopic() ? tab.getId() : 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    private class loadPageTask extends AsyncTask<String, Integer, ArrayList<News>> {
        /**
         * The task keeps the list and adapter of the bind that started it, so a late result fills
         * that page's adapter and not one bound later.
         */
        private final ArrayList<News> news;
        private final NewsAdapter adapter;
        private final int topicId;

        loadPageTask(ArrayList<News> news, NewsAdapter adapter, int topicId) {
            this.news = news;
            this.adapter = adapter;
            this.topicId = topicId;
        }

        @Override
        protected ArrayList<News> doInBackground(String... strings) {
            try {
                return DAOG2.getnewslistsource(activity, news, source.getId(), topicId);
            } catch (Exception e) {
                // Any failure yields an empty list, leaving the page empty.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<News> result) {
            news.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
