/*
 * Drives the app's push handling by building GNTFirebaseMessagingServiceImpl with Robolectric and
 * calling onNewToken and onMessageReceived directly with data-only RemoteMessages. The checks read
 * the notifications and channels recorded by Robolectric's NotificationManager shadow, the badge
 * counter and notification history, local redeem broadcasts, shared preferences, and the push keys
 * the backend has stored, which are reached by reflection. Intents saved in a notification or
 * started by a screen are replayed into newly built activities to follow a push to the page it
 * opens. The backend runs around each test.
 */
package com.ixlelio.wsutils.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlelio.gntutils.messaging.BaseMessagingService;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 111-114: push registration, receiving a push, silent system pushes, notification history.
 * FCM itself is not rebuilt: the service gets a RemoteMessage (and a new token) as FCM would hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * A payload pointing at a timeline page in container 1; a push carrying it should open that
     * page when tapped.
     */
    private static final String TIMELINE = "{\"pagetype\":\"wstimeline\",\"container_id\":\"1\",\"title\":\"Timeline\"}";

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** The service as FCM creates it. */
    private static GNTFirebaseMessagingServiceImpl service() {
        // Each call builds a new service instance, and create() runs its onCreate before it is
        // used.
        return Robolectric.buildService(GNTFirebaseMessagingServiceImpl.class).create().get();
    }

    /** A data message as FCM hands it to the service. */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value, so "title", "Goal!" adds the data entry title=Goal!;
        // an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    private static NotificationManager notifications() {
        // This is the Robolectric application's NotificationManager, whose shadow records every
        // posted notification.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push keys the backend stand-in has stored, by identity. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Boolean>> storedPushKeys() throws Exception {
        // AppHost.backend is followed to its "backend" field and then to "pushkeys", which maps
        // each identity to the keys stored for it.
        Field server = AppHost.backend.getClass().getDeclaredField("backend");
        server.setAccessible(true);
        Object backend = server.get(AppHost.backend);
        Field keys = backend.getClass().getDeclaredField("pushkeys");
        keys.setAccessible(true);
        // The lock is held only while the map reference is fetched; callers then read the map
        // itself.
        synchronized (backend) {
            return (Map<String, Map<String, Boolean>>) keys.get(backend);
        }
    }

    private static boolean backendHasPushKey(String key) {
        try {
            // Any identity holding the key counts, since the test does not know which identity the
            // token was registered under.
            for (Map<String, Boolean> keys : storedPushKeys().values()) if (keys.containsKey(key)) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job111_aNewTokenIsStoredAndSentToTheBackend() throws Exception {
        AppHost.launch();
        // What TokenUpdater.updateFCM calls at the start: the default FirebaseApp gives FirebaseInstanceId, whose
        // token would come from FCM, a host that can't be had; the test hands the token over as the system does.
        assertNotNull(com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId());
        // The token is handed to the service directly, which is where its upload to the backend
        // starts.
        service().onNewToken("fcm-token-1");

        assertTrue(AppHost.waitFor(() -> backendHasPushKey("fcm-token-1"), 5000));
        Context app = RuntimeEnvironment.getApplication();
        // the token is stored once the backend has answered
        AppHost.waitFor(() -> "fcm-token-1".equals(app.getSharedPreferences(app.getPackageName(), 0).getString("fcm_token", null)), 5000);
        assertEquals("fcm-token-1", app.getSharedPreferences(app.getPackageName(), 0).getString("fcm_token", null));
    }

    @Test
    public void job112_aPushShowsANotificationWhoseTapOpensItsPage() throws Exception {
        WorldShaking running = AppHost.launch();
        service().onMessageReceived(message("title", "Goal!", "body", "1:0", "priority", "high", "sound", "default",
                "payload", TIMELINE));

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification must be posted for the single push.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Goal!", shadowOf(notification).getContentTitle().toString());
        assertEquals("1:0", shadowOf(notification).getContentText().toString());
        // The priority value picks the channel: priority high gives the channel
        // ws_firebase_channel_id_high, created with high importance.
        assertEquals("ws_firebase_channel_id_high", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("ws_firebase_channel_id_high").getImportance());
        // The badge counter and the history are both read under the key "1000", and each holds
        // this one push.
        assertEquals(1, BaseMessagingService.readBadgeCounter(running, "1000"));
        assertEquals(1, WSNotificationHistoryFragment.readNotificationHistory(running, "1000").size());

        // the tap starts the launcher with the payload, which opens the timeline page
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("resolve_from_json", tap.getAction());
        assertEquals(WorldShaking.class.getName(), tap.getComponent().getClassName());
        // Building the launcher with that intent replays the tap.
        WorldShaking opened = Robolectric.buildActivity(WorldShaking.class, tap).setup().get();
        assertTrue(AppHost.waitFor(() -> {
            Intent next = shadowOf(opened).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WSFragmentActivity.class.getName());
        }, 10000));
        Intent page = shadowOf(opened).getNextStartedActivity();
        // The page is started as a FRAGMENT whose menu_entry carries the payload's wstimeline page
        // type.
        assertEquals(WSFragmentActivity.FRAGMENT, page.getIntExtra("type", -1));
        assertTrue(page.getStringExtra("menu_entry").contains("wstimeline"));
    }

    @Test
    public void job112_priorityPicksChannelAndSilentPushesShowNothing() throws Exception {
        // No activity is launched here, so the service has to post the notification without a
        // running screen.
        service().onMessageReceived(message("title", "Quiet", "priority", "max_silent", "sound", "default"));
        Notification quiet = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("ws_firebase_channel_id_max_silent", quiet.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_MAX, notifications().getNotificationChannel("ws_firebase_channel_id_max_silent").getImportance());
        // On the max_silent channel no sound is set, even though the push asks for the default
        // sound.
        assertNull(notifications().getNotificationChannel("ws_firebase_channel_id_max_silent").getSound());

        // no title: the "new message" text; a silent payload: history but no notification
        notifications().cancelAll();
        service().onMessageReceived(message("payload", "{\"silent\":true,\"pagetype\":\"wstimeline\",\"container_id\":\"1\"}"));
        // The silent payload posts nothing at all.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        service().onMessageReceived(message("body", "text"));
        Notification untitled = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_message), shadowOf(untitled).getContentTitle().toString());
        // With no priority key, the notification goes to the default channel.
        assertEquals("ws_firebase_channel_id_default", untitled.getChannelId());
    }

    @Test
    public void job113_aSystemPushOnlyBroadcastsTheRedeem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // The receiver listens on the application's local broadcast manager for the redeem action
        // alone.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(GNTFirebaseMessagingServiceImpl.FIREBASE_ACTION_REDEEM));

        // A payload marked system carries a redeem code and points instead of a page.
        service().onMessageReceived(message("title", "Redeemed", "payload", "{\"system\":true,\"redeem\":\"WELCOME10\",\"points\":25}"));

        assertTrue(AppHost.waitFor(() -> received.size() == 1, 2000));
        // The redeem code arrives as the public_id extra and the points as an int extra.
        assertEquals("WELCOME10", received.get(0).getStringExtra("public_id"));
        assertEquals(25, received.get(0).getIntExtra("points", 0));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // History read under the empty key is null, so nothing was recorded for the system push.
        assertNull(WSNotificationHistoryFragment.readNotificationHistory(app, ""));
    }

    @Test
    public void job114_theHistoryListsPushesOpensOneAndDeletesAll() throws Exception {
        WorldShaking running = AppHost.launch();
        service().onMessageReceived(message("title", "One", "body", "first", "payload",
                "{\"pagetype\":\"wstimeline\",\"container_id\":\"1\",\"display_time\":\"2026-12-16T10:00:00\"}"));
        // The second push has the later display_time, so it should be listed first.
        service().onMessageReceived(message("title", "Two", "body", "second", "payload",
                "{\"pagetype\":\"wsanongroupchat\",\"channel\":\"fans\",\"display_time\":\"2026-12-17T10:00:00\"}"));

        // The history screen is opened directly as a WSFragmentActivity of type
        // NOTIFICATION_HISTORY.
        Intent open = new Intent(running, WSFragmentActivity.class).putExtra("type", WSFragmentActivity.NOTIFICATION_HISTORY);
        WSFragmentActivity history = Robolectric.buildActivity(WSFragmentActivity.class, open).setup().get();
        // A short fixed pause lets the list load before its items are counted.
        AppHost.waitFor(() -> false, 300);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The header above the list shows a text containing 2 for the two pushes received.
        assertTrue(AppHost.texts(history.findViewById(R.id.notification_items)).get(0).contains("2"));

        // newest first: tapping the top row opens the channel (its id without the history prefix) and marks it read
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("second"));
        // findViewHolderForAdapterPosition needs the list to be laid out, which setup() and the
        // pause above provide.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null, 5000);
        Intent channel = shadowOf(history).getNextStartedActivity();
        assertEquals(WSFragmentActivity.CHANNEL_ID, channel.getIntExtra("type", -1));
        // The channel id comes from the payload's channel value, fans.
        assertEquals("fans", channel.getStringExtra("channel_id"));
        // The opened entry, first in the stored history, is no longer marked as new.
        assertFalse(WSNotificationHistoryFragment.readNotificationHistory(running, "1000").get(0).isBadgeStateNew());

        // the trash action asks, then deletes the whole history
        assertTrue(shadowOf(history).clickMenuItem(R.id.delete));
        // The confirmation dialog's yes area is clicked to go ahead with the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        AppHost.waitFor(() -> false, 200);
        assertEquals(0, list.getAdapter().getItemCount());
        // After deletion the stored history reads as null, not as an empty list.
        assertNull(WSNotificationHistoryFragment.readNotificationHistory(running, "1000"));
    }
}
