/*
 * Checks that the launcher, with no stored token, starts the login screen and finishes itself. It
 * then opens the login screen from the captured intent and checks for the username and password
 * fields and a visible sign-in button.
 */
package com.zalnerix.socialnetwork;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import com.zalnerix.socialnetwork.activities.LoginRegisterActivity;
import com.zalnerix.socialnetwork.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherWithoutTokenShowsTheLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No signIn call is made, so no token is stored and the launcher must redirect.
        Intent next = nextStarted(main);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The login screen is built from the captured intent, as the system would start it.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.usernameWrapper) instanceof TextInputLayout);
        assertTrue(login.findViewById(R.id.passwordWrapper) instanceof TextInputLayout);
        assertTrue(((Button) login.findViewById(R.id.signInBtn)).isShown());
    }
}
