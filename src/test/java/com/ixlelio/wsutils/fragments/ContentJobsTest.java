package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Jobs 47-65 of JOBS.md §3 D (content lists, details, maps, web), from the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class ContentJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** Opens a drawer entry from the start and follows the screen it starts. */
    static Activity open(String title) throws Exception {
        WorldShaking start = AppHost.launch();
        assertTrue(title, AppHost.openDrawerEntry(start, title));
        return next(start);
    }

    /** The screen the given one started, or the given one if it started none. */
    static Activity next(Activity from) throws Exception {
        AppHost.waitFor(() -> false, 300);
        Activity screen = AppHost.followStartedActivity(from);
        return screen == null ? from : screen;
    }

    static String screenTexts(Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView()).toString();
    }

    static boolean shows(Activity screen, String text, long millis) throws InterruptedException {
        return AppHost.waitFor(() -> screenTexts(screen).contains(text), millis);
    }

    static void assertShows(Activity screen, String... texts) throws InterruptedException {
        for (String text : texts) assertTrue(text + " in " + screenTexts(screen), shows(screen, text, 8000));
    }

    /** The list row (child of a RecyclerView) that shows this text. */
    static View row(Activity screen, String text) {
        View found = find(screen.getWindow().getDecorView(), text);
        while (found != null && !(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        assertTrue("row " + text + " in " + screenTexts(screen), found != null);
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Logs the stand-in's fan in through the app's own session manager. */
    static void login() throws InterruptedException {
        SessionManager.getInstance().loginUser(null, "fan@example.org", "fanpass1");
        assertTrue("logged in", AppHost.waitFor(() -> SessionManager.getInstance().isSessionActive(), 8000));
    }

    /** What the stand-in answers now (to check what an action stored there). */
    static String backend(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.backend.getUrl() + path).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void contentListShowsTheGroupsItems() throws Exception {
        assertShows(open("Team"), "Alex Coach", "Sam Keeper");
    }
}
