/*
 * A Realm model whose capitalized field names are the JSON keys the parser matches, so they must
 * keep their exact spelling. Unlike the other models, every field has both a getter and a setter,
 * so a conversation can be changed after parsing, not only replaced.
 */
package com.zalnerix.socialnetwork.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A conversation in the list: its last message and the other user. Cached with one row per
 * ConversationID; io.realm.ConversationsItemRealmProxy keeps these fields in a table row.
 */
public class ConversationsItem extends RealmObject {
    @PrimaryKey
    private int ConversationID;
    /**
     * Status and UserStatus are separate fields with separate JSON keys; both are plain strings,
     * and no value is checked here.
     */
    private String Status;
    private String MessageDate;
    private String LastMessage;
    private String RecipientFullName;
    private String RecipientUserName;
    private String RecipientImage;
    private String UserStatus;
    /**
     * Kept as text, not a number; it is null when the answer omits it, so parse and check it
     * before comparing or adding.
     */
    private String UnreadMessageCounter;
    /**
     * An int, unlike the other recipient fields, so it fits the int recipientID parameters of
     * ChatAPI without conversion.
     */
    private int RecipientID;

    public int getConversationID() {
        return ConversationID;
    }

    public void setConversationID(int value) {
        ConversationID = value;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String value) {
        Status = value;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String value) {
        MessageDate = value;
    }

    public String getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(String value) {
        LastMessage = value;
    }

    public String getRecipientFullName() {
        return RecipientFullName;
    }

    public void setRecipientFullName(String value) {
        RecipientFullName = value;
    }

    public String getRecipientUserName() {
        return RecipientUserName;
    }

    public void setRecipientUserName(String value) {
        RecipientUserName = value;
    }

    public String getRecipientImage() {
        return RecipientImage;
    }

    public void setRecipientImage(String value) {
        RecipientImage = value;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(String value) {
        UserStatus = value;
    }

    public String getUnreadMessageCounter() {
        return UnreadMessageCounter;
    }

    public void setUnreadMessageCounter(String value) {
        UnreadMessageCounter = value;
    }

    public int getRecipientID() {
        return RecipientID;
    }

    public void setRecipientID(int value) {
        RecipientID = value;
    }
}
