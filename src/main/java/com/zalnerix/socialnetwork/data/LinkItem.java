/*
 * Not a RealmObject and with getters only, it is filled by the JSON parser from the post's link
 * object and read without change.
 */
package com.zalnerix.socialnetwork.data;

/**
 * The link a post shares: its type ("youtube" or any other), title, description, image and the
 * link itself (a YouTube video id for "youtube").
 */
public class LinkItem {
    private String type;
    private String title;
    private String desc;
    private String image;
    private String link;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
