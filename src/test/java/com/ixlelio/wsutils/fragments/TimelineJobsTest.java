/*
 * Robolectric tests that drive the launcher's timeline and post screens against a backend that
 * each test starts in setUp and stops in tearDown. Each test opens a drawer entry or a tab of the
 * Plus app through shared helpers, then taps rows or buttons. It checks what is shown, which
 * intent was started, or what the backend recorded. Backend state is read back in two ways: JSON
 * queries (descriptions, likes) and reflection into its counters (counted). gridCell and handledBy
 * find list cells and register fake intent handlers on the device.
 */
package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.fragments.ContentJobsTest.assertShows;
import static com.ixlelio.wsutils.fragments.ContentJobsTest.backend;
import static com.ixlelio.wsutils.fragments.ContentJobsTest.login;
import static com.ixlelio.wsutils.fragments.ContentJobsTest.next;
import static com.ixlelio.wsutils.fragments.ContentJobsTest.open;
import static com.ixlelio.wsutils.fragments.ContentJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSEmbeddedVideoActivity;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.adapters2.SocialNavigator;
import com.ixlelio.wsutils.objects.Post;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 36-46 of JOBS.md §3 C (timeline and posts), from the launcher. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class TimelineJobsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test, stopped after it, keeps one test's likes, flags or
        // counters from reaching the next.
        AppHost.startBackend();
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    // Job 36: the drawer's Timeline lists every post of container 1, the posts with empty content among them.
    @Test
    public void timelineShowsTheContainersPosts() throws Exception {
        // The expected texts come from the backend's own answer, so the check follows whatever
        // posts container 1 holds instead of a fixed list.
        assertShows(open("Timeline"), descriptions("1"));
    }

    /** The descriptions of the posts that the stand-in holds in this container. */
    static String[] descriptions(String containerId) throws Exception {
        // Asks the backend for the container with its posts and collects each post's "description"
        // in order; a post without one would fail on getAsString.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement post : com.google.gson.JsonParser.parseString(backend("/container/" + containerId + "?includeposts=1"))
                .getAsJsonObject().getAsJsonArray("posts")) {
            texts.add(post.getAsJsonObject().get("description").getAsString());
        }
        // Two posts known to be in container 1 must be there; otherwise the test fails here with
        // the collected list as its message, before any screen is checked.
        assertTrue(texts.toString(), texts.contains("Welcome to the new season!") && texts.contains("Match report"));
        // Returned as an array so it can be passed straight to the varargs assertShows.
        return texts.toArray(new String[0]);
    }

    @Test
    public void timelineIsShownFromTheCacheOffline() throws Exception {
        WorldShaking start = AppHost.launch();
        // The first opening runs while the backend is up, so the timeline is loaded and cached.
        assertTrue(AppHost.openDrawerEntry(start, "Timeline"));
        assertShows(next(start), "Kick-off!");
        // With the backend stopped, the second opening can only show these posts from what the
        // first opening cached.
        AppHost.stopBackend();
        assertTrue(AppHost.openDrawerEntry(start, "Timeline"));
        assertShows(next(start), "Kick-off!", "Training this morning");
    }

    // Job 37: the News tab (post stripes of container 1) lists every post of it; the start prints no URI error.
    @Test
    public void postStripesShowTheContainersPosts() throws Exception {
        // System.err is swapped for an in-memory stream so that whatever the launch prints can be
        // searched afterwards.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            WorldShaking start = AppHost.launch();
            assertShows(start, descriptions("1"));
        } finally {
            // Restored in finally so that a failing assertShows still leaves later tests printing
            // to the real error stream.
            System.setErr(err);
        }
        // Checked only after restoring, so the failure message itself goes to the real stream.
        assertFalse(printed.toString().contains("URISyntaxException"));
    }

    // Job 37: the drawer's "Fan photos" shows container 2's photo post as a grid cell with its image laid out
    @Test
    public void postGridShowsTheContainersPhotos() throws Exception {
        Activity grid = open("Fan photos");
        // gridCell returns null until the grid has bound a cell, so the wait polls for up to 8000
        // ms.
        assertTrue(AppHost.waitFor(() -> gridCell(grid.getWindow().getDecorView()) != null, 8000));
        View cell = gridCell(grid.getWindow().getDecorView());
        // The grid cell's tag is the bound Post; id 4 is container 2's photo post.
        assertEquals(4, ((Post) cell.getTag()).getId());
        // A width above zero shows that the image view was laid out, not just created.
        assertTrue(cell.findViewById(R.id.post_image).getWidth() > 0);
    }

    // Job 37: a page that the user leaves (Home) while its pull-to-refresh is under way polls no more for newer
    // posts once the answer comes.
    @Test
    public void postGridLeftDuringARefreshStopsPolling() throws Exception {
        WorldShaking start = AppHost.launch();
        assertTrue(AppHost.openDrawerEntry(start, "Fan photos"));
        AppHost.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 3000);
        // The started intent is built into an ActivityController here rather than followed, so the
        // test can drive the page's lifecycle itself.
        org.robolectric.android.controller.ActivityController<WSFragmentActivity> page = org.robolectric.Robolectric
                .buildActivity(WSFragmentActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        assertTrue(AppHost.waitFor(() -> gridCell(page.get().getWindow().getDecorView()) != null, 8000));
        // The post fragment is the one placed in the page's frame_layout.
        WSPostFragment grid = (WSPostFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) AppHost.field(
                grid.getView().findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        // Pausing and then stopping the page is what pressing Home does while the refresh answer
        // is still pending.
        page.pause().stop();
        // A condition that never holds makes the wait run its full 2000 ms, giving the refresh
        // answer time to arrive.
        AppHost.waitFor(() -> false, 2000);
        // No pending mUpdatePostsRunnable on the fragment's handler means the stopped page
        // scheduled no further poll.
        assertFalse(((android.os.Handler) AppHost.field(grid, "mHandler"))
                .hasCallbacks((Runnable) AppHost.field(grid, "mUpdatePostsRunnable")));
    }

    /** A list cell that shows a post (the grid's cells carry their post as tag). */
    private static View gridCell(View view) {
        // Depth-first search: the first view whose tag is a Post and whose parent is a
        // RecyclerView is taken as the cell.
        if (view.getTag() instanceof Post && view.getParent() instanceof RecyclerView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = gridCell(((ViewGroup) view).getChildAt(i));
                if (cell != null) return cell;
            }
        }
        // Null when no cell has been bound yet; callers poll on this.
        return null;
    }

    @Test
    public void tappingAPostOpensItFullScreen() throws Exception {
        Activity timeline = open("Timeline");
        assertShows(timeline, "Training this morning");
        // row returns the list row showing this text; clicking it opens the post.
        row(timeline, "Training this morning").performClick();
        Activity post = next(timeline);
        assertTrue(post.getClass().getName(), post instanceof WSPostFullscreenActivity);
        assertShows(post, "Training this morning");
    }

    @Test
    public void likeInTheFullScreenPostIsCounted() throws Exception {
        Activity timeline = open("Timeline");
        login();
        assertShows(timeline, "Training this morning");
        row(timeline, "Training this morning").performClick();
        Activity post = next(timeline);
        // Post 2 starts with 2 likes, so the wait below for 3 proves that exactly this one like
        // was counted.
        assertEquals(2, likes(2));
        post.findViewById(R.id.action_like).performClick();
        assertTrue(AppHost.waitFor(() -> likes(2) == 3, 5000));
    }

    /** The likes the stand-in counts for a post of container 1. */
    static int likes(int postId) {
        try {
            // Even with includeposts=0 the answer carries a "posts" array, and each entry has "id"
            // and "num_likes".
            for (com.google.gson.JsonElement post : com.google.gson.JsonParser.parseString(backend("/container/1?includeposts=0"))
                    .getAsJsonObject().getAsJsonArray("posts")) {
                if (post.getAsJsonObject().get("id").getAsInt() == postId) return post.getAsJsonObject().get("num_likes").getAsInt();
            }
        } catch (Exception e) {
            // A failed query or parse becomes an AssertionError, so it ends a waitFor loop instead
            // of being read as a count.
            throw new AssertionError(e);
        }
        // -1 when the post is missing; it never matches an expected count, so a wait on it times
        // out.
        return -1;
    }

    @Test
    public void flagAPostFromItsMenu() throws Exception {
        Activity timeline = open("Timeline");
        login();
        assertShows(timeline, "Kick-off!");
        row(timeline, "Kick-off!").findViewById(R.id.button_more).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The popup menu's first item is triggered through its click listener, as a tap on it
        // would be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(AppHost.waitFor(() -> {
            try {
                // The access token of the logged-in user goes into the query, so the listing is
                // the one that user sees; the flag has worked once "Kick-off!" is gone from it.
                return !backend("/container/1?includeposts=0&access_token=" + com.ixlelio.wsutils.session.SessionManager.getInstance().getAccessToken()).contains("Kick-off!");
            } catch (Exception e) {
                // A failed request counts as not yet done, so polling goes on until the 5000 ms
                // run out.
                return false;
            }
        }, 5000));
    }

    @Test
    public void shareAPostLink() throws Exception {
        Activity timeline = open("Timeline");
        assertShows(timeline, "Kick-off!");
        row(timeline, "Kick-off!").findViewById(R.id.button_share).performClick();
        Intent shared = shadowOf(timeline).getNextStartedActivity();
        assertNotNull(shared);
        Intent inner = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser intent carries the share intent in EXTRA_INTENT; if there is none, the started
        // intent itself holds the text.
        String text = (inner != null ? inner : shared).getStringExtra(Intent.EXTRA_TEXT);
        // The link ends with app 1000 and post 5, which is the post "Kick-off!".
        assertTrue(text, text.endsWith("/app/1000/post/5"));
    }

    // Job 42: a market:// link post opens the store, a web link post its page in the app, a Facebook video the
    // embedded video screen.
    @Test
    public void linkPostsOpenTheStoreTheWebPageOrTheEmbeddedVideo() throws Exception {
        Activity timeline = open("Timeline");
        assertShows(timeline, "Get the club app", "Match report", "Goal of the month");
        row(timeline, "Get the club app").performClick();
        // getNextStartedActivity removes the intent it returns, so each click below reads only its
        // own intent; the three clicks must stay in this order.
        Intent store = shadowOf(timeline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.clubapp", store.getDataString());
        row(timeline, "Match report").performClick();
        Intent started = shadowOf(timeline).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WSFragmentActivity.class.getName(), started.getComponent().getClassName());
        // The web link post's page is passed in the extras; searching their string form for
        // "/pages/11" avoids depending on the extra's key.
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains("/pages/11"));
        row(timeline, "Goal of the month").performClick();
        Intent video = shadowOf(timeline).getNextStartedActivity();
        assertEquals(WSEmbeddedVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url"), video.getStringExtra("url").endsWith("/www.facebook.com/fantv/videos/61"));
        // job 110: the embedded video screen embeds that video
        Activity embedded = org.robolectric.Robolectric.buildActivity(WSEmbeddedVideoActivity.class, video).setup().get();
        android.webkit.WebView web = embedded.findViewById(R.id.web_view);
        // The Facebook URL from the post becomes an embed URL with video_id=61 inside the HTML
        // loaded with a base URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("https://www.facebook.com/video/embed?video_id=61"));
    }

    /** The Plus app (opened from the launcher's drawer) on the tab of this title. */
    static Activity plusTab(String tab) throws Exception {
        // Each call launches a new launcher and opens the Plus app from its drawer, so tests that
        // use it do not share screens.
        Activity plus = AppHost.openApp(AppHost.launch(), "Plus app");
        AppHost.tapTab(plus, tab);
        return plus;
    }

    @Test
    public void aBrokenImageIsReported() throws Exception {
        // The Plus app's "Social" tab shows post 81, whose image is not at the stand-in: the row reports the failed
        // load. The image loader hands its result over in messages delayed on the device's clock, which moves here.
        Activity social = plusTab("Social");
        assertShows(social, "Our new away kit");
        assertTrue(com.ixlelio.worldshaking.StartJobsTest.await(() -> counted("imageerror:81") > 0, 8000));
    }

    /** What the stand-in has counted under keys that start with this one (failed image loads, ad clicks). */
    @SuppressWarnings("unchecked")
    static int counted(String key) {
        try {
            // The backend's inner object and its "counters" map are private, so both are read by
            // reflection.
            Object standIn = AppHost.field(AppHost.backend, "backend");
            // The map is read while holding the inner object's lock, the same object that the
            // backend's own synchronized code locks on.
            synchronized (standIn) {
                int sum = 0;
                for (java.util.Map.Entry<String, Integer> e : ((java.util.Map<String, Integer>) AppHost.field(standIn, "counters")).entrySet()) {
                    // Counts of all keys with this prefix are summed: "imageerror:81" sums the
                    // failed loads of post 81, and "click:" sums every recorded click.
                    if (e.getKey().startsWith(key)) sum += e.getValue();
                }
                return sum;
            }
        } catch (Exception e) {
            // A reflection failure becomes an AssertionError so it is not mistaken for a count of
            // zero.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theWriteButtonOpensTheProducer() throws Exception {
        Activity timeline = open("Timeline");
        login();
        assertShows(timeline, "Kick-off!");
        // The write button is button_chat; it must be present and visible once a user is logged
        // in.
        View write = timeline.findViewById(R.id.button_chat);
        assertNotNull(write);
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        // A fixed 2000 ms pause, since the screen is started after the click and not at once.
        AppHost.waitFor(() -> false, 2000);
        Intent started = shadowOf(timeline).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WSFragmentActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void authorsSocialProfileOpensInTheAppOrInTheAppsWebPage() throws Exception {
        Activity social = plusTab("Social");
        assertShows(social, "Great atmosphere tonight", "Behind the scenes");
        // no Twitter app: the profile opens in the in-app web page
        row(social, "Great atmosphere tonight").findViewById(R.id.user_layout).performClick();
        // No Twitter app is installed, so the profile URL goes to the in-app web page in its "url"
        // extra.
        Intent web = shadowOf(social).getNextStartedActivity();
        assertEquals(WSFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://twitter.com/fantv", web.getStringExtra("url"));
        // with the Instagram app: the system opens the profile built from the handle
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the Instagram package alone is not enough; handledBy also registers an
        // activity of it for the profile URL, so the intent resolves.
        shadowOf(social.getPackageManager()).installPackage(instagram);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/fantv"));
        handledBy(social, view, "com.instagram.android", "Profile");
        row(social, "Behind the scenes").findViewById(R.id.user_layout).performClick();
        Intent app = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        // The started intent has no component, just the view action and the profile URL built from
        // the handle.
        assertEquals("https://www.instagram.com/fantv", app.getDataString());
    }

    /** The device has an activity of this package that handles this intent. */
    static void handledBy(Activity activity, Intent intent, String packageName, String name) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = name;
        // Robolectric's package manager then resolves this exact intent to the given package and
        // activity name.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void sponsoredPostOpensItsPageAndCountsTheClick() throws Exception {
        Activity offers = plusTab("Offers");
        assertShows(offers, "Scarves -20% this week");
        row(offers, "Scarves -20% this week").performClick();
        Intent page = shadowOf(offers).getNextStartedActivity();
        assertEquals(WSFragmentActivity.class.getName(), page.getComponent().getClassName());
        // The sponsored post's page gets its menu entry as a JSON string that names container 1.
        assertTrue(page.getStringExtra("menu_entry"), page.getStringExtra("menu_entry").contains("\"container_id\":\"1\""));
        // Exactly one recorded click, so a second count for the same tap would fail the check.
        assertTrue(AppHost.waitFor(() -> counted("click:") == 1, 5000));
    }
}
