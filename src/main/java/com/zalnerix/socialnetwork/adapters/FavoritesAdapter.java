/*
 * Inherits all the binding and the tap that opens SinglePostActivity from HomeListAdapter, adding
 * only its own constructor.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.PostsItem;

import java.util.List;

/**
 * Lists the posts the user has liked, in the same rows as HomeListAdapter.
 */
public class FavoritesAdapter extends HomeListAdapter {

    public FavoritesAdapter(Context context, List<PostsItem> postsItems) {
        super(context, postsItems);
    }
}
