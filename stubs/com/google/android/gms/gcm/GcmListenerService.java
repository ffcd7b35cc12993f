/* Stands in for Google Play services' GcmListenerService (push receiving), written for this project. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A service that is handed each push message as an Intent with the action
 * "com.google.android.c2dm.intent.RECEIVE", the sender in the "from" extra and the message's data
 * as the other extras.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Called with the sender and data of each push message.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // Runs on the main thread here, where Play services calls onMessageReceived on a
            // background thread.
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
