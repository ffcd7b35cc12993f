/*
 * Base for Robolectric tests that run against a Backend. Before each test it starts a Backend
 * seeded from a JSON file and publishes its URL in the backend.url system property; after the test
 * it stops the Backend and clears the property. The helpers sign in over HTTP and store the token
 * and id through M, remove the active network, and idle the main looper until a condition holds.
 * They also trigger a swipe refresh, take the next started intent, and flatten the visible text of
 * a view tree.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnerix.socialnetwork.helpers.M;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the backend stand-in on a free port of this machine for each test and points the app at
 * it, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() {
        // Port 0 is passed so a free port is used; port() is read afterwards for the real one.
        backend = Backend.start(0, "stubs/backend/seed.json");
        // The URL is set per test because the port differs every time.
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.port());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Clearing stops the previous test's address from lingering in the JVM.
        System.clearProperty("backend.url");
    }

    /** Signs in on the server as the login screen would, and stores the token and id. */
    protected int signIn(String userName, String password) throws Exception {
        // Posts straight to the login endpoint, so a test starts signed in without driving the
        // login screen.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/Backend/users/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Both fields are URL-encoded, so a character such as '&' in a password cannot split
            // the form into extra fields.
            out.write(("userName=" + URLEncoder.encode(userName, "UTF-8") + "&userPassword=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        }
        JsonObject login;
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token; an empty body
            // throws instead of parsing.
            login = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
        // The reply must carry token and userID; if either is missing, get returns null and the
        // next call throws.
        M.setToken(login.get("token").getAsString(), context);
        M.setID(login.get("userID").getAsInt(), context);
        return login.get("userID").getAsInt();
    }

    protected void goOffline() {
        // With no active network info, the app sees the device as offline from here until the test
        // ends.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds: Retrofit delivers its callbacks there. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second budget; each pass idles the looper, tests the condition, then sleeps 10 ms so
        // replies coming from other threads can arrive, and the test fails once time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Pulls the list down as a person does: the spinner shows and the list reloads. */
    protected static SwipeRefreshLayout pull(Activity screen, int id) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(id);
        // setRefreshing alone never calls the listener, so the listener is read from the private
        // mListener field and called as the gesture would.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        return layout;
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Robolectric takes the intent off its queue, so a second call returns the one started
        // after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text the screen shows, one line each, as a person reads it. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty input field prints its hint; a view
            // with neither adds no line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first: a parent's text comes before its children's, in child order.
                collect(group.getChildAt(i), out);
            }
        }
    }
}
