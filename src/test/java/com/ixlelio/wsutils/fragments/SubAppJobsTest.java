package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 and 18 in the stadium sub-app (1004). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubAppJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    // Job 2: in the stadium app opened from its invitation link (an app opened from the drawer is branded, and
    // a branded app's context-menu tab lists the main menu), the context-menu tab ("More") shows its submenu
    // entries; a tap opens that entry's page.
    @Test
    public void contextMenuTabShowsItsEntriesAndOpensOne() throws Exception {
        WorldShaking home = AppHost.launch();
        ContentJobsTest.login();
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/wsi/STADIUM")));
        // the success popup closes itself, then the app opens
        ChannelJobsTest.waitAdvancing(() -> shadowOf(home).peekNextStartedActivity() != null, 8000);
        Activity app = ContentJobsTest.next(home);
        assertTrue(AppHost.waitFor(() -> app.findViewById(R.id.bottom_nav) != null
                && ((ViewGroup) ((ViewGroup) app.findViewById(R.id.bottom_nav)).getChildAt(0)).getChildCount() == 2, 5000));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.findViewById(R.id.bottom_nav)).getChildAt(0);
        assertTrue(tabs.getChildAt(1).performClick());
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 2000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> rows.getChildCount() == 2, 3000);
        assertEquals(Arrays.asList("Stadium guide", "Away travel"), AppHost.texts(rows));
        rows.getChildAt(1).performClick();
        Activity page = ContentJobsTest.next(app);
        ContentJobsTest.assertWeb(page, "The fan bus leaves at 8");
    }

    // Job 18: the sub-app's settings enable app indexing; its radio page is indexed under the app's URL.
    @SuppressWarnings("unchecked")
    @Test
    public void openingAContentPageIndexesIt() throws Exception {
        Activity host = ContentJobsTest.open("Stadium app");
        AppHost.waitFor(host::isFinishing, 3000);
        ContentJobsTest.next(host);
        // the first tab's player indexes its content 2.5 s after it has been shown
        Action radio = new Action.Builder("ViewAction")
                .setObject("Stadium radio", "https://apps.vendor.example/app/1004/content/400").build();
        FirebaseUserActions index = FirebaseUserActions.getInstance();
        assertTrue(AppHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                synchronized (index) {
                    return new ArrayList<>((List<Action>) AppHost.field(index, "started")).contains(radio);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 8000));
    }
}
