/*
 * Robolectric tests that drive the account screens against a test backend. Each test signs in,
 * either through the login form or through the base class's signIn, builds MainActivity and
 * follows the screens it starts: nextStarted gives the next started intent and open builds that
 * activity with it. waitUntil waits for the asynchronous calls to produce the expected view or
 * state. The backend's state is read back as JSON, with users in an array in id order, to check
 * what the app sent.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.zalnerix.socialnetwork.activities.LoginRegisterActivity;
import com.zalnerix.socialnetwork.activities.MainActivity;
import com.zalnerix.socialnetwork.activities.MessagingActivity;
import com.zalnerix.socialnetwork.activities.ProfileActivity;
import com.zalnerix.socialnetwork.activities.ProfilePreviewActivity;
import com.zalnerix.socialnetwork.activities.SettingsActivity;
import com.zalnerix.socialnetwork.fragments.ConversationsFragment;
import com.zalnerix.socialnetwork.fragments.DisclaimerFragment;
import com.zalnerix.socialnetwork.fragments.FeedBackFragment;
import com.zalnerix.socialnetwork.fragments.FriendsFragment;
import com.zalnerix.socialnetwork.fragments.SearchFriendsFragment;
import com.zalnerix.socialnetwork.fragments.TabsFragment;
import com.zalnerix.socialnetwork.helpers.M;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    @Test
    public void signInOpensMainWithTheUsersHeader() throws Exception {
        // Without a stored sign-in, MainActivity starts the login screen, which is opened from its
        // intent.
        final Activity login = open(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
        signInWith(login, "alice_w", "alice12");
        // A wrong password keeps the login screen up with an error toast; the right password
        // finishes it and starts MainActivity.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.signInBtn).isShown());
        signInWith(login, "alice_w", "alice123");
        assertTrue(login.isFinishing());
        MainActivity main = (MainActivity) open(nextStarted(login));
        // The drawer header fills in asynchronously, so the test waits for the job line before it
        // checks the name.
        waitUntil(() -> drawer(main).contains("Graphic designer"));
        assertTrue(drawer(main).contains("Alice Walker"));
    }

    @Test
    public void signInRulesForgotAndServerDown() throws Exception {
        final Activity login = open(new Intent(context, LoginRegisterActivity.class));
        // A user name that is too short and a password that is too short each show their own error
        // in the form.
        signInWith(login, "abcd", "alice123");
        assertTrue(text(login).contains("Enter a valid Username"));
        signInWith(login, "alice_w", "1234");
        assertTrue(text(login).contains("Invalid Password"));

        forgot(login, "carol@example.com");
        waitUntil(() -> text(login).contains("A link to reset the password was sent to carol@example.com"));
        forgot(login, "nobody@example.com");
        waitUntil(() -> text(login).contains("No account uses this e-mail"));
        // Only the address that belongs to an account is recorded as a reset request.
        assertEquals("[\"carol@example.com\"]", backend.state().get("passwordResets").toString());

        // With the backend stopped the request fails, so the login screen shows the server error
        // toast and does not finish.
        backend.stop();
        signInWith(login, "alice_w", "alice123");
        assertEquals(login.getString(R.string.ServerError), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("alice_w", "alice123");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds a drawer item, the fragment or activity it should open, and a text that
        // appears once that screen's content has loaded.
        Object[][] items = {{R.id.FriendsItem, FriendsFragment.class, "Carol Mills"},
                {R.id.SearchItem, SearchFriendsFragment.class, "Emma Scott"},
                {R.id.ConversationsItem, ConversationsFragment.class, "Lunch tomorrow?"},
                {R.id.FeedBackItem, FeedBackFragment.class, "alice_w"},
                {R.id.DisclaimerItem, DisclaimerFragment.class, "Terms of use"},
                {R.id.HomeItem, TabsFragment.class, "Tonight's special"},
                {R.id.ProfileItem, ProfilePreviewActivity.class, "Edit profile"},
                {R.id.SettingsItem, SettingsActivity.class, "Show me online"}};
        for (final Object[] item : items) {
            select(main, (Integer) item[0]);
            Intent next = nextStarted(main);
            // A null intent means the item swapped a fragment into the container; the check below
            // then compares that fragment's class, and otherwise the started activity's class.
            final Activity screen = next == null ? main : open(next);
            waitUntil(() -> text(screen).contains((String) item[2]));
            assertEquals(((Class<?>) item[1]).getName(), next != null ? next.getComponent().getClassName()
                    : main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getName());
        }
        // leaving the Disclaimer before its text arrives
        synchronized (backend) {
            // Both selections happen while the test holds the backend object's monitor, so any
            // backend code that locks the same object cannot answer the Disclaimer request until
            // Home has replaced it.
            select(main, R.id.DisclaimerItem);
            select(main, R.id.HomeItem);
        }
        // Gives the late Disclaimer reply time to arrive after the lock is released; the progress
        // dialog must still end up hidden.
        Thread.sleep(300);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        nav(main).getHeaderView(0).findViewById(R.id.UserImageLarge).performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the large header avatar opens ProfileActivity for the signed-in user, which is
        // id 1 for alice_w.
        assertEquals(1, profile.getIntExtra("userID", 0));
        final Activity own = open(profile);
        waitUntil(() -> text(own).contains("alice@example.com"));
    }

    @Test
    public void statusGoesOnlineAndSignOutGoesOffline() throws Exception {
        signIn("alice_w", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity marks the user online on the backend, and user(1) reads that
        // record.
        waitUntil(() -> "online".equals(user(1).get("userStatus").getAsString()));
        select(main, R.id.SignOutItem);
        waitUntil(() -> "offline".equals(user(1).get("userStatus").getAsString()));
        // SignOut removed both preferences, so the token reads null and the id falls back to 0.
        assertNull(M.getToken(context));
        assertEquals(0, M.getID(context));
        assertTrue(main.isFinishing());
        // After sign-out the screen started next is the login form.
        assertTrue(open(nextStarted(main)).findViewById(R.id.signInBtn).isShown());
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        signIn("bobby_k", "bobby123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The flag appears in the app's preferences once the push token has been sent, and the
        // backend then holds that token as Bob's regID.
        waitUntil(() -> M.getSharedPref(context).getBoolean("GCMregistered", false));
        assertEquals(InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null),
                user(2).get("regID").getAsString());
    }

    @Test
    public void settingsChangeWhatTheScreensDo() throws Exception {
        signIn("bobby_k", "bobby123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.SettingsItem);
        SettingsActivity settings = (SettingsActivity) open(nextStarted(main));
        // The click flips ChangeStatus from its default true to false.
        clickPreference(settings, "ChangeStatus");
        // This click opens the colour list; item 2 is picked from it below, and the messages
        // screen checks the resulting colour at the end.
        clickPreference(settings, "BackgroundMessages");
        // The list's window is attached on its first frame, and the pick closes the list through it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitUntil(() -> true);

        Robolectric.buildActivity(MainActivity.class).setup();
        // With ChangeStatus off, a new MainActivity leaves Bob offline.
        waitUntil(() -> "offline".equals(user(2).get("userStatus").getAsString()));
        Intent chat = new Intent(context, MessagingActivity.class).putExtra("conversationID", 1).putExtra("recipientID", 1);
        Activity messaging = open(chat);
        // The picked colour reaches the messages list as its ColorDrawable background.
        assertEquals(0xFFE3F2FD, ((ColorDrawable) messaging.findViewById(R.id.listMessages).getBackground()).getColor());
    }

    @Test
    public void feedbackSendsOnlyALongEnoughMessage() throws Exception {
        signIn("alice_w", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.FeedBackItem);
        final View form = main.findViewById(R.id.container);
        waitUntil(() -> field(form, R.id.UserNameWrapper).getText().toString().equals("alice_w"));
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        // "hello" is rejected as too short: the form stays up, shows message_is_short and sends
        // nothing.
        field(form, R.id.CommentWrapper).setText("hello");
        form.findViewById(R.id.submitBtn).performClick();
        assertTrue(text(main).contains(main.getString(R.string.message_is_short)));
        assertTrue(form.findViewById(R.id.submitBtn).isShown());
        field(form, R.id.CommentWrapper).setText("Lovely app, thanks");
        form.findViewById(R.id.submitBtn).performClick();
        // Waiting for both the stored rating and the button means the reply has been handled, not
        // just received.
        waitUntil(() -> backend.state().getAsJsonArray("ratings").size() > 0 && form.findViewById(R.id.submitBtn).isShown());
        assertEquals(1, backend.state().getAsJsonArray("ratings").size());
        JsonObject rating = backend.state().getAsJsonArray("ratings").get(0).getAsJsonObject();
        // The three stored fields are checked as one joined string, in which the rating 4 arrives
        // as "4.0".
        assertEquals("alice_w|4.0|Lovely app, thanks", rating.get("userName").getAsString() + "|"
                + rating.get("rating").getAsString() + "|" + rating.get("message").getAsString());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // After a successful send the comment is cleared but the user name stays.
        assertEquals("", field(form, R.id.CommentWrapper).getText().toString());
        assertEquals("alice_w", field(form, R.id.UserNameWrapper).getText().toString());
    }

    @Test
    public void disclaimerAndHeaderShowFromTheCacheOffline() throws Exception {
        signIn("alice_w", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.DisclaimerItem);
        // This online visit is what puts the Disclaimer text in the cache that is read offline
        // below.
        waitUntil(() -> text(main).contains("Be kind to other members."));
        goOffline();
        backend.stop();
        final MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network and no backend, the header still shows Alice from the cache.
        assertTrue(drawer(offline).contains("Alice Walker"));
        select(offline, R.id.DisclaimerItem);
        assertTrue(text(offline).contains("Be kind to other members."));
        // Bob, whose row was never cached, starts it offline too
        M.setID(2, context);
        // The header follows the stored id, so with id 2 and no cached row for it, Alice's name is
        // gone.
        assertFalse(drawer(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("Alice Walker"));
    }

    private Activity open(Intent intent) throws Exception {
        // The intent goes to the builder so that its extras, such as userID or conversationID,
        // reach the activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void signInWith(final Activity login, String user, String password) throws Exception {
        ((TextInputLayout) login.findViewById(R.id.usernameWrapper)).getEditText().setText(user);
        ((TextInputLayout) login.findViewById(R.id.passwordWrapper)).getEditText().setText(password);
        login.findViewById(R.id.signInBtn).performClick();
        // Returns on either outcome: the login screen finishing or its sign-in button shown again.
        waitUntil(() -> login.isFinishing() || login.findViewById(R.id.signInBtn).isShown());
    }

    private static void forgot(Activity login, String email) {
        login.findViewById(R.id.forgotBtn).performClick();
        // The dialog's e-mail field is the first child of its custom view frame.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void clickPreference(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicks every preference that has the key, passing a freshly made row view as the
                // clicked item, as a tap would.
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
    }

    private static void select(MainActivity main, int item) throws Exception {
        // Runs the menu item's action the same way a tap on the drawer entry would.
        nav(main).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> true);
    }

    private static NavigationView nav(Activity main) {
        return (NavigationView) main.findViewById(R.id.drawerNav);
    }

    /** What the open drawer shows. */
    private static String drawer(Activity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        // The drawer opens at once, without animation, so its header can be read right away.
        waitUntil(() -> true);
        return screenText(nav(main));
    }

    private static String text(Activity screen) {
        return screenText(screen.getWindow().getDecorView());
    }

    private static EditText field(View form, int wrapper) {
        return ((TextInputLayout) form.findViewById(wrapper)).getEditText();
    }

    private JsonObject user(int id) {
        // Ids start at 1 while the array starts at 0, so user(2) reads index 1.
        return backend.state().getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }
}
