/*
 * Getters only; done is false and message null when omitted, and with no primary key each stored
 * copy becomes a new row.
 */
package com.zalnerix.socialnetwork.data;

import io.realm.RealmObject;

/**
 * A plain server answer: whether the action was done and a message for the user. The terms text
 * is cached as one, so it extends RealmObject.
 */
public class ResponseModel extends RealmObject {
    private boolean done;
    private String message;

    public boolean isDone() {
        return done;
    }

    public String getMessage() {
        return message;
    }
}
