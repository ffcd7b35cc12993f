/*
 * GridLayoutManager is a LinearLayoutManager, so the parent's item counts and last-visible lookups
 * work unchanged on a grid.
 */
package com.zalnerix.socialnetwork.animation;

import android.support.v7.widget.GridLayoutManager;

/**
 * HidingScrollLinearListener for a grid: the same hiding and paging over a GridLayoutManager.
 */
public abstract class HidingScrollGridListener extends HidingScrollLinearListener {

    public HidingScrollGridListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
