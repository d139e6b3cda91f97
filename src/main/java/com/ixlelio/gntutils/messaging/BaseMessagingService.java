/*
 * Routes Firebase Cloud Messaging callbacks to subclass hooks. Each incoming message goes to
 * createDataNotification together with a local broadcaster, and each new token goes to
 * sendRegistrationToServer. Static helpers keep a badge count per messaging id in the app's
 * private preferences.
 */
package com.ixlelio.gntutils.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "a";
    private static final String KEY_BADGE_COUNTER = "ws_key_badge_counter";

    private LocalBroadcastManager mBroadcaster;

    /**
     * The key joins the prefix, messagingId and package name, e.g. ws_key_badge_counter_chat_pkg.
     * A key that was never saved reads as 0.
     */
    public static int readBadgeCounter(final Context context, final String messagingId) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        return prefs.getInt(KEY_BADGE_COUNTER + "_" + messagingId + "_" + context.getPackageName(), 0);
    }

    public static void saveBadgeCounter(final Context context, final String messagingId, int badgeCounter) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            // apply() updates memory at once and writes to disk in the background. A null context
            // skips the save without any error.
            prefs.edit().putInt(KEY_BADGE_COUNTER + "_" + messagingId + "_" + context.getPackageName(), badgeCounter).apply();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so it exists before any onMessageReceived call passes it to subclasses.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    protected abstract void sendRegistrationToServer(String token);

    protected abstract void createDataNotification(RemoteMessage remoteMessage, LocalBroadcastManager broadcaster);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        createDataNotification(remoteMessage, mBroadcaster);
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
        super.onNewToken(token);
    }
}
