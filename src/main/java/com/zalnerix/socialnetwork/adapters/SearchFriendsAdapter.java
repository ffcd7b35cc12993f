/*
 * A FriendsAdapter with no overrides: the constructor hands the context and the found users to the
 * parent, which inflates and binds every row.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

/**
 * Lists the users a search finds, in the rows of FriendsAdapter.
 */
public class SearchFriendsAdapter extends FriendsAdapter {

    public SearchFriendsAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }
}
