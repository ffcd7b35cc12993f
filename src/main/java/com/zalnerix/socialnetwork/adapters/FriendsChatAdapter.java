/*
 * Overrides the FriendsAdapter tap to start a new conversation with the tapped user, prefilled
 * with a message carried over from the hosting activity's intent when there is one.
 */
package com.zalnerix.socialnetwork.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnerix.socialnetwork.activities.MessagingActivity;
import com.zalnerix.socialnetwork.data.UsersItem;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;

/**
 * Lists the users to chat with. A tap opens MessagingActivity with that user, handing on the
 * "message" a transfer gave this screen.
 */
public class FriendsChatAdapter extends FriendsAdapter {

    public FriendsChatAdapter(Context context, List<UsersItem> usersItems) {
        super(context, usersItems);
    }

    @Override
    protected void openUser(UsersItem user) {
        Intent intent = new Intent(mContext, MessagingActivity.class);
        intent.putExtra("conversationID", 0);
        intent.putExtra("recipientID", user.getId());
        // The transferred reply is Java-escaped; the input field gets it as it was typed.
        String message = ((Activity) mContext).getIntent().getStringExtra("message");
        // With no "message" extra the chat opens with an empty input.
        if (message != null) {
            intent.putExtra("message", StringEscapeUtils.unescapeJava(message));
        }
        mContext.startActivity(intent);
    }
}
