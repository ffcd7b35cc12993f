/*
 * Inflates the preference screen from its XML resource; the framework then writes each change to
 * the default shared preferences on its own.
 */
package com.zalnerix.socialnetwork.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalnerix.socialnetwork.R;

/**
 * Edits the default shared preferences that UserPreference reads; the keys are in res/xml/settings.xml.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
