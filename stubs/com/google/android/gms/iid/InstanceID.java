/* Stands in for Google Play services' InstanceID (push registration), written for this project. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * This app install's identity for push messages.
 */
public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns the push token of this install for the sender and scope: a random id made on the
     * first call and kept in the app's preferences.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            // A local random UUID; the real InstanceID gets its token from the GCM servers, and
            // this one is never registered with them.
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
