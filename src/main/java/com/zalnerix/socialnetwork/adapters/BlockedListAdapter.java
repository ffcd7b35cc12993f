/*
 * Adds nothing to FriendsAdapter, so the rows, the binding and the tap that opens the profile
 * preview are all inherited.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

/**
 * Lists the users the user blocked, in the rows of FriendsAdapter.
 */
public class BlockedListAdapter extends FriendsAdapter {

    public BlockedListAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }
}
