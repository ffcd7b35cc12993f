/*
 * Gson fills the private fields from JSON keys of the same names, with Liked keeping its capital,
 * and Realm caches them. likes and Liked are the only fields with setters, so only those two can
 * change after parsing.
 */
package com.zalnerix.socialnetwork.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A post as the server sends it; cached with one row per post id.
 */
public class PostsItem extends RealmObject {
    @PrimaryKey
    private int id;
    private int holderID;
    private String holderUserName;
    private String holderFullName;
    private String holderImage;
    private String feedStatus;
    private String feedType;
    /**
     * feedFile and feedVideoThumbnail are file names; UserGalleryPostsAdapter appends one of them
     * to its image path, chosen by feedType.
     */
    private String feedFile;
    private String feedVideoThumbnail;
    private String place;
    /**
     * null when the answer has no link object.
     */
    private LinkItem link;
    private String date;
    private int likes;
    /**
     * A count; the comments themselves come from PostsAPI.getComments.
     */
    private int comments;
    private boolean Liked;

    public int getId() {
        return id;
    }

    public int getHolderID() {
        return holderID;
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

    public String getFeedStatus() {
        return feedStatus;
    }

    /**
     * "1" for an image, "2" for a video.
     */
    public String getFeedType() {
        return feedType;
    }

    public String getFeedFile() {
        return feedFile;
    }

    public String getFeedVideoThumbnail() {
        return feedVideoThumbnail;
    }

    public String getPlace() {
        return place;
    }

    public LinkItem getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public boolean isLiked() {
        return Liked;
    }

    public void setLiked(boolean liked) {
        Liked = liked;
    }
}
