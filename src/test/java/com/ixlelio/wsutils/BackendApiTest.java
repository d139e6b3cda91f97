package com.ixlelio.wsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The app's own ApiClient and SessionManager calls, with backend.url pointing at the stand-in: settings,
 * login, a posted message read back, and a voucher redeemed once and refused the second time.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

    private Context context;

    /** One answer of an asynchronous call: the value or the error. */
    private static final class Answer<T> implements RequestManager.VolleyCallback<T> {
        T value;
        VolleyError error;
        boolean done;

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(VolleyError volleyError) {
            error = volleyError;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            assertTrue("no answer", AppHost.waitFor(() -> done, 10000));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new process: no session holder from an earlier test's application.
        com.ixlelio.wsutils.session.LoginJobsTest.resetProcessState();
        AppHost.startBackend();
        context = RuntimeEnvironment.getApplication();
        App.saveAppID(context, context.getString(R.string.app_id));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopBackend();
        com.ixlelio.wsutils.session.LoginJobsTest.resetProcessState();
    }

    @Test
    public void settingsLoginMessageAndVoucherThroughTheAppsCalls() throws Exception {
        // Settings of the root app, with its hot menu; the anonymous key is kept for later requests.
        Answer<AppSettings> settings = new Answer<>();
        ApiClient.getSettings(context, com.ixlelio.gntutils.AppUtils.getDefaultSharedPreferences(context), false, settings, AppSettings.class);
        assertNotNull(settings.await().value);
        assertEquals("Fan TV", settings.value.getDisplay_name());
        assertEquals("News", settings.value.getSettings().getMenus().getHot().get(0).getTitle());

        // Login with the password grant; the stand-in's token makes an active session, and /me answers for it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] called = {false};
        SessionManager session = SessionManager.getInstance(activity, s -> called[0] = true);
        session.loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> called[0], 10000));
        assertTrue(session.isSessionActive());
        Answer<User> me = new Answer<>();
        ApiClient.getMe(context, new ArrayMap<>(), me);
        assertEquals("Frida", me.await().value.getFirstName());

        // A posted message comes back with the channel.
        Answer<String> posted = new Answer<>();
        ApiClient.postMessage(context, "fans", "Posted by the API test", "", "#2196F3", new ArrayMap<>(), posted);
        assertNull(posted.await().error);
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("includemessages", "true");
        options.put("userrelated", "0");
        Answer<Channel> channel = new Answer<>();
        ApiClient.getChannel(context, "fans", options, channel, false);
        boolean found = false;
        for (Message message : channel.await().value.getObjects()) {
            found |= "Posted by the API test".equals(message.getMessage());
        }
        assertTrue(found);

        // A voucher is redeemed once; the second time the stand-in refuses it with the text the app looks for.
        Answer<String> first = new Answer<>();
        ApiClient.redeemVoucher(context, "WELCOME10", new ArrayMap<>(), first);
        assertNull(first.await().error);
        Answer<String> second = new Answer<>();
        ApiClient.redeemVoucher(context, "WELCOME10", new ArrayMap<>(), second);
        assertNotNull(second.await().error);
        assertTrue(new String(second.error.networkResponse.data, StandardCharsets.UTF_8).contains("Allready redeemed"));
    }
}
