package com.ixlelio.worldshaking;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs of JOBS.md 77 (live group chat) and 111 (push registration). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveChatAndPushJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** The stand-in's state: a field of its Backend, read under its lock. */
    static Object backendState(String name) {
        try {
            Object state = AppHost.field(AppHost.backend, "backend");
            synchronized (state) {
                return AppHost.field(state, name);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int messageCount() {
        return ((List<?>) backendState("messages")).size();
    }

    // Job 77: "Live chat" shows the channel's history; the fan's message and one that another client writes
    // into the Realtime Database come in live; an empty message is refused.
    @Test
    public void liveChatShowsHistoryAndNewMessages() throws Exception {
        WorldShaking activity = AppHost.launch();
        StartJobsTest.login();
        assertTrue(AppHost.openDrawerEntry(activity, "Live chat"));
        FragmentActivity page = (FragmentActivity) AppHost.followStartedActivity(activity);
        AppHost.waitFor(() -> AppHost.texts(page.findViewById(R.id.recycler_view)).contains("Goal!!!"), 5000);
        assertTrue(AppHost.texts(page.findViewById(R.id.recycler_view)).contains("Goal!!!"));

        EditText input = page.findViewById(R.id.message_content);
        input.setText("See you at the stadium");
        page.findViewById(R.id.message_send).performClick();
        AppHost.waitFor(() -> AppHost.texts(page.findViewById(R.id.recycler_view)).contains("See you at the stadium"), 5000);
        assertTrue(AppHost.texts(page.findViewById(R.id.recycler_view)).containsAll(java.util.Arrays.asList("Goal!!!", "See you at the stadium")));

        Map<String, Object> other = new HashMap<>();
        other.put("messagekey", "other1");
        other.put("message", "Hello from the north stand");
        other.put("type", "TXT");
        other.put("created", "2026-12-17 10:00:00");
        other.put("user_id_from", 2);
        other.put("user_from_screenname", "Shop");
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("messages/live").push().setValue(other);
        AppHost.waitFor(() -> AppHost.texts(page.findViewById(R.id.recycler_view)).contains("Hello from the north stand"), 5000);
        assertTrue(AppHost.texts(page.findViewById(R.id.recycler_view)).contains("Hello from the north stand"));

        int before = messageCount();
        input.setText("");
        page.findViewById(R.id.message_send).performClick();
        AppHost.waitFor(() -> page.getString(R.string.enter_message).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(page.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        assertEquals(before, messageCount());
    }

    // Job 111: at the start TokenUpdater.updateFCM gets FirebaseInstanceId from the default FirebaseApp. FCM
    // can't be had: the test hands the messaging service a new token as the system does, and the service
    // registers it at the stand-in's /pushkey.
    @Test
    public void newPushTokenIsRegisteredAtTheStandIn() throws Exception {
        AppHost.launch();
        assertNotNull(com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId());
        com.ixlelio.wsutils.fcm.GNTFirebaseMessagingServiceImpl service = Robolectric
                .buildService(com.ixlelio.wsutils.fcm.GNTFirebaseMessagingServiceImpl.class).create().get();
        service.onNewToken("token-of-this-device");
        AppHost.waitFor(() -> backendState("pushkeys").toString().contains("token-of-this-device"), 5000);
        assertTrue(backendState("pushkeys").toString().contains("token-of-this-device"));
    }
}
