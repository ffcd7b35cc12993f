/*
 * Passes its context and user list to FriendsAdapter unchanged; no method is overridden, so the
 * rows are FriendsAdapter's own.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

/**
 * Lists the users the user sent a friend request to, in the rows of FriendsAdapter.
 */
public class SentRequestAdapter extends FriendsAdapter {

    public SentRequestAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }
}
