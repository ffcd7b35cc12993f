/*
 * The parser and Realm fill the private fields by name; the setters cover the fields a message
 * built in the app needs, while id, conversationID and image have getters only.
 */
package com.zalnerix.socialnetwork.data;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat message; cached with one row per message id. imageTmp, the picture a message being sent
 * shows before the server has it, is transient: neither cached nor sent.
 */
public class MessagesItem extends RealmObject {
    /**
     * id has no setter, so an item built in the app keeps id 0 as its primary key.
     */
    @PrimaryKey
    private int id;
    private int conversationID;
    private int holderID;
    private String holderUsername;
    private String holderImage;
    private String reply;
    /**
     * image has no setter and comes only from a parsed answer; a picture picked on the device goes
     * in imageTmp instead.
     */
    private String image;
    private String date;
    private int status;
    private transient Uri imageTmp;

    public int getId() {
        return id;
    }

    public int getConversationID() {
        return conversationID;
    }

    public int getHolderID() {
        return holderID;
    }

    public void setHolderID(int holderID) {
        this.holderID = holderID;
    }

    public void setHolderUsername(String holderUsername) {
        this.holderUsername = holderUsername;
    }

    public String getHolderImage() {
        return holderImage;
    }

    public void setHolderImage(String holderImage) {
        this.holderImage = holderImage;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Uri getImageTmp() {
        return imageTmp;
    }

    public void setImageTmp(Uri imageTmp) {
        this.imageTmp = imageTmp;
    }
}
