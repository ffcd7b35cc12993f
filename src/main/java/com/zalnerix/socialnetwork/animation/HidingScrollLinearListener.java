/*
 * Each onScrolled call does two independent jobs in order: it updates the paging state from the
 * layout manager's item count and may call onLoadMore, then it adds dy to a running distance and
 * calls onHide or onShow once that distance passes HIDE_THRESHOLD pixels. Subclasses supply the
 * three callbacks.
 */
package com.zalnerix.socialnetwork.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that asks to hide the screen's controls while scrolling down and to show them
 * while scrolling up, and asks for the next page when the last item comes into view.
 */
public abstract class HidingScrollLinearListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private LinearLayoutManager mLayoutManager;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    // Pages start at 1; a page is loading until the item count grows past previousTotal.
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * Set when the count drops and cleared by the first call with a nonzero dy; it blocks paging
     * during layout-only callbacks, which come with dy 0.
     */
    private boolean shrunk;

    public HidingScrollLinearListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        if (totalItemCount < previousTotal) {
            // The list was reloaded from its first page, or rows were removed or filtered out: the
            // next page is asked for once the user scrolls again.
            currentPage = 1;
            previousTotal = totalItemCount;
            loading = false;
            shrunk = true;
        }
        if (dy != 0) {
            shrunk = false;
        }
        // First page: loading starts true and previousTotal at 0, so 10 arriving items clear
        // loading and set previousTotal to 10.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With 10 items, showing position 9 sets loading and asks for page 2; no new request is
        // made until the count grows again.
        if (!loading && !shrunk && totalItemCount > 0
                && mLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            loading = true;
            onLoadMore(++currentPage);
        }

        // Only scrolling toward a change counts: down while the controls are visible, up while
        // they are hidden. Scrolling the other way neither adds to the distance nor resets it.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
        // Example: while visible, three scrolls of 8 make 24, which is over 20, so onHide runs and
        // the distance restarts at 0.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    /** @param page the page to load next, 2 for the first call */
    public abstract void onLoadMore(int page);
}
