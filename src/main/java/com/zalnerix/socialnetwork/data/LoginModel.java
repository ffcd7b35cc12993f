/*
 * Getters only, so nothing in the app changes it after parsing; when the answer omits a field,
 * success stays false, userID 0, and token and message null.
 */
package com.zalnerix.socialnetwork.data;

/**
 * The server's answer to a login: whether it succeeded, the session token and user id, or a
 * message saying why not.
 */
public class LoginModel {
    private boolean success;
    private String token;
    private int userID;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public int getUserID() {
        return userID;
    }

    public String getMessage() {
        return message;
    }
}
