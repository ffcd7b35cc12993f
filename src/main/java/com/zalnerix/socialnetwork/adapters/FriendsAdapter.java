/*
 * Binds user items to user rows and routes each row tap through openUser, the one hook subclasses
 * override to change what a tap does. mContext is protected so those subclasses can start their
 * own activities. The list is held by reference and is swapped as a whole by setFriends.
 */
package com.zalnerix.socialnetwork.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.ProfilePreviewActivity;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.RoundedTransformation;

import java.util.List;

/**
 * Lists users: picture, name and status. A tap opens the user in ProfilePreviewActivity. The other
 * user lists use the same rows.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.UserHolder> {
    protected Context mContext;
    private List<UsersItem> mUsersItems;

    public FriendsAdapter(Context context, List<UsersItem> usersItems) {
        mContext = context;
        mUsersItems = usersItems;
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setFriends(List<UsersItem> usersItems) {
        mUsersItems = usersItems;
        notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every user list inflates this one layout.
        return new UserHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        final UsersItem user = mUsersItems.get(position);
        // Full name when set, else the user name; a null status leaves its line blank.
        holder.name.setText(user.getFullName() != null ? user.getFullName() : user.getUserName());
        holder.status.setText(user.getUserStatus());
        Picasso.with(mContext)
                .load("https://api.example/Backend/image/profile/" + user.getUserImage())
                .transform(new RoundedTransformation())
                .placeholder(R.drawable.user_image_holder)
                .error(R.drawable.user_image_holder)
                .into(holder.avatar);
        // The listener captures this bind's user, so a recycled row always opens the user it shows
        // now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridable method, so FriendsChatAdapter's version runs in
                // chat lists.
                openUser(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list held now, which after setFriends is the new one.
        return mUsersItems.size();
    }

    /**
     * Opens the tapped user's profile preview.
     */
    protected void openUser(UsersItem user) {
        Intent intent = new Intent(mContext, ProfilePreviewActivity.class);
        intent.putExtra("userID", user.getId());
        mContext.startActivity(intent);
    }

    /**
     * Holds the three views that a user row shares with every subclass's list.
     */
    static class UserHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, status;

        UserHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.Avatar);
            name = (TextView) view.findViewById(R.id.UserName);
            status = (TextView) view.findViewById(R.id.status);
        }
    }
}
