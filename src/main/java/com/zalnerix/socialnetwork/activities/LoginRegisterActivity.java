/*
 * Inflates the login layout and, only on a first creation, commits a new LoginFragment into its
 * container; moving on from here is left to that fragment.
 */
package com.zalnerix.socialnetwork.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.fragments.LoginFragment;

/**
 * Hosts LoginFragment, which opens MainActivity and finishes this screen once a token is stored.
 */
public class LoginRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // After a recreation the fragment manager restores LoginFragment itself.
        if (savedInstanceState == null) {
            // replace rather than add, so the container always holds exactly one fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
        }
    }
}
