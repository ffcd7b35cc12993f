/*
 * Reuses FriendsAdapter without changes, so a tap on a requester opens the profile preview like
 * any other user row.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

/**
 * Lists the users who sent the user a friend request, in the rows of FriendsAdapter.
 */
public class NewRequestAdapter extends FriendsAdapter {

    public NewRequestAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }
}
