package com.zalnerix.socialnetwork.receiver;

import com.zalnerix.socialnetwork.data.MessagesItem;

/**
 * Screens that show messages register with MainService to get the pushes while they are resumed.
 */
public interface ReceiverCallback {

    /** A new message from recipientID (the other user) in the conversation conversationID. */
    void onReceivedNewMessage(MessagesItem newMessage, int recipientID, int conversationID);

    /** The status of a message changed; status is a number in text, e.g. "1". */
    void onStatusMessageChanged(MessagesItem newMessage, String status);
}
