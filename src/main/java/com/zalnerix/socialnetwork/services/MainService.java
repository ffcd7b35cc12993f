/*
 * Receives push messages on the listener service's thread and hands each one to the main thread,
 * where the JSON is parsed and routed. Screens put a ReceiverCallback into the static list with
 * addCallback and take it out with removeCallback. While the list is empty, a new message becomes
 * a notification and a status change is dropped.
 */
package com.zalnerix.socialnetwork.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.MainActivity;
import com.zalnerix.socialnetwork.data.MessagesItem;
import com.zalnerix.socialnetwork.receiver.ReceiverCallback;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the pushes arrive. The data says what happened: "type" is "newMessage" or
 * "statusMessage", "message" is the MessagesItem as JSON, and "recipientID", "conversationID" and
 * "status" are numbers in text. Each push goes to the registered screens on the main thread; a new
 * message with no screen registered becomes a notification whose id is the conversation id.
 */
public class MainService extends GcmListenerService {
    private static final String CHANNEL = "messages";
    /**
     * Static, so all screens and every delivery share it; the deliveries iterate it on the main
     * thread.
     */
    private static List<ReceiverCallback> callbacks = new ArrayList<>();

    public static void addCallback(ReceiverCallback callback) {
        // A duplicate registration would deliver every push twice, so it is ignored.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(ReceiverCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        final String json = data.getString("message");
        // Parsing and the callbacks run on the main looper, so callbacks may update views
        // directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A push without "message" passes null to the callbacks.
                MessagesItem message = json == null ? null : new Gson().fromJson(json, MessagesItem.class);
                if ("newMessage".equals(data.getString("type"))) {
                    // Both ids must be present as decimal text; parseInt throws
                    // NumberFormatException otherwise.
                    int recipientID = Integer.parseInt(data.getString("recipientID"));
                    int conversationID = Integer.parseInt(data.getString("conversationID"));
                    if (callbacks.isEmpty()) {
                        // With nobody registered the loop below runs zero times, so the
                        // notification is the only outcome.
                        showNotification(message, conversationID);
                    }
                    for (ReceiverCallback callback : callbacks) {
                        callback.onReceivedNewMessage(message, recipientID, conversationID);
                    }
                } else if ("statusMessage".equals(data.getString("type"))) {
                    for (ReceiverCallback callback : callbacks) {
                        callback.onStatusMessageChanged(message, data.getString("status"));
                    }
                }
            }
        });
    }

    /** A tap opens MainActivity on the conversations. */
    private void showNotification(MessagesItem message, int conversationID) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name and description.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Conversations", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the conversation id as request code gives each conversation its own PendingIntent;
        // newer Android versions require a mutability flag, here FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, conversationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(StringEscapeUtils.unescapeJava(message.getReply()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // A later message in the same conversation replaces this notification, and M.cancel with
        // the same id clears it.
        manager.notify(conversationID, builder.build());
    }
}
