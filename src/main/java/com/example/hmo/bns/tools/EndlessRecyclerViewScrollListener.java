/*
 * Paging scroll listener for a staggered grid. onScrolled finds the furthest visible position
 * across all spans and asks for the next page through onLoadMore with the page number and current
 * item count.
 */
package com.example.hmo.bns.tools;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once fewer than visibleThreshold items remain below the last visible one.
 * A load counts as done when the item count grows.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final StaggeredGridLayoutManager layoutManager;
    private final int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first items to appear count as a finished load.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        // The threshold counts rows, so it is multiplied by the spans: 5 with 2 spans gives 10
        // items.
        this.visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisible = 0;
        for (int p : layoutManager.findLastVisibleItemPositions(null)) lastVisible = Math.max(lastVisible, p);
        int total = layoutManager.getItemCount();
        // A shrinking count means the list was reset: paging restarts at page 0, and an empty list
        // stays loading until items arrive.
        if (total < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = total;
            loading = total == 0;
        }
        if (loading && total > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = total;
        }
        // With threshold 10 and 30 items, reaching position 21 gives 31 > 30, so page 1 is
        // requested; loading stays true until the count grows past 30.
        if (!loading && lastVisible + visibleThreshold > total) {
            currentPage++;
            onLoadMore(currentPage, total);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
