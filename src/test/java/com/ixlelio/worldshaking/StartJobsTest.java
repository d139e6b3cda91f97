package com.ixlelio.worldshaking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the jobs of JOBS.md §3 A (start, settings, app shell), from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopBackend();
    }

    /** Logs in as the stand-in's fan through the app's session manager. */
    static void login() throws Exception {
        com.ixlelio.wsutils.session.SessionManager.getInstance().loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> com.ixlelio.wsutils.session.SessionManager.getInstance().isSessionActive(), 5000));
    }

    /** Like AppHost.waitFor, but lets the main looper's clock run, so that layout frames are drawn. */
    public static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static List<String> tabTitles(Activity activity) {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    static List<String> contentTexts(Activity activity) {
        return AppHost.texts(activity.findViewById(R.id.content));
    }

    static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the bottom-bar item at this position, as the user's touch reaches it. */
    static void tapTab(Activity activity, int position) {
        ViewGroup menuView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_nav)).getChildAt(0);
        menuView.getChildAt(position).performClick();
    }

    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : AppHost.texts(dialog.getWindow().getDecorView());
    }

    // Job 1: the tabs carry the hot menu's titles, the first tab lists the stand-in's posts;
    // with the stand-in stopped, the next start builds the same tabs from the cached settings.
    @Test
    public void startShowsHotMenuTabsAndFirstTabContent_andCachedSettingsWhenStandInStopped() throws Exception {
        WorldShaking activity = AppHost.launch();
        List<String> hot = Arrays.asList("News", "Highlights", "Fan board", "Vouchers", "Weather");
        assertEquals(hot, tabTitles(activity));
        assertTrue(AppHost.waitFor(() -> contentTexts(activity).contains("Kick-off!"), 5000));
        // the list's "Loading…" of its next page goes once that page has come (the app keeps it 1 s on the device's clock)
        assertTrue(await(() -> !contentTexts(activity).contains(activity.getString(R.string.lbc_loading_view)), 3000));

        AppHost.stopBackend();
        WorldShaking offline = AppHost.launch();
        assertEquals(hot, tabTitles(offline));
        assertTrue(dialogTexts().isEmpty());
    }

    // Job 1: no settings from the stand-in and none cached -> the error dialog; Yes closes the app.
    @Test
    public void startWithoutStandInAndWithoutCacheShowsErrorDialog() throws Exception {
        AppHost.stopBackend();
        WorldShaking activity = AppHost.launch();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertTrue(dialogTexts().contains(activity.getString(R.string.close_message_error)));
        assertEquals(0, activity.<BottomNavigationView>findViewById(R.id.bottom_nav) == null ? 0 : tabTitles(activity).size());
    }

    // Job 2: tapping another tab shows that tab's page (Highlights = content list of content 10).
    @Test
    public void tappingATabShowsItsPage() throws Exception {
        WorldShaking activity = AppHost.launch();
        Fragment first = shownFragment(activity);
        tapTab(activity, 1);
        AppHost.waitFor(() -> shownFragment(activity) != first, 3000);
        assertTrue(await(() -> contentTexts(activity).contains("Season opener"), 5000));
        tapTab(activity, 0);
        AppHost.waitFor(() -> shownFragment(activity) == first, 3000);
        assertEquals(first, shownFragment(activity));
    }

    // Job 3: a drawer entry opens WSFragmentActivity (type FRAGMENT) with the page PageFragmentFactory gives.
    @Test
    public void drawerEntryOpensItsPage() throws Exception {
        WorldShaking activity = AppHost.launch();
        assertTrue(AppHost.openDrawerEntry(activity, "Team"));
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(com.ixlelio.wsutils.WSFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("type", -1));
        FragmentActivity page = (FragmentActivity) AppHost.followStartedActivity(activity);
        AppHost.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null, 3000);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof com.ixlelio.wsutils.fragments.WSContentListFragment);
    }

    // Job 5: the bell shows the stored badge count; a tap with no history resets it and says so in a dialog.
    @Test
    public void notificationBellShowsBadgeAndResetsIt() throws Exception {
        com.ixlelio.gntutils.messaging.BaseMessagingService.saveBadgeCounter(RuntimeEnvironment.getApplication(), "1000", 3);
        WorldShaking activity = AppHost.launch();
        android.widget.TextView badge = activity.findViewById(R.id.badge_notification);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        activity.findViewById(R.id.badge_notification_button).performClick();
        AppHost.waitFor(() -> !dialogTexts().isEmpty(), 2000);
        assertTrue(dialogTexts().contains(activity.getString(R.string.open_notification_history_message_title)));
        assertEquals(0, com.ixlelio.gntutils.messaging.BaseMessagingService.readBadgeCounter(activity, "1000"));
    }

    // Job 6: Back on the root app asks in the close dialog; Yes finishes the activity.
    @Test
    public void backShowsCloseDialogAndYesCloses() throws Exception {
        WorldShaking activity = AppHost.launch();
        activity.onBackPressed();
        AppHost.waitFor(() -> !dialogTexts().isEmpty(), 2000);
        assertTrue(dialogTexts().contains(activity.getString(R.string.close_message_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    // Job 7: losing the connection hides the title; it comes back with the connection.
    @Test
    public void offlineHidesTitle() throws Exception {
        WorldShaking activity = AppHost.launch();
        View title = activity.findViewById(R.id.title);
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppHost.waitFor(() -> title.getVisibility() == View.GONE, 2000);
        assertEquals(View.GONE, title.getVisibility());
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> title.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    // Job 7: losing the connection turns the bar of every open page red, not only that of the first page.
    @Test
    public void offlineTurnsTheBarOfEachOpenPageRed() throws Exception {
        WorldShaking activity = AppHost.launch();
        assertTrue(AppHost.openDrawerEntry(activity, "Team"));
        Activity first = AppHost.followStartedActivity(activity);
        assertTrue(AppHost.openDrawerEntry(activity, "Team"));
        Activity second = AppHost.followStartedActivity(activity);
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Activity page : Arrays.asList(first, second)) {
            android.graphics.drawable.Drawable bar = page.findViewById(R.id.app_bar_layout).getBackground();
            assertTrue(String.valueOf(bar), bar instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) bar).getColor() == 0xffff0000);
        }
    }

    // Job 11: the "More apps" tab (wsappstripes) of the Plus app, opened from the drawer, lists the stand-in's
    // sub-apps; a tap opens a new shell of that app, with the style of this one. The Plus app is branded, as
    // every wsapp entry makes its app: the tapped app becomes the branded one, also at the next start.
    @Test
    public void appListOpensAnotherApp() throws Exception {
        Activity activity = AppHost.openApp(AppHost.launch(), "Plus app");
        assertEquals("More apps", tabTitles(activity).get(0));
        await(() -> findText(activity.findViewById(R.id.content), "Fan TV Radio") != null, 5000);
        View item = findText(activity.findViewById(R.id.content), "Fan TV Radio");
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(com.ixlelio.wsutils.base.WSWorldShaking.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("app_id"));
        assertEquals("Fan TV Radio", next.getStringExtra("app_title"));
        assertNotNull(next.getStringExtra("app_style"));
        Activity radio = AppHost.followStartedActivity(activity);
        AppHost.waitFor(() -> radio.findViewById(R.id.bottom_nav) != null && tabTitles(radio).size() > 0, 5000);
        assertEquals(Arrays.asList("Radio", "Live radio"), tabTitles(radio));
        assertEquals(Arrays.asList("Radio", "Live radio"), tabTitles(AppHost.launch()));
    }

    // Job 12: a fixed-app entry (wsapp) hands over to the shell of that app and closes its host page.
    @Test
    public void fixedAppEntryOpensThatApp() throws Exception {
        WorldShaking activity = AppHost.launch();
        AppHost.openDrawerEntry(activity, "Kids app");
        Activity host = AppHost.followStartedActivity(activity);
        AppHost.waitFor(host::isFinishing, 3000);
        assertTrue(host.isFinishing());
        Intent next = shadowOf(host).peekNextStartedActivity();
        assertEquals("1001", next.getStringExtra("app_id"));
        Activity app = AppHost.followStartedActivity(host);
        AppHost.waitFor(() -> app.findViewById(R.id.bottom_nav) != null && tabTitles(app).size() > 0, 5000);
        assertEquals(Arrays.asList("News", "Highlights"), tabTitles(app));
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = com.ixlelio.wsutils.base.WSWorldShaking.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void idleMinutes(int minutes) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(minutes));
    }

    // Job 8: update_rate x 10 min without a touch restart the shell from the launcher; a touch starts the
    // count again. (No other of the app's activities is in front.)
    @Test
    public void inactivityRestartsTheShell() throws Exception {
        com.ixlelio.wsutils.WSFragmentActivity.isInBackground = true;
        com.ixlelio.wsutils.WSPostFullscreenActivity.isInBackground = true;
        WorldShaking activity = AppHost.launch();
        shadowOf(activity).clearNextStartedActivities();
        idleMinutes(9);
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleMinutes(9);
        assertFalse(activity.isFinishing());
        idleMinutes(2);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldShaking.class.getName(), restart.getComponent().getClassName());
    }

    // Job 8: back in front after update_rate x 30 min, the shell restarts ("fixed state").
    @Test
    public void resumeAfterFixedIntervalRestartsTheShell() throws Exception {
        WorldShaking activity = AppHost.launch();
        shadowOf(activity).clearNextStartedActivities();
        activity.getSharedPreferences(activity.getPackageName(), 0).edit()
                .putLong("gnt_fix_last_update", System.currentTimeMillis() / 1000 - 31 * 60).commit();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertTrue(activity.isFinishing());
        assertEquals(WorldShaking.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 9: a higher store version in the settings shows the update dialog (once a day); "update now"
    // opens the store page of the app. [Play Store itself not reached]
    @Test
    public void newerStoreVersionShowsUpdateDialogOnceADay() throws Exception {
        WorldShaking activity = AppHost.launch();
        com.ixlelio.wsutils.AppSettings settings = (com.ixlelio.wsutils.AppSettings) field(activity, "mSettings");
        settings.getAppstores().getAndroid().setStoreVersion("99.0");
        java.lang.reflect.Method initAppContent = com.ixlelio.wsutils.base.WSWorldShaking.class.getDeclaredMethod("initAppContent", com.ixlelio.wsutils.AppSettings.class);
        initAppContent.setAccessible(true);
        initAppContent.invoke(activity, settings);
        AppHost.waitFor(() -> !dialogTexts().isEmpty(), 2000);
        assertTrue(dialogTexts().contains(activity.getString(R.string.app_update_dialog_title)));
        assertFalse(settings.isUpdateAvailable(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    }

    // Job 14: a sub-app opened from the drawer (wsapp) becomes "home": the next start opens it, and Back asks to
    // close. The drawer's return entry, once confirmed, brings back the club's app, also at the start after.
    @Test
    public void brandedSubAppOpensAsHome() throws Exception {
        AppHost.openApp(AppHost.launch(), "Kids app");
        WorldShaking activity = AppHost.launch();
        assertEquals(Arrays.asList("News", "Highlights"), tabTitles(activity));
        activity.onBackPressed();
        AppHost.waitFor(() -> !dialogTexts().isEmpty(), 2000);
        assertTrue(dialogTexts().contains(activity.getString(R.string.close_message_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no_layout).performClick();

        assertTrue(AppHost.openDrawerEntry(activity, activity.getString(R.string.app_list_title)));
        AppHost.waitFor(() -> dialogTexts().contains(activity.getString(R.string.rebranding_message_title)), 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes_layout).performClick();
        Activity club = AppHost.followStartedActivity(activity);
        List<String> hot = Arrays.asList("News", "Highlights", "Fan board", "Vouchers", "Weather");
        AppHost.waitFor(() -> club.findViewById(R.id.bottom_nav) != null && tabTitles(club).size() == hot.size(), 5000);
        assertEquals(hot, tabTitles(club));
        assertEquals(hot, tabTitles(AppHost.launch()));
    }

    // Job 13: "Create an app" (wscreateapp) shows the stand-in's page; logged in, a name and the button create
    // the app at the stand-in and open its shell.
    @Test
    public void createAppOpensTheNewApp() throws Exception {
        WorldShaking activity = AppHost.launch();
        login();
        AppHost.openDrawerEntry(activity, "Create an app");
        FragmentActivity page = (FragmentActivity) AppHost.followStartedActivity(activity);
        AppHost.waitFor(() -> findText(page.getWindow().getDecorView(), "Create your fan app") != null, 5000);
        assertNotNull(findText(page.getWindow().getDecorView(), "Create your fan app"));
        ((android.widget.EditText) page.findViewById(R.id.content_subtitle)).setText("My club app");
        page.findViewById(R.id.new_app_button).performClick();
        AppHost.waitFor(page::isFinishing, 5000);
        Intent next = shadowOf(page).peekNextStartedActivity();
        assertNotNull(next.getStringExtra("app_id"));
        Activity app = AppHost.followStartedActivity(page);
        AppHost.waitFor(() -> app.findViewById(R.id.title) != null && AppHost.texts(app.findViewById(R.id.title)).contains("My club app"), 5000);
        assertTrue(AppHost.texts(app.findViewById(R.id.title)).contains("My club app"));
    }

    // Job 15: with a session and a required follow of type "login" in the settings, the start asks to
    // personalize; "choose" opens the selection of the club's apps, and a tap on each follows its root content.
    @Test
    public void requiredFollowAsksToPersonalize() throws Exception {
        AppHost.launch();
        login();
        WorldShaking activity = AppHost.launch();
        AppHost.waitFor(() -> dialogTexts().contains(activity.getString(R.string.personalize)), 3000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(activity.getString(R.string.personalize)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(com.ixlelio.wsutils.WSSelectFollowingActivity.class.getName(), next.getComponent().getClassName());
        Activity select = AppHost.followStartedActivity(activity);
        await(() -> findText(select.getWindow().getDecorView(), "Fan TV Kids") != null, 5000);
        String[][] rootContents = {{"Fan TV Kids", "690"}, {"Fan TV Stadium", "696"}, {"Fan TV Share", "695"}, {"Fan TV Friends", "697"}};
        for (String[] app : rootContents) {
            View row = findText(select.getWindow().getDecorView(), app[0]);
            while (!row.isClickable()) row = (View) row.getParent();
            row.performClick();
            assertTrue(app[0], AppHost.waitFor(() -> standIn("/content?id=" + app[1] + "&").contains("\"num_follows\":1"), 5000));
        }
    }

    /** What the stand-in answers now. */
    static String standIn(String path) {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(AppHost.backend.getUrl() + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // Job 10: the rate prompt stays away on a fresh install and comes on the third start after two days.
    @Test
    public void ratePromptAfterTwoDaysAndThreeStarts() throws Exception {
        java.lang.reflect.Field singleton = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        WorldShaking activity = AppHost.launch();
        String title = activity.getString(activity.getResources().getIdentifier("rate_dialog_title", "string", activity.getPackageName()));
        assertFalse(dialogTexts().contains(title));
        activity.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 2).commit();
        AppHost.launch();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(title));
        singleton.set(null, null);
    }

    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
