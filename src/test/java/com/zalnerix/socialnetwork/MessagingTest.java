/*
 * Exercises the conversations list, chat threads, friend picker, tablet split screen and push
 * handling against a Backend, signed in as alice_w before each test. Screens are driven through
 * helpers that open activities, follow their started intents, and wait for exact row counts.
 * Results are checked both on screen and in the Backend's JSON state lists, which show what was
 * sent or removed. Pushes are delivered by starting MainService with a receive intent. Emptying
 * the Backend's tokens object makes later requests fail, which the refresh and send error cases
 * rely on.
 */
package com.zalnerix.socialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.zalnerix.socialnetwork.activities.ConversationsMessagesActivity;
import com.zalnerix.socialnetwork.activities.FriendsChatActivity;
import com.zalnerix.socialnetwork.activities.MainActivity;
import com.zalnerix.socialnetwork.activities.MessagingActivity;
import com.zalnerix.socialnetwork.activities.ProfileActivity;
import com.zalnerix.socialnetwork.activities.ProfilePreviewActivity;
import com.zalnerix.socialnetwork.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTestBase {

    /** Alice signed in; no screen left resumed by other tests takes the pushes. */
    @Before
    public void aliceWithNoScreenResumed() throws Exception {
        // MainService keeps a static callbacks list; screens left registered by earlier tests in
        // the same JVM would otherwise take pushes, so it is emptied by reflection.
        Field callbacks = MainService.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        // signIn stores the token and id, so MainActivity opens into the app rather than the login
        // screen.
        signIn("alice_w", "alice123");
    }

    @Test
    public void conversationsLoadPageByPageAndShowOfflineNewestFirst() throws Exception {
        // Adds conversations 20 to 23; with the 2 seeded ones the list must reach 6 rows.
        conversations(24);
        MainActivity main = drawerConversations();
        RecyclerView list = list(main, R.id.conversationsList, 6);
        assertTrue(rows(list).startsWith("Bob Kane\nLunch tomorrow?\n2024-03-09 12:30\n1\nCarol Mills\nSure, tonight\n"));

        goOffline();
        // Offline, the pull stops refreshing at once, so no wait is needed.
        assertFalse(pull(main, R.id.swipeConversations).isRefreshing());
        // Reopened offline, the cached rows come newest first. Conversation 23 (with user
        // 4+23%3=6) leads, then 22, 21 and 20, before the seeded one with user 3.
        list = list(drawerConversations(), R.id.conversationsList, 6);
        assertTrue(rows(list).startsWith("Frank Tate\nEmma Scott\nDavid Reed\nFrank Tate\nCarol Mills\nSure, tonight\n"));
    }

    @Test
    public void conversationsReloadOnPushSearchAndRemove() throws Exception {
        MainActivity main = drawerConversations();
        RecyclerView list = list(main, R.id.conversationsList, 2);
        // page 2 (the first page is all in view) comes back first
        waitUntil(() -> !main.findViewById(R.id.loadingPanel).isShown());
        // The message is stored before the push, so the reload the push causes finds it and moves
        // conversation 2 to the top with an unread count of 1.
        state("messages").add(json("{id:30,conversationID:2,holderID:3,reply:'See you at 8',date:'2024-03-10 10:00',status:0}"));
        newMessage(2, 3, "See you at 8");
        waitUntil(() -> rows(list).startsWith("Carol Mills\nSee you at 8\n2024-03-10 10:00\n1\nBob Kane"));

        ((SearchView) ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("carol", false);
        // The lower-case query still matches the capitalised name, so the filter ignores case and
        // keeps just that row.
        waitUntil(() -> rows(list).startsWith("Carol Mills") && !rows(list).contains("Bob"));
        // Long press starts selection mode, its bar offers the remove item, and yes() confirms the
        // dialog.
        longPress(list, 0);
        action(main, R.id.item_remove_conversation);
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // The Backend no longer holds a conversation whose users are [1,3].
        assertFalse(state("conversations").toString().contains("[1,3]"));

        // With no tokens the refresh request fails; the test requires only that the spinner stops.
        backend.state().getAsJsonObject("tokens").entrySet().clear();
        SwipeRefreshLayout pulled = pull(main, R.id.swipeConversations);
        waitUntil(() -> !pulled.isRefreshing());
    }

    @Test
    public void newConversationButtonOpensTheThreadWithAPickedFriend() throws Exception {
        MainActivity main = drawerConversations();
        list(main, R.id.conversationsList, 2);
        main.findViewById(R.id.floatNewConversationButton).performClick();
        FriendsChatActivity friends = next(main);
        RecyclerView list = list(friends, R.id.friendsChatList, 2);
        // Each friend row shows a name line and a status line.
        assertEquals("Bob Kane\nonline\nCarol Mills\nonline\n", rows(list));
        click(list, "Carol Mills");
        MessagingActivity thread = next(friends);
        // Picking a friend opens the existing conversation with that friend, not an empty one.
        assertTrue(rows(list(thread, R.id.listMessages, 2)).contains("Can you send me the poster?"));
        waitUntil(() -> "Carol Mills".equals(text(thread, R.id.toolbar_title)));

        backend.state().getAsJsonObject("tokens").entrySet().clear();
        SwipeRefreshLayout pulled = pull(friends, R.id.swipeFriendsChat);
        waitUntil(() -> !pulled.isRefreshing());
        goOffline();
        // Offline, the pull in the friend picker ends at once, as it does in the conversations
        // list.
        assertFalse(pull(friends, R.id.swipeFriendsChat).isRefreshing());
    }

    @Test
    public void threadShowsRecipientAndSendsTextAndPicture() throws Exception {
        MainActivity main = drawerConversations();
        click(list(main, R.id.conversationsList, 2), "Bob Kane");
        MessagingActivity thread = next(main);
        RecyclerView messages = list(thread, R.id.listMessages, 4);
        // Online the thread lists its 4 messages oldest first, so the newest is the last row.
        assertTrue(rows(messages).endsWith("Wow, nice shot\n2024-03-07 09:06\nLunch tomorrow?\n2024-03-09 12:30\n"));
        waitUntil(() -> "online".equals(text(thread, R.id.toolbar_status)));
        assertEquals("Bob Kane", text(thread, R.id.toolbar_title));
        // Picasso takes the placeholder away while it fetches the avatar
        assertNull(((ImageView) thread.findViewById(R.id.toolbar_image)).getDrawable());

        send(thread, "Caf\u00e9 \"ok\"", false);
        assertEquals("Caf\\u00E9 \\\"ok\\\"", last().get("reply").getAsString());
        assertTrue(rows(messages).contains("Caf\u00e9 \"ok\""));
        send(thread, "", true);
        // Empty text with a picture is still sent, and the stored message has an image field.
        assertTrue(last().has("image"));

        thread.findViewById(R.id.send_button).performClick();
        // Empty text with no picture is refused with a toast. The count stays at the 7 seeded
        // messages plus the two sent above.
        assertEquals(thread.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(9, state("messages").size());

        // a removed picture is not shown with the sent message
        pick(thread);
        thread.findViewById(R.id.removeBtn).performClick();
        send(thread, "No picture", false);
        // The preview of the last row stays hidden once the picked picture was removed before
        // sending.
        assertFalse(lastRow(messages).findViewById(R.id.imagePreview).isShown());
    }

    @Test
    public void threadTakesPushesAndItsMenuShowsTheProfileAndRemovesIt() throws Exception {
        MessagingActivity thread = thread(1, 2);
        RecyclerView messages = list(thread, R.id.listMessages, 4);
        newMessage(1, 2, "Still there?");
        // The push idles the looper itself, so a message for the open conversation is appended
        // without a wait.
        assertTrue(rows(messages).endsWith("Still there?\n"));
        newMessage(2, 3, "Elsewhere");
        // A push for another conversation leaves this thread unchanged.
        assertFalse(rows(messages).contains("Elsewhere"));
        // Having the thread open makes the Backend's seventh stored message reach status 1.
        waitUntil(() -> state("messages").get(6).getAsJsonObject().get("status").getAsInt() == 1);

        state("messages").add(json("{id:31,conversationID:1,holderID:2,reply:'Call me',date:'2024-03-10 10:00',status:0}"));
        // A statusMessage push makes the thread reload, which brings in message 31 stored just
        // before.
        push("statusMessage", "{id:3,conversationID:1,holderID:1}", "status", "1");
        waitUntil(() -> rows(messages).endsWith("Lunch tomorrow?\n2024-03-09 12:30\nCall me\n2024-03-10 10:00\n"));

        shadowOf(thread).clickMenuItem(R.id.item_see_profile);
        // The profile item opens ProfileActivity for the recipient, user 2.
        assertEquals(2, ((ProfileActivity) next(thread)).getIntent().getIntExtra("userID", 0));

        shadowOf(thread).clickMenuItem(R.id.item_remove_conversation);
        yes();
        // Removing the conversation finishes the thread and starts MainActivity, and the Backend
        // drops [1,2].
        waitUntil(thread::isFinishing);
        assertTrue(next(thread) instanceof MainActivity);
        assertFalse(state("conversations").toString().contains("[1,2]"));
    }

    @Test
    public void emojisAndSelectedMessagesCopiedDeletedAndTransferred() throws Exception {
        MessagingActivity thread = thread(1, 2);
        RecyclerView messages = list(thread, R.id.listMessages, 4);
        EditText box = (EditText) thread.findViewById(R.id.MessageWrapper);
        // a tap gives the box the focus; Robolectric is told so
        box.requestFocus();
        shadowOf(thread).setCurrentFocus(box);
        thread.findViewById(R.id.emoticonBtn).performClick();
        // Idling lets the emoji grid lay out, so its first cell exists for the click.
        shadowOf(getMainLooper()).idle();
        GridView grid = (GridView) thread.findViewById(R.id.Emoji_GridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The box then holds exactly the emoji of the first grid item.
        assertEquals(((Emojicon) grid.getAdapter().getItem(0)).getEmoji(), box.getText().toString());
        View backspace = thread.findViewById(R.id.emojis_backspace);
        // A down and an up on backspace delete that emoji, leaving the box empty.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("", box.getText().toString());

        longPress(messages, 2);
        action(thread, R.id.item_action_copier);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying row 2 puts its text on the clipboard as the first clip item.
        assertEquals("Wow, nice shot", clipboard.getPrimaryClip().getItemAt(0).getText());
        longPress(messages, 3);
        action(thread, R.id.item_action_delete);
        yes();
        // Deleting row 3 takes the list from 4 to 3 rows and removes the message from the Backend
        // too.
        waitUntil(() -> messages.getAdapter().getItemCount() == 3);
        assertFalse(state("messages").toString().contains("Lunch tomorrow?"));

        longPress(messages, 2);
        // Transfer opens the friend picker; picking a friend opens a thread to that user with the
        // text already in the box.
        action(thread, R.id.item_action_transfer);
        FriendsChatActivity friends = next(thread);
        click(list(friends, R.id.friendsChatList, 2), "Carol Mills");
        MessagingActivity carol = next(friends);
        assertEquals("Wow, nice shot", text(carol, R.id.MessageWrapper));
        assertEquals(3, carol.getIntent().getIntExtra("recipientID", 0));
    }

    @Test
    public void offlineTheThreadShowsItsCachedMessagesNewestFirst() throws Exception {
        // The first visit, online, fills the cache that the offline visit below reads.
        list(thread(1, 2), R.id.listMessages, 4);
        goOffline();
        // the first message sits by the box
        RecyclerView messages = list(thread(1, 2), R.id.listMessages, 4);
        // Offline the order is reversed, so the oldest message ends the list next to the box.
        assertTrue(rows(messages).endsWith("Fine thanks! Look at this\n2024-03-07 09:05\nHi Bob, how are you?\n2024-03-07 09:00\n"));
        // a push adds to the cached messages shown
        newMessage(1, 2, "Still there?");
        // 4 cached messages plus the pushed one give 5 rows.
        assertEquals(5, messages.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheListAndTheThreadSideBySide() throws Exception {
        // With the sw600dp qualifier, tapping a conversation opens ConversationsMessagesActivity,
        // which shows the list and the thread together.
        MainActivity main = drawerConversations();
        RecyclerView list = list(main, R.id.conversationsList, 2);
        // Ten more conversations (20 to 29) are added after the first load, so the split screen
        // must fetch them page by page.
        conversations(30);
        click(list, "Bob Kane");
        ConversationsMessagesActivity both = next(main);
        RecyclerView conversations = (RecyclerView) both.findViewById(R.id.conversationsList);
        // the user scrolls to the end until every page is in
        waitUntil(() -> {
            // Each pass scrolls far past the end to trigger the next page, until all 12 (2 seeded
            // plus 10) are in.
            conversations.scrollBy(0, 100000);
            return conversations.getAdapter().getItemCount() == 12;
        });
        RecyclerView messages = list(both, R.id.listMessages, 4);
        waitUntil(() -> "Bob Kane".equals(text(both, R.id.toolbar_title)));

        send(both, "", true);
        assertTrue(last().has("image"));
        send(both, "C:\\new\\table \"x\"", false);
        assertFalse(last().has("image"));
        // Backslashes are doubled and quotes escaped in the stored reply, while the row shows the
        // typed text.
        assertEquals("C:\\\\new\\\\table \\\"x\\\"", last().get("reply").getAsString());
        assertTrue(rows(messages).contains("C:\\new\\table \"x\""));

        newMessage(1, 2, "Nice!");
        assertTrue(rows(messages).contains("Nice!"));
        // As on the phone screen, having the thread open makes the seventh stored message reach
        // status 1.
        waitUntil(() -> state("messages").get(6).getAsJsonObject().get("status").getAsInt() == 1);
        newMessage(2, 3, "Elsewhere");
        assertFalse(rows(messages).contains("Elsewhere"));

        // a picture handed over through setImageUriValue, then removed, is not sent
        both.setImageUriValue(Uri.fromFile(new File(context.getCacheDir(), "pick.jpg")));
        both.findViewById(R.id.removeBtn).performClick();
        send(both, "No picture", false);
        assertFalse(last().has("image"));

        // The list may be scrolled to the end, so the first visible child's adapter position is
        // used, not 0.
        longPress(conversations, conversations.getChildAdapterPosition(conversations.getChildAt(0)));
        action(both, R.id.item_remove_conversation);
        yes();
        // The shown list drops by one, from 12 to 11.
        waitUntil(() -> conversations.getAdapter().getItemCount() == 11);
        assertEquals(12, state("conversations").size());

        backend.state().getAsJsonObject("tokens").entrySet().clear();
        SwipeRefreshLayout pulled = pull(both, R.id.swipeConversations);
        waitUntil(() -> !pulled.isRefreshing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void beforeAnyProfileArrivesTheToolbarOpensTheRecipientAndSendWorks() throws Exception {
        List<Activity> threads = new ArrayList<>();
        // nothing is cached yet, and the server answers only once the user has tapped and sent
        synchronized (backend) {
            for (Class<? extends Activity> type : Arrays.asList(MessagingActivity.class, ConversationsMessagesActivity.class)) {
                // The same chat intent is re-targeted at each screen class, so both are tested
                // with conversation 1 and recipient 2.
                Activity thread = open(type, chat(1, 2).setClass(context, type));
                // The toolbar is tapped before any profile reply has arrived.
                thread.findViewById(R.id.toolbarLinear).performClick();
                ((EditText) thread.findViewById(R.id.MessageWrapper)).setText("Quick one");
                thread.findViewById(R.id.send_button).performClick();
                threads.add(thread);
            }
        }
        for (Activity thread : threads) {
            // Both toolbar taps still started a profile for user 2, and each send finishes with
            // the send button shown again.
            assertEquals(2, nextStarted(thread).getIntExtra("userID", 0));
            waitUntil(() -> thread.findViewById(R.id.send_button).isShown());
        }
        // The two sends are stored: 7 seeded plus 2 makes 9, the last being the typed text.
        assertEquals(9, state("messages").size());
        assertEquals("Quick one", last().get("reply").getAsString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMessageButtonOpensANewThreadToThatUser() throws Exception {
        start();
        ProfilePreviewActivity david = open(ProfilePreviewActivity.class, new Intent(context, ProfilePreviewActivity.class).putExtra("userID", 4));
        waitUntil(() -> david.findViewById(R.id.MsgBtn).isShown());
        david.findViewById(R.id.MsgBtn).performClick();
        ConversationsMessagesActivity both = next(david);
        // The default of -1 tells a missing extra apart from 0, which marks a new conversation.
        assertEquals(0, both.getIntent().getIntExtra("conversationID", -1));
        assertTrue(both.findViewById(R.id.MessagesLayout).isShown());
        waitUntil(() -> "David Reed".equals(text(both, R.id.toolbar_title)));
        send(both, "Hello David", false);
        // The first send creates the conversation with users [1,4] on the Backend.
        assertTrue(state("conversations").toString().contains("[1,4]"));

        Activity none = open(ConversationsMessagesActivity.class, new Intent(context, ConversationsMessagesActivity.class));
        // Opened with no extras, the split screen lists 3 conversations, the new one included, and
        // hides the message pane.
        list(none, R.id.conversationsList, 3);
        assertFalse(none.findViewById(R.id.MessagesLayout).isShown());
    }

    @Test
    public void pushWithNoScreenOpenNotifiesAndOpeningTheThreadClearsIt() throws Exception {
        newMessage(2, 3, "Caf\\\\u00e9?");
        // The notification id equals the conversation id: conversation 2 here, and 1 in the
        // paused-thread test.
        Notification note = shadowOf(notifications()).getNotification(2);
        assertEquals("Caf\u00e9?", shadowOf(note).getContentText().toString());
        MainActivity main = open(MainActivity.class, shadowOf(note.contentIntent).getSavedIntent());
        click(list(main, R.id.conversationsList, 2), "Carol Mills");
        next(main);
        // Opening the conversation from the list cancels its notification.
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void pausedThreadLeavesPushesToNotificationsAndRefusedSendKeepsText() throws Exception {
        start();
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<MessagingActivity> screen = Robolectric.buildActivity(MessagingActivity.class, chat(1, 2)).setup();
        MessagingActivity thread = screen.get();
        RecyclerView messages = list(thread, R.id.listMessages, 4);
        screen.pause();
        newMessage(1, 2, "Later");
        // While paused, the thread ignores the push: the row count stays at 4 and a notification
        // is posted instead.
        assertEquals(4, messages.getAdapter().getItemCount());
        assertTrue(shadowOf(notifications()).getNotification(1) != null);
        screen.resume();

        backend.state().getAsJsonObject("tokens").entrySet().clear();
        ((EditText) thread.findViewById(R.id.MessageWrapper)).setText("Lost?");
        thread.findViewById(R.id.send_button).performClick();
        // With the tokens emptied the send fails, and the ServerError toast appears.
        waitUntil(() -> thread.getString(R.string.ServerError).equals(ShadowToast.getTextOfLatestToast()));
        // The typed text stays in the box and no row is added.
        assertEquals("Lost?", text(thread, R.id.MessageWrapper));
        assertEquals(4, messages.getAdapter().getItemCount());
    }

    /** Alice's conversations 20 to (not with) the given id, with David, Emma or Frank. */
    private void conversations(int to) {
        for (int id = 20; id < to; id++) {
            // The partner id is 4+id%3, so ids 20, 21 and 22 give users 6, 4 and 5, and the cycle
            // repeats.
            state("conversations").add(json("{ConversationID:" + id + ",users:[1," + (4 + id % 3) + "]}"));
        }
    }

    /** The app started: the user's details are in once the drawer shows the name. */
    private MainActivity start() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        // The drawer's name field is the sign that the user's details have arrived.
        waitUntil(() -> "Alice Walker".equals(text(main, R.id.FullName)));
        return main;
    }

    private MainActivity drawerConversations() throws Exception {
        MainActivity main = start();
        ((NavigationView) main.findViewById(R.id.drawerNav)).getMenu().performIdentifierAction(R.id.ConversationsItem, 0);
        return main;
    }

    private MessagingActivity thread(int conversationID, int recipientID) throws Exception {
        start();
        return open(MessagingActivity.class, chat(conversationID, recipientID));
    }

    private Intent chat(int conversationID, int recipientID) {
        return new Intent(context, MessagingActivity.class).putExtra("conversationID", conversationID).putExtra("recipientID", recipientID);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity a) throws Exception {
        Intent i = nextStarted(a);
        // The class comes from the intent's component; the cast is unchecked, so a wrong target
        // type fails only where it is used.
        return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    private static RecyclerView list(Activity a, int id, int rows) throws Exception {
        // Waits for the view to exist and hold exactly this many rows; any other count ends in a
        // time-out.
        waitUntil(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) a.findViewById(id);
    }

    private static String rows(RecyclerView list) {
        // Idling first lets the adapter bind pending rows before their text is read.
        shadowOf(getMainLooper()).idle();
        return screenText(list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text, picks a picture (if asked) from the chooser and presses send. */
    private void send(Activity a, String text, boolean picture) throws Exception {
        // The count is taken first; the wait ends once the Backend holds more messages and the
        // send button shows again.
        int sent = state("messages").size();
        if (picture) {
            pick(a);
        }
        ((EditText) a.findViewById(R.id.MessageWrapper)).setText(text);
        a.findViewById(R.id.send_button).performClick();
        waitUntil(() -> state("messages").size() > sent && a.findViewById(R.id.send_button).isShown());
    }

    /** Picks a picture from the chooser the picture button opens. */
    private void pick(Activity a) throws Exception {
        File file = new File(context.getCacheDir(), "pick.jpg");
        // A three-byte file is enough for the chooser result; its content is never checked here.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        a.findViewById(R.id.pictureBtn).performClick();
        // The result is delivered to the chooser intent the button just started.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static View lastRow(RecyclerView list) {
        rows(list);
        // The last row is returned only if it is laid out; otherwise findViewByPosition gives
        // null.
        return list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    private JsonArray state(String list) {
        return backend.state().getAsJsonArray(list);
    }

    private JsonObject last() {
        return state("messages").get(state("messages").size() - 1).getAsJsonObject();
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void newMessage(int conversationID, int from, String reply) {
        // The message id is always 40, and the sender is passed as the recipientID extra.
        push("newMessage", "{id:40,conversationID:" + conversationID + ",holderID:" + from + ",reply:'" + reply + "'}",
                "recipientID", "" + from, "conversationID", "" + conversationID);
    }

    /** Hands a push to MainService as the push service does. */
    private void push(String type, String message, String... data) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("message", json(message).toString());
        // The data arguments come as key, value pairs; an odd count throws at the last key.
        for (int k = 0; k < data.length; k += 2) {
            i.putExtra(data[k], data[k + 1]);
        }
        // Checks the manifest routes this action to MainService before the service is started
        // directly.
        assertEquals(MainService.class.getName(), context.getPackageManager().resolveService(i, 0).serviceInfo.name);
        Robolectric.buildService(MainService.class, i).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private static void longPress(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // A down event, held for a second of looper time so the long press fires, then cancelled
        // so no click follows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    private static void click(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose text starts with the given text is clicked, not only the first.
            if (screenText(list.getChildAt(i)).startsWith(text)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /** Picks an item of the selection bar's menu, its overflow included. */
    private static void action(Activity a, int item) {
        // The selection bar exists only while selection mode is on; going through its menu reaches
        // overflow items too.
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(item, 0);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
