/*
 * Robolectric tests that launch the app through AppHost, open an entry from its drawer and check
 * what the opened screen shows, taps or stores. Before each test the backend is started, and it is
 * stopped after each test. Static helpers walk the window's view tree to find texts, list rows,
 * web views and fragments. Other helpers read or post to the backend over HttpURLConnection to
 * confirm that an action reached it. Most checks poll through AppHost.waitFor until they hold or
 * time out, and the tall screen qualifier lets lists lay out more rows at once.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.session.SessionManager;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Jobs 47-65 of JOBS.md §3 D (content lists, details, maps, web), from the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class ContentJobsTest {

    /**
     * Runs before every test, so backend(), post() and contentField(), which build their URLs from
     * AppHost.backend, always have a server to reach.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
    }

    /**
     * JUnit runs this after a failing test as well, so a failure does not leave the backend
     * running for the next test.
     */
    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    /** Opens a drawer entry from the start and follows the screen it starts. */
    static Activity open(String title) throws Exception {
        WorldShaking start = AppHost.launch();
        // The title is the failure message, so a missing drawer entry is named in the report.
        assertTrue(title, AppHost.openDrawerEntry(start, title));
        return next(start);
    }

    /** The screen the given one started, or the given one if it started none. */
    static Activity next(Activity from) throws Exception {
        // The result of the wait is ignored: if nothing starts within 3000 ms and
        // followStartedActivity yields null, the caller gets the same screen back and fails on its
        // own assertions instead.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
        Activity screen = AppHost.followStartedActivity(from);
        return screen == null ? from : screen;
    }

    /**
     * Joins every text in the window into one string, so a check can match any part of any shown
     * text.
     */
    static String screenTexts(Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView()).toString();
    }

    /**
     * Returns false on timeout instead of failing, so callers choose between asserting and
     * branching.
     */
    static boolean shows(Activity screen, String text, long millis) throws InterruptedException {
        return AppHost.waitFor(() -> screenTexts(screen).contains(text), millis);
    }

    static void assertShows(Activity screen, String... texts) throws InterruptedException {
        // Each text gets its own 8000 ms wait, so three texts can take up to 24 s, and the message
        // lists the screen's texts at the moment of failure.
        for (String text : texts) assertTrue(text + " in " + screenTexts(screen), shows(screen, text, 8000));
    }

    /** The list row (child of a RecyclerView) that shows this text. */
    static View row(Activity screen, String text) {
        // Climbs from the matching text view to the ancestor whose parent is a RecyclerView, which
        // is the list item holding the text. If no visible text matches, found stays null and the
        // assertion fails.
        View found = find(screen.getWindow().getDecorView(), text);
        while (found != null && !(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        assertTrue("row " + text + " in " + screenTexts(screen), found != null);
        return found;
    }

    /**
     * Depth-first in child order, returning the first match. A view that is not VISIBLE is skipped
     * with all its children. The match is a substring, so "Fan" would also hit "Fan party".
     */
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
        // The token from before the login lets the wait tell a new login from an old session.
        // String.valueOf turns a missing token into "null", so the comparison also works when
        // nobody was logged in.
        String before = SessionManager.getInstance().getAccessToken();
        SessionManager.getInstance().loginUser(null, "fan@example.org", "fanpass1");
        assertTrue("logged in", AppHost.waitFor(() -> SessionManager.getInstance().isSessionActive()
                && !String.valueOf(before).equals(SessionManager.getInstance().getAccessToken()), 8000));
    }

    /** What the stand-in answers now (to check what an action stored there). */
    static String backend(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.backend.getUrl() + path).openConnection();
        // A status of 400 or more is read from the error stream, so the caller gets the error body
        // instead of an IOException.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // The \A delimiter makes the whole body one token. An empty body has no token, and
            // next() then throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The list's rows (for lists that show images only). */
    static List<View> rows(Activity screen) throws InterruptedException {
        // The wait's result is ignored, so after 8000 ms without rows an empty list comes back and
        // the caller's size check fails.
        List<View> rows = new ArrayList<>();
        AppHost.waitFor(() -> {
            // Cleared on each poll so rows from earlier polls don't pile up.
            rows.clear();
            collectRows(screen.getWindow().getDecorView(), rows);
            return !rows.isEmpty();
        }, 8000);
        return rows;
    }

    private static void collectRows(View view, List<View> rows) {
        // Only the direct children of a visible RecyclerView are added, and they are not searched
        // further, so lists nested inside rows are not counted. A RecyclerView only has children
        // for the rows it has laid out, not for every adapter item.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) rows.add(((RecyclerView) view).getChildAt(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectRows(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    /** Taps the view that shows this text under the given view. */
    static void tap(View root, String text) {
        // Uses the same visible, substring search as row(), limited to the subtree under root, so
        // passing a row taps the match in that row only.
        View view = find(root, text);
        assertTrue("tap " + text + " in " + AppHost.texts(root), view != null);
        view.performClick();
    }

    /** The page the screen's web view loaded: its URL or its HTML. */
    static String web(Activity screen) {
        WebView view = findWeb(screen.getWindow().getDecorView());
        // No web view gives an empty string, on which assertWeb keeps waiting.
        if (view == null) return "";
        ShadowWebView web = shadowOf(view);
        // String.valueOf writes "null" when no URL was loaded. The data of loadData and
        // loadDataWithBaseURL is appended, so one string matches either the URL or the HTML.
        StringBuilder page = new StringBuilder(String.valueOf(web.getLastLoadedUrl()));
        if (web.getLastLoadData() != null) page.append(web.getLastLoadData().data);
        if (web.getLastLoadDataWithBaseURL() != null) page.append(web.getLastLoadDataWithBaseURL().data);
        return page.toString();
    }

    /**
     * Unlike find(), this ignores visibility and returns the first WebView in depth-first order.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView hit = findWeb(((ViewGroup) view).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static void assertWeb(Activity screen, String text) throws InterruptedException {
        assertTrue(text + " in " + web(screen), AppHost.waitFor(() -> web(screen).contains(text), 8000));
    }

    /** Posts a form to the stand-in (what another device or a test set-up does there). */
    static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.backend.getUrl() + path).openConnection();
        // The form must already be URL-encoded; it is sent as given in UTF-8.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written before getResponseCode(), which sends the request and waits for the
        // answer.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A value the stand-in keeps for a content, e.g. num_follows. */
    static String contentField(String id, String field) throws Exception {
        // JsonElement.toString() keeps the JSON form: a number 1 comes back as "1", a string comes
        // back with its quotes, and a field that is absent makes get() return null and throws.
        // Callers inside waitFor treat such exceptions as "not yet".
        return JsonParser.parseString(backend("/content?id=" + id + "&")).getAsJsonObject().get(field).toString();
    }

    @Test
    public void contentListShowsTheGroupsItems() throws Exception {
        assertShows(open("Team"), "Alex Coach", "Sam Keeper");
    }

    @Test
    public void eventDetailFromTheEventList() throws Exception {
        Activity events = open("Events");
        assertShows(events, "Fan party");
        // A tap on the row, not on the text, opens the detail screen.
        row(events, "Fan party").performClick();
        Activity event = next(events);
        assertShows(event, "Fan party", "Clubhouse");
    }

    @Test
    public void personBioShowsTheBio() throws Exception {
        assertShows(open("Coach"), "Alex Coach", "Coach since 2024.");
    }

    @Test
    public void followAPersonIsCounted() throws Exception {
        Activity coach = open("Coach");
        // The login comes after the screen opened, so the follow is sent with the session made
        // here.
        login();
        assertShows(coach, "Alex Coach");
        coach.findViewById(R.id.follow_button).performClick();
        // Polls the backend rather than the screen, so the count is proven stored. A failed
        // request or a missing field counts as false until the 5000 ms run out.
        assertTrue(AppHost.waitFor(() -> {
            try {
                return contentField("31", "num_follows").equals("1");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Then the screen's own counter must show the stored count.
        assertShows(coach, "1 followers");
    }

    @Test
    public void htmlPageWithImageHeader() throws Exception {
        Activity page = open("Club history");
        assertShows(page, "Founded 1900.");
    }

    @Test
    public void locationDetailShowsTheAddress() throws Exception {
        assertShows(open("Main shop"), "Main shop", "Stadionweg 1", "14053", "Berlin");
    }

    @Test
    public void sponsorDetailFromTheLocationList() throws Exception {
        Activity shops = open("Fan shops");
        List<View> rows = rows(shops);
        // the app's root content (settings' rootcontent) heads the list, then the two shops
        assertEquals(3, rows.size());
        // The row's container_layout carries the click, not the row view itself. Index 2 is the
        // second shop.
        rows.get(2).findViewById(R.id.container_layout).performClick();
        assertShows(next(shops), "City shop");
    }

    @Test
    public void voteInAChart() throws Exception {
        Activity chart = open("Chart");
        login();
        assertShows(chart, "Forever blue");
        // Searching for "Vote" only inside this row taps the button of this song and not another
        // row's.
        tap(row(chart, "Forever blue"), "Vote");
        assertTrue(AppHost.waitFor(() -> {
            try {
                // The voting field is a JSON object of its own; its text from contentField is
                // parsed again to read count, which must reach 2 after this vote.
                return JsonParser.parseString(contentField("102", "voting")).getAsJsonObject().get("count").getAsInt() == 2;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void multiPageShowsATabPerChild() throws Exception {
        assertShows(open("Matchday"), "Preview", "Fixtures");
    }

    @Test
    public void contentMapOpensUpToTheMap() throws Exception {
        Activity map = open("Stadium map");
        assertShows(map, "Stadium map");
        // Only the activity's top-level fragments are checked here, not those nested in pages.
        assertTrue(((FragmentActivity) map).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WSContentMapFragment));
    }

    @Test
    public void weatherTabShowsTheCurrentWeather() throws Exception {
        WorldShaking start = AppHost.launch();
        BottomNavigationView tabs = start.findViewById(R.id.bottom_nav);
        MenuItem weather = tabs.getMenu().getItem(4);
        // The title check pins the position used below, so a reordered menu fails here rather than
        // opening the wrong tab.
        assertEquals("Weather", weather.getTitle().toString());
        // every tab has item id 0; a tap reaches the app as a reselection of the tab at its position
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(4).performClick();
        assertShows(start, "Berlin", "°");
    }

    // Job 57: on a phone set to another zone the weather shows the place's own local time (Berlin: +0100).
    @Test
    public void weatherShowsThePlacesLocalTime() throws Exception {
        // The phone's zone is saved and restored in finally, so later tests run in their usual
        // zone even if this one fails.
        java.util.TimeZone phoneZone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            WorldShaking start = AppHost.launch();
            BottomNavigationView tabs = start.findViewById(R.id.bottom_nav);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(4).performClick();
            assertShows(start, "Berlin");
            TextView time = start.findViewById(R.id.weather_local_time);
            java.text.SimpleDateFormat berlin = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);
            // A fixed offset of one hour, with no daylight saving, is the time the screen must
            // show.
            berlin.setTimeZone(java.util.TimeZone.getTimeZone("GMT+01:00"));
            assertTrue(String.valueOf(time.getText()), AppHost.waitFor(() -> {
                long now = System.currentTimeMillis();
                String shown = String.valueOf(time.getText());
                // The previous minute is accepted as well, in case the minute turns between
                // drawing and checking. For example, 14:59 shown and checked at 15:00:02 is 14:59
                // one minute earlier.
                return shown.contains(berlin.format(new java.util.Date(now))) || shown.contains(berlin.format(new java.util.Date(now - 60000)));
            }, 8000));
        } finally {
            java.util.TimeZone.setDefault(phoneZone);
        }
    }

    @Test
    public void webPageShowsTheContentsHtml() throws Exception {
        assertWeb(open("About"), "Founded 1900.");
    }

    @Test
    public void linkEntryLoadsItsUrl() throws Exception {
        assertWeb(open("Website"), AppHost.backend.getUrl() + "/pages/61");
    }

    @Test
    public void externalLinkGoesToACustomTab() throws Exception {
        Activity links = open("Links");
        List<View> rows = rows(links);
        assertEquals(2, rows.size());
        rows.get(0).findViewById(R.id.container_layout).performClick();
        Activity tab = next(links);
        // The condition never holds, so this just waits about one second for the screen to start
        // its browser intent.
        AppHost.waitFor(() -> false, 1000);
        // getNextStartedActivity removes the intent it returns, unlike peekNextStartedActivity.
        Intent browser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppHost.backend.getUrl() + "/pages/21", browser.getDataString());
    }

    /** The Music app (opened from the launcher's drawer) on the tab of this title. */
    static Activity musicTab(String tab) throws Exception {
        Activity music = AppHost.openApp(AppHost.launch(), "Music app");
        AppHost.tapTab(music, tab);
        return music;
    }

    // Job 50: a topic of the topics list (wstopicslist) shows its text.
    @Test
    public void topicFromTheTopicsList() throws Exception {
        Activity topics = musicTab("Topics");
        assertShows(topics, "Stadium rules", "Away travel");
        row(topics, "Stadium rules").performClick();
        Activity topic = next(topics);
        // A missing type extra gives -1 and fails the check.
        assertEquals(WSFragmentActivity.TOPIC, topic.getIntent().getIntExtra("type", -1));
        assertShows(topic, "No flares in the stands.");
    }

    // Job 65: a job of the jobs list (wsjobslinklist) opens its website.
    @Test
    public void jobLinkOpensItsWebsite() throws Exception {
        Activity jobs = musicTab("Jobs");
        assertShows(jobs, "Stadium steward");
        row(jobs, "Stadium steward").performClick();
        Activity tab = next(jobs);
        assertEquals(WSFragmentActivity.LINK, tab.getIntent().getIntExtra("type", -1));
        AppHost.waitFor(() -> false, 1000);
        Intent browser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppHost.backend.getUrl() + "/pages/641", browser.getDataString());
    }

    // Job 65: an app of the app-promotion list (wsapppromotionstripes) opens its store page in the browser.
    @Test
    public void promotedAppOpensItsStorePage() throws Exception {
        Activity apps = open("Our apps");
        assertShows(apps, "Fan quiz");
        String store = "https://play.google.com/store/apps/details?id=org.example.fanquiz";
        // Done before the tap, so what it sets up for this view intent is in place when the row
        // opens the store page.
        TimelineJobsTest.handledBy(apps, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(store)), "org.example.browser", "Browser");
        row(apps, "Fan quiz").performClick();
        // The store page is started by the list screen itself, with no screen in between.
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(store, page.getDataString());
    }

    @Test
    public void gameListIsOpenAfterTheInvitation() throws Exception {
        WorldShaking start = AppHost.launch();
        // logged out: the list shows its login prompt, which opens the login screen
        assertTrue(AppHost.openDrawerEntry(start, "Games"));
        Activity loggedOut = next(start);
        assertShows(loggedOut, "Log in");
        View prompt = loggedOut.findViewById(R.id.login_view_image);
        // Requires the prompt to be shown and laid out with a width, not merely present in the
        // layout.
        assertTrue(prompt.isShown() && prompt.getWidth() > 0);
        prompt.performClick();
        // Consumes the login intent; the login itself then goes through the session manager, not
        // that screen.
        assertEquals(WSLoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        login();
        assertTrue(AppHost.openDrawerEntry(start, "Games"));
        Activity invite = next(start);
        assertShows(invite, "A subscription is required.");
        // no subscription: the invitation's QR scanner is built on the list's views (the camera can't be had here)
        Object scanner = AppHost.field(find(((FragmentActivity) invite).getSupportFragmentManager(), WSSubscriptionContentListFragment.class), "mQRScanner");
        assertEquals(invite.findViewById(R.id.preview), AppHost.field(scanner, "mPreview"));
        assertEquals(invite.findViewById(R.id.qr_overlay), AppHost.field(scanner, "mQROverlay"));
        String token = SessionManager.getInstance().getAccessToken();
        // Redeeming the invitation for the logged-in user is what lets the third opening show the
        // list.
        assertTrue(post("/invitation/redeem?access_token=" + token + "&", "app_id=1000&key=GAMES").contains("content"));
        assertTrue(AppHost.openDrawerEntry(start, "Games"));
        Activity games = next(start);
        assertShows(games, "Penalty quiz");
        // the game: take part
        row(games, "Penalty quiz").performClick();
        Activity game = next(games);
        assertShows(game, "Penalty quiz");
        game.findViewById(R.id.contribute_button).performClick();
        assertTrue(AppHost.waitFor(() -> {
            try {
                // The token in the query makes the backend answer for this user, whose
                // participation flag must become 1.
                return backend("/content?id=111&access_token=" + token + "&").contains("\"participated\":1");
            } catch (Exception e) {
                return false;
            }
        }, 8000));
    }

    @Test
    public void job7_aListOpenedOnceIsShownFromItsCacheOffline() throws Exception {
        // The first opening, with the backend up, fetches the list. The second runs after the
        // backend has stopped, so it can only show what the first one kept.
        WorldShaking start = AppHost.launch();
        assertTrue(AppHost.openDrawerEntry(start, "Team"));
        assertShows(next(start), "Alex Coach");
        AppHost.stopBackend();
        assertTrue(AppHost.openDrawerEntry(start, "Team"));
        assertShows(next(start), "Alex Coach", "Sam Keeper");
    }

    @Test
    public void exerciseShowsItsPointsCode() throws Exception {
        Activity list = open("Exercises");
        assertShows(list, "Stretching");
        row(list, "Stretching").performClick();
        Activity exercise = next(list);
        assertShows(exercise, "Stretching");
        exercise.findViewById(R.id.finish_button).performClick();
        android.widget.ImageView code = exercise.findViewById(R.id.qr_code);
        // Both visibility and a drawable are required, so an empty but visible image view does not
        // pass.
        assertTrue(AppHost.waitFor(() -> code.getVisibility() == View.VISIBLE && code.getDrawable() != null, 8000));
    }

    @Test
    public void speakerFeedbackSendsAQuestion() throws Exception {
        Activity feedback = open("Ask the coach");
        login();
        assertShows(feedback, "Ask a question");
        tap(feedback.getWindow().getDecorView(), "Ask a question");
        Activity question = next(feedback);
        EditText composer = question.findViewById(R.id.ask_question);
        composer.setText("Who starts today?");
        question.findViewById(R.id.button_send).performClick();
        assertTrue(AppHost.waitFor(() -> {
            try {
                // The token is read again on each poll, and the question must appear among the
                // posts stored in the container.
                return backend("/container/3?includeposts=0&access_token=" + SessionManager.getInstance().getAccessToken()).contains("Who starts today?");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void productGridOpensTheProduct() throws Exception {
        Activity shop = open("Shop");
        assertShows(shop, "Scarf", "Jersey");
        row(shop, "Scarf").performClick();
        Activity product = next(shop);
        assertShows(product, "Scarf");
        // Next moves the product screen to the other product of the grid.
        product.findViewById(R.id.next).performClick();
        assertShows(product, "Jersey");
    }

    // Jobs 54 and 56: the list and map tabs carry the content's title and subtitle; the map tab creates its map
    // view and hands the list's shops to the map. Drawing them (and the driving route) needs Google Play
    // services: the map view shows that they are missing here.
    @Test
    public void locationsMapListHasAMapForTheRoutes() throws Exception {
        Activity shops = open("Shops map");
        // Waits for the map fragment anywhere in the fragment tree, since it may sit inside a
        // pager page.
        assertTrue(AppHost.waitFor(() -> find(((FragmentActivity) shops).getSupportFragmentManager(), WSMapFragment.class) != null, 8000));
        assertEquals(java.util.Arrays.asList("Fan shops", "Map"), AppHost.texts(shops.findViewById(R.id.sliding_tabs)));
        // The first child of the tab layout is the strip of tab views, and its second child is the
        // map tab.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) shops.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabStrip.getChildAt(1).performClick();
        WSMapFragment map = find(((FragmentActivity) shops).getSupportFragmentManager(), WSMapFragment.class);
        View mapView = map.getView().findViewById(R.id.mapview);
        assertTrue(AppHost.waitFor(() -> mapView.isShown() && AppHost.texts(mapView).toString().contains("Google Play services"), 8000));
        List<String> handed = new ArrayList<>();
        // Reads the map fragment's mContentList by name. Comparing the titles as a list also
        // checks their order.
        for (Object shop : (List<?>) AppHost.field(map, "mContentList")) handed.add(((com.ixlelio.wsutils.objects.Content) shop).getTitle());
        assertEquals(java.util.Arrays.asList("Main shop", "City shop"), handed);
    }

    /** The screen's fragment of this class, also among the fragments' own (the pages of a pager). */
    private static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // Each fragment's own children are searched before its later siblings; null when no
        // fragment of the type exists.
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

}
