/*
 * Gson fills the private fields by matching their names to the JSON keys, FeedID's capital letters
 * included, and Realm stores them as columns; only getters exist, and FeedID has none.
 */
package com.zalnerix.socialnetwork.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A comment on the post FeedID; cached with one row per comment id.
 */
public class CommentsItem extends RealmObject {
    /**
     * Renaming a field changes both the JSON key it reads and the cached column.
     */
    @PrimaryKey
    private int id;
    private int FeedID;
    private String comment;
    private String holderUserName;
    private String holderFullName;
    private String holderImage;
    private String date;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getHolderUserName() {
        return holderUserName;
    }

    public String getHolderFullName() {
        return holderFullName;
    }

    public String getHolderImage() {
        return holderImage;
    }

    public String getDate() {
        return date;
    }
}
