/*
 * Drives the people screens (friends lists, search, profiles, the profile preview and profile
 * editing) as real activities under Robolectric, against the test backend whose JSON state the
 * tests read and change directly. Before each test a Picasso instance replaces the app-wide one:
 * it records every http or https picture address in pictures and fails every load, so tests can
 * check which pictures were asked for without a network. Most tests sign in through signedIn,
 * reach screens through drawer, open or nextStarted, and wait with waitFor until the expected
 * lines show. Swapping the stored token for one the server refuses, and back, drives the
 * error-then-RETRY paths, and goOffline makes the screens fall back to what they cached.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.*;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.*;
import com.squareup.picasso.*;
import com.zalnerix.socialnetwork.activities.*;
import com.zalnerix.socialnetwork.helpers.M;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The context, backend, signIn, goOffline, pull, waitUntil, nextStarted and screenText used here
 * are not declared in this class, so they come from AppTestBase.
 */
public class PeopleTest extends AppTestBase {
    /** The addresses of the pictures the screens ask Picasso for (no host answers them). */
    private final List<String> pictures = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Sets Picasso's private static singleton through reflection, so every screen that asks
     * Picasso for its shared instance gets this one. It runs before any screen is built in the
     * test.
     */
    @Before
    public void recordPictures() throws Exception {
        field(Picasso.class, "singleton").set(null, new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // startsWith("http") matches both http and https; add on a list always returns
                // true, so recording the address is also what claims the request.
                return data.uri != null && data.uri.getScheme().startsWith("http") && pictures.add(data.uri.toString());
            }

            @Override
            public Result load(Request request, int networkPolicy) throws IOException {
                // Every claimed picture fails, so only the recorded address matters to the
                // assertions.
                throw new IOException();
            }
        }).build());
    }

    /** Snackbars show one at a time app-wide: no other test's may hold the turn. */
    @Before
    @After
    public void freeTheSnackbarTurn() throws Exception {
        // Clearing the static manager instance drops any snackbar still queued from an earlier
        // test, so a RETRY snackbar in this test can show at once; running after the test as well
        // leaves the next test a clear turn.
        field(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager").set(null, null);
    }

    /**
     * The Friends drawer item lists only friends; each of the three app-bar menu items starts its
     * own list screen, and that screen must show its own person and not the main list's friend.
     */
    @Test
    public void friendsAndTheMenuListsShowTheServersUsers() throws Exception {
        MainActivity main = signedIn();
        drawer(main, R.id.FriendsItem);
        waitFor(main, "Bob Kane", "Carol Mills");
        assertFalse(text(main).contains("David Reed"));
        int[] items = {R.id.sent_request, R.id.New_Request, R.id.list_blocked};
        String[] shown = {"David Reed", "Emma Scott", "Frank Tate"};
        // items and shown run in step: the i-th menu item must start a screen that lists shown[i].
        for (int i = 0; i < 3; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Activity list = open(nextStarted(main));
            waitFor(list, shown[i]);
            assertFalse(text(list).contains("Bob Kane"));
        }
    }

    /**
     * Each of the four friend lists first loads with a refused token and must show the RETRY
     * message with no rows, and a pull in that state must still end. RETRY with the real token
     * loads the rows, and a rename on the server followed by a pull must show the new name.
     * Offline, every list is rebuilt from the cache.
     */
    @Test
    public void friendListsRetryRefreshOnPullAndShowTheCacheOffline() throws Exception {
        MainActivity main = signedIn();
        String token = M.getToken(context);
        List<Class<?>> menu = Arrays.<Class<?>>asList(SentRequestActivity.class, NewRequestsActivity.class, BlockedFriendsListActivity.class);
        // Index 0 is the main screen's friends list, so menu lags one behind and is read as
        // menu.get(i - 1).
        int[] swipes = {R.id.swipeFriends, R.id.swipeSentRequestFriendsList, R.id.swipeNewRequestFriendsList, R.id.swipeBlockedFriendsList};
        String[] shown = {"Bob Kane", "David Reed", "Emma Scott", "Frank Tate"};
        for (int i = 0; i < 4; i++) {
            M.setToken("expired", context);
            if (i == 0) {
                drawer(main, R.id.FriendsItem);
            }
            // For i == 0 the main screen already shows the friends list after the drawer tap; the
            // other lists are built fresh from their class.
            Activity list = i == 0 ? main : open(new Intent(context, menu.get(i - 1)));
            waitFor(list, "Could not reach the server. Please try again.", "RETRY");
            assertFalse(text(list).contains(shown[i]));
            SwipeRefreshLayout swipe = pull(list, swipes[i]);
            // swipe is kept from this first pull so that the second pull at the end of the round
            // can be checked with it.
            waitUntil(() -> !swipe.isRefreshing());
            M.setToken(token, context);
            click(list, "RETRY");
            waitFor(list, shown[i]);
            // user returns the backend's own JsonObject, so this rename changes what the server
            // answers to the next request.
            user(shown[i]).addProperty("fullName", "Renamed " + i);
            pull(list, swipes[i]);
            waitFor(list, "Renamed " + i);
            assertFalse(swipe.isRefreshing());
        }
        goOffline();
        drawer(main, R.id.FriendsItem);
        for (int i = 0; i < 4; i++) {
            Activity list = i == 0 ? main : open(new Intent(context, menu.get(i - 1)));
            // Offline, each of the four lists shows every person cached by all four lists, with
            // the renames, and never the signed-in user; a pull ends at once.
            waitFor(list, "Renamed 0", "Carol Mills", "Renamed 1", "Renamed 2", "Renamed 3");
            assertFalse(text(list).contains("Alice Walker"));
            assertFalse(pull(list, swipes[i]).isRefreshing());
        }
    }

    /**
     * Search first shows the server's suggestions. Typing replaces them with the server's matches,
     * and a new query replaces those again. Offline, any query brings back the cached suggestions,
     * still without the signed-in user.
     */
    @Test
    public void searchShowsSuggestionsThenTheServersMatchesAndOfflineTheCache() throws Exception {
        MainActivity main = signedIn();
        drawer(main, R.id.SearchItem);
        waitFor(main, "Bob Kane", "Carol Mills", "David Reed", "Emma Scott", "Frank Tate");
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("mills", false);
        // waitUntil instead of waitFor, because the check also needs an earlier row to be gone.
        waitUntil(() -> text(main).contains("Carol Mills") && !text(main).contains("Bob Kane"));
        search.setQuery("mil", false);
        waitFor(main, "Bob Kane", "Frank Tate");
        goOffline();
        search.setQuery("walker", false);
        waitFor(main, "Bob Kane", "Carol Mills", "David Reed", "Emma Scott", "Frank Tate");
        assertFalse(text(main).contains("Alice Walker"));
    }

    /**
     * After a query has narrowed the results, choosing Friends must show only the friends list,
     * with no search row left over.
     */
    @Test
    public void leavingSearchAfterTypingOpensTheFriendsList() throws Exception {
        MainActivity main = signedIn();
        drawer(main, R.id.SearchItem);
        waitFor(main, "Emma Scott");
        MenuItem item = ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("carol", false);
        waitUntil(() -> !text(main).contains("Emma Scott"));
        drawer(main, R.id.FriendsItem);
        waitFor(main, "Bob Kane", "Carol Mills");
        assertFalse(text(main).contains("Emma Scott"));
        // and leaving Search before its suggestions arrive
        drawer(main, R.id.SearchItem);
        // No wait between the two taps: suggestions that arrive after leaving Search must not
        // replace the friends rows.
        drawer(main, R.id.FriendsItem);
        waitFor(main, "Bob Kane", "Carol Mills");
    }

    /**
     * The header picture on the main screen opens the signed-in user's profile. The profile shows
     * the user name as its title, the four tabs, the info, a post and the friends, and it asks for
     * both the profile and the cover picture. The screen for older platforms shows the same data,
     * with the title on the app bar.
     */
    @Test
    public void profileShowsTheUserWithItsTabs() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.UserImageLarge).performClick();
        ProfileActivity profile = open(nextStarted(main));
        waitUntil(() -> "alice_w".equals(String.valueOf(profile.collapsingToolbar.getTitle())));
        waitFor(profile, "Info", "Gallery", "Posts", "Friends", "Alice Walker", "Graphic designer",
                "12 Rue Victor Hugo, Lyon", "alice@example.com", "Photos and videos", "Weekend hike", "Bob Kane", "Carol Mills");
        waitUntil(() -> pictures.contains("https://social.example/Backend/image/profile/alice.jpg")
                && pictures.contains("https://social.example/Backend/image/cover/alice_cover.jpg"));
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        // Three children are the header plus two picture cells.
        waitUntil(() -> grid.getChildCount() == 3);
        // The header spans the whole width of the grid.
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        // Cells take a third of the width; the delta of 1 allows for rounding, so a 1000-pixel
        // grid passes with cells from 332 to 334 pixels.
        assertEquals(grid.getWidth() / 3, grid.getChildAt(1).getWidth(), 1);

        // User id 1 is the signed-in user.
        Activity old = open(forUser(ProfileActivityForApiUnder19.class, 1));
        waitFor(old, "Graphic designer", "Weekend hike", "Carol Mills");
        waitUntil(() -> "alice_w".equals(((Toolbar) old.findViewById(R.id.app_bar)).getTitle()));
    }

    /**
     * Adds 17 copies of the second seed post, with ids 100 to 116, so the profile has enough posts
     * to page through. The gallery grid and the posts list each load their pages separately.
     */
    @Test
    public void galleryAndPostsComePageByPageWithTheUsersOwnPosts() throws Exception {
        JsonArray posts = backend.state().getAsJsonArray("posts");
        for (int i = 0; i < 17; i++) {
            // Parsing the JSON text again gives a deep copy; adding posts.get(1) itself would add
            // one shared object 17 times, and each id set would overwrite the one before.
            JsonObject post = new JsonParser().parse(posts.get(1).toString()).getAsJsonObject();
            post.addProperty("id", 100 + i);
            posts.add(post);
        }
        signedIn();
        waitFor(open(forUser(ProfileActivity.class, 2)), "New camera test");
        ProfileActivity profile = open(forUser(ProfileActivity.class, 1));
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.FeedsList);
        // page 1 (the header and 5 posts) fits the screen, so the grid asks for page 2 at once
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && grid.getAdapter().getItemCount() == 1 + 10);
        click(profile, "Load more");
        waitUntil(() -> grid.getAdapter().getItemCount() == 1 + 15);
        // Scrolling the grid to its last row is what asks for the next page.
        grid.scrollToPosition(15);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1 + 19);
        // The posts list pages the same way, until it holds 19 rows.
        list.scrollToPosition(4);
        waitUntil(() -> list.getAdapter().getItemCount() == 19);
        // a pull that fails, then one offline: each stops the spinner
        M.setToken("expired", context);
        // The first round pulls with the refused token; its goOffline leaves the second round
        // offline.
        for (int i = 0; i < 2; i++) {
            SwipeRefreshLayout swipe = pull(profile, R.id.swipeFeeds);
            waitUntil(() -> !swipe.isRefreshing());
            goOffline();
        }
    }

    /**
     * The preview of another user shows their user name, the count, Message and See profile, and
     * not Edit profile; the two buttons start messaging and the full profile for user 2. The
     * preview of the signed-in user, reached from the drawer, shows Edit profile instead of
     * Message.
     */
    @Test
    public void previewShowsTheUserAndOpensMessagesTheProfileOrEdit() throws Exception {
        MainActivity main = signedIn();
        drawer(main, R.id.FriendsItem);
        waitFor(main, "Bob Kane");
        ((RecyclerView) main.findViewById(R.id.friendsList)).getChildAt(0).performClick();
        ProfilePreviewActivity bob = open(nextStarted(main));
        waitFor(bob, "bobby_k", "3", "Message", "See profile");
        assertFalse(text(bob).contains("Edit profile"));
        waitUntil(() -> pictures.contains("https://app-backend.example/Backend/image/profile/bob.jpg"));
        click(bob, "Message");
        Intent message = nextStarted(bob);
        assertOpens(MessagingActivity.class, message);
        assertEquals(2, message.getIntExtra("recipientID", 0));
        click(bob, "See profile");
        Intent profile = nextStarted(bob);
        assertOpens(ProfileActivity.class, profile);
        assertEquals(2, profile.getIntExtra("userID", 0));

        drawer(main, R.id.ProfileItem);
        ProfilePreviewActivity me = open(nextStarted(main));
        waitFor(me, "alice_w", "Edit profile");
        assertFalse(text(me).contains("Message"));
        click(me, "Edit profile");
        assertOpens(EditProfileActivity.class, nextStarted(me));
    }

    /**
     * Picks a new profile picture and a new cover, changes the job and sends the form through a
     * failed try and a RETRY. The server then holds the new job and serves exactly the picked
     * bytes, and the main screen opens. The screen for older platforms then shows the saved job
     * and sends a new address and picture the same way.
     */
    @Test
    public void editProfileSendsTheFormAndPicturesToTheServer() throws Exception {
        MainActivity main = signedIn();
        drawer(main, R.id.ProfileItem);
        ProfilePreviewActivity me = open(nextStarted(main));
        waitFor(me, "Edit profile");
        click(me, "Edit profile");
        Activity edit = open(nextStarted(me));
        waitFor(edit, "Alice Walker", "alice_w", "alice@example.com", "Graphic designer");
        // pick returns the bytes it wrote, which are later compared with what the server serves.
        byte[] picture = pick(edit, R.id.fabButtonImage, "face");
        byte[] cover = pick(edit, R.id.fabButtonCover, "cover");
        input(edit, R.id.UserJob).setText("Illustrator");
        updateThroughRetry(edit);
        waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject alice = user("Alice Walker");
        assertEquals("Illustrator", alice.get("userJob").getAsString());
        // The server stores each picture under a name it chooses and records that name in the
        // user's JSON object, so the path is read back from state.
        assertArrayEquals(picture, served("image/profile/" + alice.get("userImage").getAsString()));
        assertArrayEquals(cover, served("image/cover/" + alice.get("userCover").getAsString()));
        assertOpens(MainActivity.class, nextStarted(edit));

        Activity old = open(new Intent(context, EditProfileActivityForApiUnder19.class));
        waitFor(old, "Illustrator");
        input(old, R.id.UserAddress).setText("1 Quai Perrache, Lyon");
        byte[] face = pick(old, R.id.fabButtonImage, "new face");
        updateThroughRetry(old);
        waitUntil(() -> user("Alice Walker").get("userAddress").getAsString().equals("1 Quai Perrache, Lyon"));
        assertArrayEquals(face, served("image/profile/" + user("Alice Walker").get("userImage").getAsString()));
    }

    /**
     * With the stored id set to other accounts, the edit screen shows each account's own server
     * data, not the cached row. Back on id 1 with a refused token, the cached name shows next to
     * RETRY, and the server's newer name replaces it after RETRY. The fields are then checked in a
     * fixed order.
     */
    @Test
    public void editFillsFromTheCacheThenTheServerAndChecksInOrder() throws Exception {
        signedIn();
        // other accounts on this device: the cache holds Alice's row, not theirs
        M.setID(2, context);
        // The value shown comes from the server, since the cache holds no row for user 2.
        waitFor(open(new Intent(context, EditProfileActivity.class)), "bob@example.com");
        M.setID(3, context);
        waitFor(open(new Intent(context, EditProfileActivityForApiUnder19.class)), "carol@example.com");
        M.setID(1, context);
        String token = M.getToken(context);
        M.setToken("expired", context);
        user("Alice Walker").addProperty("fullName", "Alice Walker-Smith");
        Activity edit = open(new Intent(context, EditProfileActivity.class));
        waitFor(edit, "Alice Walker", "RETRY");
        M.setToken(token, context);
        click(edit, "RETRY");
        waitFor(edit, "Alice Walker-Smith");
        input(edit, R.id.UserConfirmPassword).setText("other");
        edit.findViewById(R.id.UpdateBtn).performClick();
        // A confirm password that does not match flags that field without any network call.
        assertNotNull(input(edit, R.id.UserConfirmPassword).getError());

        // fields, bad and good run in step: each bad value fails only its own field's check.
        int[] fields = {R.id.UserConfirmPassword, R.id.FullName, R.id.UserJob, R.id.UserAddress, R.id.UserName, R.id.UserEmail};
        String[] bad = {"other", "Al W", "Art", "Lyon", "ali", "a@b.fr"};
        String[] good = {"secret1", "Alice W", "Illustrator", "Lyon 2e", "alice", "alice@mail.fr"};
        input(edit, R.id.UserPassword).setText("secret1");
        for (int i = 0; i < 6; i++) {
            input(edit, fields[i]).setText(bad[i]);
        }
        // Round i clears every error, taps Update and expects exactly field i flagged, so the
        // checks run in this order and stop at the first failure. Round 0 flags only the confirm
        // password. After field i is fixed, round i + 1 flags the next field. Round 6 flags
        // nothing, and the form is sent.
        for (int i = 0; i <= 6; i++) {
            for (int id : fields) {
                input(edit, id).setError(null);
            }
            edit.findViewById(R.id.UpdateBtn).performClick();
            for (int j = 0; j < 6; j++) {
                // The message "i j" names the round and the field that failed.
                assertEquals(i + " " + j, i == j, input(edit, fields[j]).getError() != null);
            }
            if (i < 6) {
                input(edit, fields[i]).setText(good[i]);
            }
        }
        waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // The user is looked up by the full name sent in round 2.
        assertEquals("secret1", user("Alice W").get("password").getAsString());
        assertEquals("alice@mail.fr", user("Alice W").get("userEmail").getAsString());
    }

    /**
     * Opening both profiles online caches them. Offline, user 2's profile shows its title, job,
     * post and friend, and not the signed-in user's post. Its gallery holds the header plus one
     * post, and the older profile screen and the preview also fill from the cache.
     */
    @Test
    public void offlineTheProfileScreensShowTheCache() throws Exception {
        signedIn();
        waitFor(open(forUser(ProfileActivity.class, 1)), "Weekend hike");
        Intent bob = forUser(ProfileActivity.class, 2);
        waitFor(open(bob), "New camera test", "David Reed");
        goOffline();
        ProfileActivity profile = open(bob);
        waitUntil(() -> "bobby_k".equals(String.valueOf(profile.collapsingToolbar.getTitle())));
        waitFor(profile, "Photographer", "New camera test", "David Reed");
        assertFalse(text(profile).contains("Weekend hike"));
        assertEquals(1 + 1, ((RecyclerView) profile.findViewById(R.id.GalleryList)).getAdapter().getItemCount());
        Activity old = open(bob.setClass(context, ProfileActivityForApiUnder19.class));
        waitUntil(() -> "bobby_k".equals(((Toolbar) old.findViewById(R.id.app_bar)).getTitle()));
        waitFor(open(forUser(ProfilePreviewActivity.class, 2)), "bobby_k", "3");
    }

    /**
     * The sw600dp qualifier makes the screen count as a tablet: the gallery uses five columns, and
     * Message starts the combined conversations screen instead of the messaging screen.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsTheGalleryHasFiveColumnsAndMessagesOpenBesideTheList() throws Exception {
        signedIn();
        ProfileActivity profile = open(forUser(ProfileActivity.class, 1));
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        // The delta of 1 allows for rounding of width / 5.
        assertEquals(grid.getWidth() / 5, grid.getChildAt(1).getWidth(), 1);
        ProfilePreviewActivity bob = open(forUser(ProfilePreviewActivity.class, 2));
        waitFor(bob, "Message");
        click(bob, "Message");
        Intent next = nextStarted(bob);
        assertOpens(ConversationsMessagesActivity.class, next);
        assertEquals(2, next.getIntExtra("recipientID", 0));
    }

    /**
     * Waiting for the header name means the main screen has finished loading the signed-in user
     * before the test goes on.
     */
    private MainActivity signedIn() throws Exception {
        signIn("alice_w", "alice123");
        MainActivity main = open(new Intent(context, MainActivity.class));
        waitUntil(() -> "Alice Walker".equals(((TextView) main.findViewById(R.id.FullName)).getText().toString()));
        return main;
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would. Executing pending
     * transactions finishes the fragment swap before the next findViewById.
     */
    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.drawerNav)).getMenu().performIdentifierAction(item, 0);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The class comes from the intent's component name, so intents read back from nextStarted can
     * be built as they are; a mismatch with the variable's type throws ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * waitFor splits this text on newlines, so every expected text must match one whole line.
     */
    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** Lets time pass, as on a device (snackbars come and go), until the screen shows each text. */
    private static void waitFor(Activity activity, String... texts) throws Exception {
        // The limit is 10 seconds of wall-clock time; failing it prints the whole screen text.
        long end = System.currentTimeMillis() + 10000;
        // containsAll on whole lines: a short text does not match inside a longer line.
        while (!Arrays.asList(text(activity).split("\n")).containsAll(Arrays.asList(texts))) {
            if (System.currentTimeMillis() > end) {
                fail(Arrays.toString(texts) + " not in:\n" + text(activity));
            }
            // Idling the main looper by 10 ms moves the Robolectric clock, so delayed posts such
            // as snackbar timers run; the real sleep gives background work time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Searches the view tree breadth-first from the decor view and clicks the first shown TextView
     * whose text equals the label; buttons are TextViews, so they match too. It fails when none is
     * found.
     */
    private static void click(Activity activity, String label) {
        List<View> views = new ArrayList<View>(Collections.singletonList(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // isShown skips views that are present but hidden.
            if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.isShown()) {
                view.performClick();
                return;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        fail(label + " not shown");
    }

    /** Picks a picture with the button, handed back as a picker app would; returns its bytes. */
    private byte[] pick(Activity activity, int button, String content) throws Exception {
        // The file holds the content text itself, so the bytes the server stores can be compared
        // byte for byte with the returned array.
        File file = new File(context.getCacheDir(), content + ".jpg");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // The button must start the picker first: getNextStartedActivityForResult then yields the
        // intent that receiveResult answers.
        activity.findViewById(button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return content.getBytes("UTF-8");
    }

    /** Sends the form with a token the server refuses, then taps RETRY with the right one. */
    private void updateThroughRetry(Activity edit) throws Exception {
        String token = M.getToken(context);
        M.setToken("expired", context);
        // Waiting for RETRY before the token is restored makes sure the first send used the
        // refused token.
        edit.findViewById(R.id.UpdateBtn).performClick();
        waitFor(edit, "RETRY");
        M.setToken(token, context);
        click(edit, "RETRY");
    }

    private byte[] served(String path) throws Exception {
        // Reads the bytes the test backend serves for the path on its own local port.
        return new URL("http://127.0.0.1:" + backend.port() + "/Backend/" + path).openStream().readAllBytes();
    }

    /**
     * Returns the backend's own JsonObject for the first user with that full name, so changes to
     * it reach the server. It throws an AssertionError with the name when no user matches.
     */
    private JsonObject user(String fullName) {
        for (JsonElement e : backend.state().getAsJsonArray("users")) {
            if (fullName.equals(e.getAsJsonObject().get("fullName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(fullName);
    }

    private Intent forUser(Class<?> screen, int userID) {
        return new Intent(context, screen).putExtra("userID", userID);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static EditText input(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * setAccessible allows private fields; the callers pass null to set because both fields are
     * static.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
