/*
 * Starts the launcher activity under Robolectric against a Backend and prints every visible text
 * of the screen it ends up on. If the launcher starts another activity, that activity is opened
 * and printed instead. When a user property is given and the screen has a username field, the
 * credentials are typed in and sign-in is pressed. The code then waits for the login screen to
 * finish or show its button again, and prints whichever screen results.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.zalnerix.socialnetwork.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the launcher activity as the host starts it, against the backend
 * stand-in, following each screen it opens and printing what that screen shows. With -Duser and
 * -Dpassword it signs in through the login screen first.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so any redirect the launcher makes has already
        // been recorded when this returns.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(screen);
        if (next != null) {
            screen = show(next);
        }
        print(screen);
        String user = System.getProperty("user");
        // The username field check limits sign-in to a login form; on any other screen the user
        // property is ignored.
        if (user != null && screen.findViewById(R.id.usernameWrapper) != null) {
            ((TextInputLayout) screen.findViewById(R.id.usernameWrapper)).getEditText().setText(user);
            ((TextInputLayout) screen.findViewById(R.id.passwordWrapper)).getEditText().setText(System.getProperty("password", ""));
            screen.findViewById(R.id.signInBtn).performClick();
            final Activity login = screen;
            // waitUntil idles the main looper, so the login reply is delivered; the wait ends on
            // either outcome.
            waitUntil(() -> login.isFinishing() || login.findViewById(R.id.signInBtn).isShown());
            next = nextStarted(login);
            // No started activity means sign-in led nowhere, so the login screen is printed as it
            // now stands.
            if (next == null) {
                print(login);
                return;
            }
            screen = show(next);
            // Idling once, pausing half a second, then idling again gives the new screen's own
            // requests time to answer before printing.
            waitUntil(() -> true);
            Thread.sleep(500);
            waitUntil(() -> true);
            print(screen);
        }
    }

    private Activity show(Intent intent) throws Exception {
        // The intent must name an explicit component; the class is loaded from it and checked to
        // be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(screenText(screen.getWindow().getDecorView()));
    }
}
