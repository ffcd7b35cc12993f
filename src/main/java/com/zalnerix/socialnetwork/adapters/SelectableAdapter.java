/*
 * Subclasses inherit one selection set and three operations on it; each change notifies the
 * RecyclerView, so the affected rows rebind and can read mSelectedItems to draw their marked
 * state.
 */
package com.zalnerix.socialnetwork.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The row selection that the conversations and messages lists share: selected positions are kept
 * in mSelectedItems, which the subclasses read to mark their rows.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Keys are adapter positions, not item ids, so inserting or removing a row above a selected
     * one leaves the old position marked.
     */
    protected SparseBooleanArray mSelectedItems = new SparseBooleanArray();

    /**
     * Positions of the selected rows, in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    public void toggleSelection(int position) {
        // Unselecting deletes the key instead of storing false, so size() and keyAt() in
        // getSelectedItems see only selected rows.
        if (mSelectedItems.get(position)) {
            mSelectedItems.delete(position);
        } else {
            mSelectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }
}
