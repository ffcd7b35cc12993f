/*
 * A pass-through subclass: the constructor forwards both arguments to FriendsAdapter and nothing
 * is overridden, so layout and binding come from there.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;

import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

/**
 * Lists a user's friends, in the rows of FriendsAdapter.
 */
public class UserFriendsAdapter extends FriendsAdapter {

    public UserFriendsAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }
}
