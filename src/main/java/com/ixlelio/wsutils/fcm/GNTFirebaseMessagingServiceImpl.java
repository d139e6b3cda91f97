/*
 * Turns incoming data messages into local broadcasts, notification-history entries and system
 * notifications, and uploads new registration tokens. createDataNotification reads display fields
 * from the data map and parses its JSON payload into a MenuEntry. System entries only send a
 * redeem broadcast. Other entries raise a per-app badge counter and are saved to history. Unless
 * the entry is system or silent, setupNotification posts a notification whose channel, importance,
 * sound and large icon follow the priority and icon strings. Its tap intent reopens a resolved
 * activity with the raw payload.
 */
package com.ixlelio.wsutils.fcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DefaultSettings.MenuEntry;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.messaging.BaseMessagingService;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSClassResolver;
import com.ixlelio.wsutils.branding.BrandingUtils;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.App;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Firebase messaging service class implementation
 */
public class GNTFirebaseMessagingServiceImpl extends BaseMessagingService {

    /**
     * Channel id used on Android O and later; setChannelId overwrites it from the priority string
     * before each use, and the initial value equals the default branch.
     */
    private static String FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_default";
    private static final String FIREBASE_NOTIFY_CHANNEL = "ws_firebase_notify_channel";
    /**
     * Local broadcast action for system entries; its intent carries the extras public_id and
     * points.
     */
    public static final String FIREBASE_ACTION_REDEEM = "ws_firebase_action_redeem";
    public static final String FIREBASE_ACTION_BAGDE_COUNTER = "ws_firebase_action_badge_counter";

    /**
     * Data-map key holding the JSON payload, reused as the extra name that carries the raw payload
     * to the opened activity.
     */
    public static final String KEY_NOTIFY_PAYLOAD = "payload";

    private static final String TAG = GNTFirebaseMessagingServiceImpl.class.getCanonicalName();

    /**
     * Order of steps: read fields with defaults, parse the payload, then either send the redeem
     * broadcast or update badge and history, and finally post a notification unless the entry is
     * system or silent.
     */
    @Override
    public void createDataNotification(RemoteMessage message, LocalBroadcastManager broadcastManager) {
        if (message == null || message.getData() == null) {
            return;
        }

        Map<String,String> map = message.getData();

        // Missing keys become "" or "default"; a "default" priority or icon later selects the
        // default branch of each priority switch and the launcher icon.
        String title = map.get("title") != null ? map.get("title") : "";
        String body = map.get("body") != null ? map.get("body") : "";
        String sound = map.get("sound") != null ? map.get("sound") : "";
        String vibration = map.get("vibration") != null ? map.get("vibration") : "";
        String priority = map.get("priority") != null ? map.get("priority") : "default";
        String icon = map.get("icon") != null ? map.get("icon") : "default";
        boolean hideNotification = false;
        boolean isSilent = false;
        String appID = "";
        boolean isBrandedApp = false;

        // An empty or missing title falls back to the localized new-message string.
        if (title.isEmpty()) {
            title = getResources().getString(R.string.new_message);
        }

        try {
            Gson gson = new Gson();

            // A missing payload gives a null json string, for which Gson returns null, so every
            // flag stays false and a notification is still shown with an empty app id.
            MenuEntry entry = gson.fromJson(map.get(KEY_NOTIFY_PAYLOAD), MenuEntry.class);

            if (entry != null) {
                isSilent = entry.isSilent();
                hideNotification = entry.isSystem();
                appID = entry.getAppId();
                isBrandedApp = entry.isBranded();

                // System entries get no badge, no history entry and no notification; only
                // listeners registered on the local broadcast manager learn of them.
                if (hideNotification) {
                    if (broadcastManager != null) {
                        Intent intent = new Intent(FIREBASE_ACTION_REDEEM);
                        intent.putExtra("public_id", entry.getRedeem());
                        intent.putExtra("points", entry.getPoints());
                        broadcastManager.sendBroadcast(intent);
                    }
                }
                else {
                    // Use this app's id when the notification has no app id or the same one
                    String thisAppID = App.readAppID(getBaseContext());
                    // An empty app id or this app's own id resolves to this app's id; any other id
                    // is kept, so the badge and history for that other app are updated instead.
                    appID = (appID.isEmpty() || appID.equals(thisAppID)) ?
                            thisAppID : appID;

                    // increase Notification Popup Badge Counter
                    int count = readBadgeCounter(getBaseContext(), appID);
                    // Badge counters are stored per app id; for example a stored 2 becomes 3.
                    count++;

                    // Save the badge counter for this app id
                    saveBadgeCounter(getBaseContext(), appID, count);

                    // Notify listeners to increase the badge value
                    if (appID.isEmpty() || appID.equals(thisAppID)) {
                        if (broadcastManager != null) {
                            Intent intent = new Intent(FIREBASE_ACTION_BAGDE_COUNTER);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }

                    entry.setDisplayTime(entry.getDisplayTime());

                    // Set badge state as NEW
                    if (entry.getPagetype() != null && !entry.getPagetype().isEmpty()) {
                        entry.setBadgeStateNew(true);
                    }
                    else if (entry.getContentType() != null && !entry.getContentType().isEmpty()) {
                        entry.setBadgeStateNew(true);
                    }

                    // The body from the data map replaces the payload's body before the entry is
                    // stored.
                    entry.setBody(body);

                    // The prefix is added before saving, so the history entry keeps the prefixed
                    // id.
                    addPrefixToId(entry);

                    /* Save item to the notification history */
                    WSNotificationHistoryFragment.saveNotificationToHistory(getBaseContext(), appID, entry);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Silent entries are still counted and saved to history above, but nothing is displayed.
        if (hideNotification || isSilent) {
            return;
        }

        setupNotification(title, body, getPendingIntent(map, appID, isBrandedApp), sound, vibration, icon, priority);
    }

    /**
     * The target activity is chosen by WSClassResolver; it receives the action resolve_from_json
     * and the payload as an unparsed string, not the modified MenuEntry.
     */
    protected PendingIntent getPendingIntent(Map<String, String> entry, String appID, boolean isBrandedApp) {
        Intent intent = new Intent();
        WSClassResolver.setClass(this, intent);
        intent.setAction("resolve_from_json");
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK replaces
        // any task already open for the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            intent.putExtra("app_id_to_load", appID);
            intent.putExtra(KEY_NOTIFY_PAYLOAD, entry.get(KEY_NOTIFY_PAYLOAD));
            if (isBrandedApp) {
                intent.putExtra("is_branded_app", true);
                // The branding app id is stored as soon as the message arrives, not when the
                // notification is tapped.
                BrandingUtils.saveBrandingAppId(getBaseContext(), String.valueOf(appID));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Using the current Unix time as request code gives pending intents created at different
        // times distinct request codes; ONE_SHOT lets each be sent once.
        return PendingIntent.getActivity(this, DateTimeFormatUtils.getCurrentUnixTime(), intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * The token is stored locally only after a successful upload, so TokenUpdater repeats a
     * failed upload on a later start.
     */
    @Override
    public void sendRegistrationToServer(String token) {

        GntLog.debug(TAG, "Firebase token received");

        WsApi.sendRegistrationToServer(getBaseContext(), token, new androidx.collection.ArrayMap<>(), new RequestManager.SimpleCallback<String>() {

            @Override
            public void onSuccess(String response) {
                // Only a successful upload stores the token; onError leaves the stored value
                // unchanged.
                saveToPrefs(token);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Builds and posts one notification; on Android O and later the channel created here, not the
     * builder's priority and sound, decides importance and sound.
     */
    protected void setupNotification(String title, String body, PendingIntent intent, String sound,
                                     String vibration, String icon, String priority) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, FIREBASE_NOTIFY_CHANNEL)
                .setSmallIcon(R.drawable.ic_icon_notification)
                .setContentTitle(title)
                .setContentText(body);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(intent);
        // Accent color comes from the app settings style, or opaque black if they cannot be read.
        notificationBuilder.setColor(getColor());

        setPriority(notificationBuilder, priority);
        setLargeIcon(notificationBuilder, icon);

        // Only the value "default" enables the system notification sound; any other string leaves
        // the builder's sound unset.
        if (sound.equals("default")) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // Runs after the sound step so that max_silent always wins and clears any sound set above.
        if (priority.equals("max_silent")) {
            notificationBuilder.setSound((Uri) null);
        }
        if (vibration.equals("default")) {
            // Pattern alternates off and on durations in milliseconds: wait 100, vibrate 100, then
            // zero-length segments.
            notificationBuilder.setVibrate(new long[]{100, 100, 0, 0, 0});
        }

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // setChannelId must run first because the channel below reads the static id it sets.
        // Android only renames a channel that already exists, so each priority has its own id to
        // keep its importance.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            setChannelId(priority);
            NotificationChannel channel = new NotificationChannel(FIREBASE_CHANNEL_ID, getChannelTitle(priority), getChannelPriority(priority));
            notificationBuilder.setChannelId(FIREBASE_CHANNEL_ID);
            if (priority.equals("max_silent")) {
                // On O and later the channel's sound overrides the builder, so the silent channel
                // also drops its sound.
                channel.setSound(null, null);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // The current Unix time serves as notification id, so notifications posted at
            // different times stack instead of replacing one another.
            notificationManager.notify(DateTimeFormatUtils.getCurrentUnixTime(), notificationBuilder.build());
        }
    }

    /**
     * Falls back to opaque black when the settings, style or colors chain throws, for example if
     * settings are not loaded yet.
     */
    protected int getColor()
    {
        int color_primary = 0xff000000;
        try
        {
            color_primary = DefaultSettings.getInstance().getSettings().getStyle().getColors().getPrimary_color();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return color_primary;
    }

    /**
     * Stores the token in private preferences named after the package; String.valueOf turns a null
     * token into the text "null".
     */
    private void saveToPrefs(String token) {

        SharedPreferences prefs = getBaseContext().getSharedPreferences(getBaseContext().getPackageName(),
                Context.MODE_PRIVATE);

        String prefsKey = "fcm_token";

        prefs.edit().putString(prefsKey, String.valueOf(token)).apply();
    }

    /**
     * Maps the priority string to a channel id; min and none share one channel, and unknown
     * strings use the default channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setChannelId(String priority) {

        switch (priority) {
            case "min" :
            case "none" : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_none";
                break;
            }
            case "low" : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_low";
                break;
            }
            case "high" : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_high";
                break;
            }
            case "max" : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_max";
                break;
            }
            case "max_silent" : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_max_silent";
                break;
            }
            default : {
                FIREBASE_CHANNEL_ID = "ws_firebase_channel_id_default";
                break;
            }
        }
    }

    /**
     * Importance for the channel created on O and later; max_silent uses max importance, and its
     * sound is removed separately in setupNotification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private int getChannelPriority (String priority) {

        int importance;

        switch (priority) {
            case "min":
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case "none":
                importance = NotificationManager.IMPORTANCE_NONE;
                break;
            case "low":
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case "high":
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case "max":
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            case "max_silent":
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            default: {
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            }
        }
        return importance;
    }

    /**
     * Channel name shown in system settings; min and none share one title, and so do max and
     * max_silent.
     */
    private String getChannelTitle (String priority) {
        String title;

        switch (priority) {
            case "min":
                title = getResources().getString(R.string.firebase_channel_title_none);
                break;
            case "none":
                title = getResources().getString(R.string.firebase_channel_title_none);
                break;
            case "low":
                title = getResources().getString(R.string.firebase_channel_title_low);
                break;
            case "high":
                title = getResources().getString(R.string.firebase_channel_title_high);
                break;
            case "max":
                title = getResources().getString(R.string.firebase_channel_title_max);
                break;
            case "max_silent":
                title = getResources().getString(R.string.firebase_channel_title_max);
                break;
            default: {
                title = getResources().getString(R.string.firebase_channel_title_default);
            }
        }
        return title;
    }

    /**
     * Builder priority, used by Android versions before O where no channels exist; min and none
     * both map to PRIORITY_MIN.
     */
    private void setPriority (NotificationCompat.Builder notificationBuilder, String priority) {

        if (notificationBuilder != null) {
            switch (priority) {
                case "min":
                case "none":
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                    break;
                case "low":
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                    break;
                case "high":
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    break;
                case "max":
                case "max_silent":
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    break;
                default:
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
        }
    }

    /**
     * Any icon value other than "default" is treated as an image URL and downloaded synchronously
     * before the notification is built.
     */
    private void setLargeIcon (NotificationCompat.Builder notificationBuilder, String icon) {

        Bitmap largeIcon;

        switch (icon) {
            case "default" : {
                largeIcon = getDefaultBitmap();
                break;
            }
            default: {
                largeIcon = getBitmapFromUrl(icon);
                break;
            }
        }
        notificationBuilder.setLargeIcon(largeIcon);
    }

    /**
     * Downloads and decodes the image. Any exception returns the launcher bitmap, but data that
     * decodes to nothing returns null, and the connection is always closed in finally.
     */
    private Bitmap getBitmapFromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return getDefaultBitmap();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Draws the launcher drawable into a bitmap of its intrinsic size, then scales it to a 100 dp
     * square; at density 2.0 that is 200 by 200 pixels. Returns null if the drawable is missing or
     * drawing fails.
     */
    private Bitmap getDefaultBitmap() {
        Bitmap bitmap = null;
        try {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
            if (drawable != null) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                float density = getResources().getDisplayMetrics().density;
                int size = (int)(100 * density);

                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Only the first non-empty id in the order content, container, channel, post, app gets a
     * prefix. For example, content id 42 becomes content_id_42 and the other ids stay as they are.
     */
    private void addPrefixToId(MenuEntry entry) {
        String entryContentID = (entry.getContent_id() != null) ? entry.getContent_id() : "";
        String entryContainerID = (entry.getContainer_id() != null) ? entry.getContainer_id() : "";
        String entryChannelID = (entry.getChannel() != null) ? entry.getChannel() : "";
        String entryAppID = (entry.getAppId() != null) ? entry.getAppId() : "";
        String entryPostID = (entry.getPostId() != null) ? entry.getPostId() : "";

        // add prefixes based on content_id > container_id > channel > post_id > app_id priority
        if (!entryContentID.isEmpty()) {
            entry.setContent_id("content_id_" + entryContentID);
            return;
        }
        if (!entryContainerID.isEmpty()) {
            entry.setContainer_id("container_id_" + entryContainerID);
            return;
        }
        if (!entryChannelID.isEmpty()) {
            entry.setChannel("channel_id_" + entryChannelID);
            return;
        }
        if (!entryPostID.isEmpty()) {
            entry.setPostId("post_id_" + entryPostID);
            return;
        }
        if (!entryAppID.isEmpty()) {
            entry.setAppId("app_id_" + entryAppID);
        }
    }

}
