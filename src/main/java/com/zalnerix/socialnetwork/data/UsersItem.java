/*
 * Read-only after parsing: every field has a getter and none a setter, and the parser fills them
 * by their exact names.
 */
package com.zalnerix.socialnetwork.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user's profile as the server sends it; cached with one row per id.
 */
public class UsersItem extends RealmObject {
    @PrimaryKey
    private int id;
    private String userName;
    private String fullName;
    private String userImage;
    private String userCover;
    private String userJob;
    private String userAddress;
    private String userEmail;
    /**
     * Plain text, so any value other than the two named in the getter's comment passes through
     * unchecked.
     */
    private String userStatus;
    /**
     * A number from the server, not the size of any list loaded in the app; 0 when omitted.
     */
    private int friendsCounter;
    /**
     * Filled from the answer like the rest; nothing here compares ids to set it.
     */
    private boolean mine;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserCover() {
        return userCover;
    }

    public String getUserJob() {
        return userJob;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * "online" or "offline".
     */
    public String getUserStatus() {
        return userStatus;
    }

    public int getFriendsCounter() {
        return friendsCounter;
    }

    /**
     * Whether this profile is the signed-in user's own.
     */
    public boolean isMine() {
        return mine;
    }
}
