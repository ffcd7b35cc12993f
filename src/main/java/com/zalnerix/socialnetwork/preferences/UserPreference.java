/*
 * Reads the settings screen's values from the default shared preferences. Each value has a
 * fallback that applies until the user changes it.
 */
package com.zalnerix.socialnetwork.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, as SettingsActivity stores them in the default preferences.
 */
public class UserPreference {

    /**
     * The keys and defaults below must match the ones the settings screen uses, or a stored change
     * is never read.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Whether the user is shown online while the app runs. */
    public static boolean ChangeStatus(Context context) {
        return prefs(context).getBoolean("ChangeStatus", true);
    }

    public static boolean fabButtonAnimation(Context context) {
        return prefs(context).getBoolean("fabButtonAnimation", true);
    }

    public static boolean firstUpperLetterIsEnabled(Context context) {
        // The key is "firstUpperLetter", not the method's name.
        return prefs(context).getBoolean("firstUpperLetter", true);
    }

    public static boolean hideKeyboardIsEnabled(Context context) {
        // Off by default, unlike the other switches.
        return prefs(context).getBoolean("hideKeyboard", false);
    }

    public static boolean AvatarToolbar(Context context) {
        return prefs(context).getBoolean("AvatarToolbar", true);
    }

    /** The messages list's background colour, e.g. "#FFFFFF". */
    public static String getBackgroundMessages(Context context) {
        // Returned as text rather than as a colour int.
        return prefs(context).getString("BackgroundMessages", "#FFFFFF");
    }
}
