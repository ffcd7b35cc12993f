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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnerix.socialnetwork.activities.ConversationsMessagesActivity;
import com.zalnerix.socialnetwork.activities.FriendsChatActivity;
import com.zalnerix.socialnetwork.activities.MainActivity;
import com.zalnerix.socialnetwork.activities.MessagingActivity;
import com.zalnerix.socialnetwork.activities.ProfileActivity;
import com.zalnerix.socialnetwork.activities.ProfilePreviewActivity;
import com.zalnerix.socialnetwork.services.MainService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void pauseScreens() {
        for (ActivityController<?> c : opened) {
            c.pause();
        }
    }

    @Test
    public void conversationsLoadPageByPageAndShowOfflineNewestFirst() throws Exception {
        signIn("alice_w", "alice123");
        for (int id = 20; id < 24; id++) {
            state("conversations").add(json("{ConversationID:" + id + ",users:[1," + (4 + id % 3) + "]}"));
        }
        RecyclerView list = list(drawerConversations(), R.id.conversationsList, 6);
        assertTrue(rows(list).startsWith("Bob Kane\nLunch tomorrow?\n2024-03-09 12:30\n1\nCarol Mills\nSure, tonight\n"));

        goOffline();
        list = list(drawerConversations(), R.id.conversationsList, 6);
        assertTrue(rows(list).startsWith("Frank Tate\nEmma Scott\nDavid Reed\nFrank Tate\nCarol Mills\nSure, tonight\n"));
    }

    @Test
    public void conversationsReloadOnPushSearchRemoveAndStartNew() throws Exception {
        signIn("alice_w", "alice123");
        MainActivity main = drawerConversations();
        final RecyclerView list = list(main, R.id.conversationsList, 2);
        state("messages").add(json("{id:30,conversationID:2,holderID:3,reply:'See you at 8',date:'2024-03-10 10:00',status:0}"));
        push("newMessage", "{id:30,conversationID:2,holderID:3,reply:'See you at 8'}", "recipientID", "3", "conversationID", "2");
        waitUntil(() -> rows(list).startsWith("Carol Mills\nSee you at 8\n2024-03-10 10:00\n1\nBob Kane"));

        Toolbar bar = (Toolbar) main.findViewById(R.id.app_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("carol", false);
        waitUntil(() -> rows(list).startsWith("Carol Mills") && !rows(list).contains("Bob"));
        longPress(list, 0);
        click(main, "Remove conversation");
        yes();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("[{\"ConversationID\":1,\"users\":[1,2]},{\"ConversationID\":3,\"users\":[2,4]}]", state("conversations").toString());

        main.findViewById(R.id.floatNewConversationButton).performClick();
        assertEquals(FriendsChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private MainActivity drawerConversations() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        ((NavigationView) main.findViewById(R.id.drawerNav)).getMenu().performIdentifierAction(R.id.ConversationsItem, 0);
        return main;
    }

    private static RecyclerView list(Activity a, int id, int rows) throws Exception {
        waitUntil(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) a.findViewById(id);
    }

    private static String rows(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        return screenText(list);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private JsonArray state(String list) {
        return backend.state().getAsJsonArray(list);
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Hands a push to MainService as the push service does. */
    private void push(String type, String message, String... data) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, MainService.class)
                .putExtra("type", type).putExtra("message", message == null ? null : json(message).toString());
        for (int k = 0; k < data.length; k += 2) {
            i.putExtra(data[k], data[k + 1]);
        }
        Robolectric.buildService(MainService.class, i).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private static void longPress(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the shown view with that text, as a finger would. */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
