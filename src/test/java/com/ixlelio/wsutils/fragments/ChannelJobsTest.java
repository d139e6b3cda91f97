/*
 * Drives the app's channel, message and chat features end to end under Robolectric, against a
 * backend that AppHost starts before each test and stops after it. Each test reaches a screen
 * through the launcher: drawer entries, the bottom tab bar or a pushed intent. It then acts either
 * through views (taps, dialogs, scans, touches) or through ApiClient calls. Results are checked on
 * screen, in API answers, or in the backend's own message list read by reflection. The static
 * helpers share one pattern: login sets a session, then open, openThread or tapTab reach a screen,
 * and find, tap and shows work on the view tree by exact text. The answer helper turns a
 * VolleyCallback into a blocking return. Timing rests on polling with AppHost.waitFor, and login
 * must come first in every test that posts, votes, closes, deletes or subscribes.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.session.SessionManager;
import com.ixlelio.gntutils.network.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 66-78 of JOBS.md §3 E: channels, messages, chat, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelJobsTest {
    /**
     * Launcher activity created anew for each test in setUp; most helpers use it to reach the
     * drawer, the tab bar or the activities it starts.
     */
    private WorldShaking home;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the launcher is created, so it is already running when the
        // launcher comes up.
        AppHost.startBackend();
        home = AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, passed or failed, so no backend outlives its test.
        AppHost.stopBackend();
    }

    // ---- shared steps -------------------------------------------------------------------------

    static void login(Activity activity, String user, String password) throws Exception {
        // Keeping the token from before the login makes the wait below pass only once a new token
        // has arrived, not on a session left over from an earlier step.
        String before = SessionManager.getInstance().getAccessToken();
        SessionManager.getInstance().loginUser(null, user, password);
        // Fails after 8000 ms unless both conditions hold together.
        assertTrue("logged in", AppHost.waitFor(() -> SessionManager.isLoggedIn(activity)
                && !java.util.Objects.equals(before, SessionManager.getInstance().getAccessToken()), 8000));
    }

    /** Opens a drawer entry and returns the screen it started (or the launcher when it opened in place). */
    static Activity open(WorldShaking home, String title, String waitForText) throws Exception {
        assertTrue("drawer entry " + title, AppHost.openDrawerEntry(home, title));
        // The condition never holds, so this is a fixed 300 ms pause that gives the drawer entry
        // time to start its screen.
        AppHost.waitFor(() -> false, 300);
        Activity next = AppHost.followStartedActivity(home);
        // When the entry started no new activity, its content was shown inside the launcher, so
        // the launcher itself is the screen to search.
        Activity screen = next != null ? next : home;
        // The wait's result is not asserted here; a missing text only costs up to 6000 ms, and
        // callers check what is shown themselves.
        if (waitForText != null) AppHost.waitFor(() -> shows(screen, waitForText), 6000);
        return screen;
    }

    /** Taps the bottom tab at this position, as a finger on the tab bar does. */
    static void tapTab(WorldShaking home, int position) {
        ViewGroup nav = home.findViewById(com.worldshaking.fantv.R.id.bottom_nav);
        // The bar's first child holds the tab item views in order, so position 2 is the third tab.
        ViewGroup items = (ViewGroup) nav.getChildAt(0);
        // performClick returns true only when a click listener ran, so a tab without a handler
        // fails here.
        assertTrue(items.getChildAt(position).performClick());
    }

    /** Like AppHost.waitFor, but lets the main looper's clock run, so delayed posts (popups that close themselves) fire. */
    static boolean waitAdvancing(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        return AppHost.waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms before checking. A post delayed by
            // 2000 ms therefore fires after about 20 polls, within the caller's real-time limit.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * Asks the API for this app's subscriptions, limited to subscribed channels, and returns their
     * channel ids in the order of the answer; an error answer fails the test through answer().
     */
    static List<String> subscribedChannels(Activity activity) throws Exception {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("subscribed", "1");
        options.put("type", "channel");
        com.ixlelio.wsutils.objects.Subscriptions subscriptions = answer(cb -> ApiClient.getSubscriptions(activity, com.ixlelio.wsutils.objects.App.readAppID(activity), options, cb));
        List<String> ids = new java.util.ArrayList<>();
        for (Channel c : subscriptions.getChannels()) ids.add(c.getChannel());
        return ids;
    }

    static boolean shows(Activity screen, String text) {
        // Matches a whole text exactly, not a substring, anywhere in the window's view tree.
        return AppHost.texts(screen.getWindow().getDecorView()).contains(text);
    }

    static List<String> texts(Activity screen) {
        return AppHost.texts(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order. A view that is not VISIBLE (INVISIBLE or GONE) cuts off
     * itself and its whole subtree, so hidden rows are never found. The first TextView whose
     * characters equal the text wins. For example, "Live chat" does not match "Live chat (3)".
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a finger would: the nearest clickable view that holds it. */
    static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // The failure message lists every shown text, to show what the screen held instead.
        assertNotNull("no " + text + " in " + texts(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertTrue(view.performClick());
    }

    /** Waits for a VolleyCallback answer of the app's own API call. */
    static <T> T answer(java.util.function.Consumer<RequestManager.VolleyCallback<T>> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new RequestManager.VolleyCallback<T>() {
            // A null success is stored as the string "null" so the wait below still ends; the
            // caller then receives that string cast to T.
            @Override public void onSuccess(T response) { result.set(response == null ? "null" : response); }
            @Override public void onError(VolleyError error) { result.set(error); }
        });
        // If no answer comes within 6000 ms the reference stays null, and null is returned.
        AppHost.waitFor(() -> result.get() != null, 6000);
        // An error answer becomes a test failure that keeps the VolleyError as its cause.
        if (result.get() instanceof VolleyError) throw new AssertionError("error answer", (VolleyError) result.get());
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    static Channel channel(Activity activity, String id) throws Exception {
        ArrayMap<String, String> options = new ArrayMap<>();
        // includemessages makes the answer carry the channel's messages, which message() searches;
        // userrelated is sent as 0 here.
        options.put("includemessages", "true");
        options.put("userrelated", "0");
        return answer(cb -> ApiClient.getChannel(activity, id, options, cb, false));
    }

    static Message message(Channel channel, String text) {
        // Returns the first message whose text equals the given one exactly, and fails when none
        // does.
        for (Message m : channel.getObjects()) if (text.equals(m.getMessage())) return m;
        throw new AssertionError("no message " + text);
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void job66_channelBoardTabShowsTheChannelsMessages() throws Exception {
        // The third tab holds the channel board; its seeded thread text proves the board loaded.
        tapTab(home, 2);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "Who is going to the away match?"), 6000));
    }

    @Test
    public void job67_channelListShowsTheAppsOpenChannels() throws Exception {
        // open waits up to 6 s for "Fan board" before the texts are read, so the other two names
        // are expected by then as well.
        Activity screen = open(home, "Channels", "Fan board");
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("Fan board", "Live chat", "Away fans")));
    }

    @Test
    public void job68_messageThreadShowsItsReplies() throws Exception {
        tapTab(home, 2);
        AppHost.waitFor(() -> shows(home, "Who is going to the away match?"), 6000);
        tap(home, "Who is going to the away match?");
        // Fixed 300 ms pause before looking for the started activity, as in open().
        AppHost.waitFor(() -> false, 300);
        Activity thread = AppHost.followStartedActivity(home);
        assertNotNull("thread screen", thread);
        assertTrue(texts(thread).toString(), AppHost.waitFor(() -> shows(thread, "Me! Bus leaves at 8."), 6000));
    }

    /** Posts a thread or reply as the composer does (job 74) and returns the channel's copy of it. */
    static Message post(Activity activity, String channel, String text, String parentKey) throws Exception {
        ArrayMap<String, String> query = new ArrayMap<>();
        query.put("channel", channel);
        // The answer is typed as String and only checked for being a success; the color string is
        // sent as the message color.
        ChannelJobsTest.<String>answer(cb -> ApiClient.postMessage(activity, channel, text, parentKey, "#2196F3", query, cb));
        // An empty parentKey posts a new thread, which is read back from the channel by its text.
        // A reply returns null, so callers read replies through thread() instead. For example,
        // job74 passes "seed1" and gets null.
        return parentKey.isEmpty() ? message(channel(activity, channel), text) : null;
    }

    static MessageReplies thread(Activity activity, String channel, String key) throws Exception {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("channel", channel);
        // Fetches the message with this key together with its replies, scoped to the channel.
        return answer(cb -> ApiClient.getMessage(activity, key, options, cb));
    }

    static void confirmLatestDialog() {
        // Robolectric's latest shown dialog, expected to be the confirmation opened by the step
        // just before.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation dialog", dialog);
        assertTrue(dialog.findViewById(com.worldshaking.fantv.R.id.button_yes_layout).performClick());
    }

    @Test
    public void job74_replyIsPostedIntoTheThread() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        // Posts a reply under the seeded thread "seed1".
        post(home, "fans", "Count_me_in", "seed1");
        // The thread is fetched twice: once for the failure message and once for the check.
        assertTrue(thread(home, "fans", "seed1").toString(), thread(home, "fans", "seed1").getReplies().stream()
                .anyMatch(r -> "Count_me_in".equals(r.getMessage())));
    }

    // Job 74 for a fan in New York: the reply just posted shows in its thread as new, not as months old.
    @Test
    public void job74_aReplyJustPostedShowsAsNewInAZoneBehindUtc() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Sets a default zone behind UTC so the app's time parsing runs with a negative offset;
        // the finally block restores the previous zone for later tests in the same JVM.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            login(home, "fan@example.org", "fanpass1");
            post(home, "fans", "Count_me_in", "seed1");
            Activity thread = openThread(home, 0, "Who is going to the away match?");
            assertTrue(texts(thread).toString(), AppHost.waitFor(() -> shows(thread, "Count_me_in"), 6000));
            List<String> shown = texts(thread);
            // Passes only if no text ends in "months ago" and at least one shows the "now" string
            // or a seconds count.
            assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.endsWith("months ago"))
                    && shown.stream().anyMatch(t -> t.equals(thread.getString(com.worldshaking.fantv.R.string.now)) || t.endsWith("second ago") || t.endsWith("seconds ago")));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** The stand-in's copy of a message, read (not changed) to assert what the app made of it. */
    static com.google.gson.JsonObject standinMessage(String key) throws Exception {
        // Reads private fields by reflection: the backend's state object, then its list of stored
        // messages as JSON objects.
        Object state = AppHost.field(AppHost.backend, "backend");
        // Holds the state object's monitor while iterating, so no writer that locks the same
        // object can change the list mid-loop.
        synchronized (state) {
            for (Object m : (List<?>) AppHost.field(state, "messages")) {
                com.google.gson.JsonObject message = (com.google.gson.JsonObject) m;
                if (key.equals(message.get("messagekey").getAsString())) return message;
            }
        }
        // Null means no stored message has this key; job72 uses that as proof of deletion.
        return null;
    }

    /** Opens the board tab's thread at this row, by the text it shows. */
    static Activity openThread(WorldShaking home, int row, String text) throws Exception {
        tapTab(home, 2);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "Who is going to the away match?"), 6000));
        // Starts from the thread's row text and climbs parents to the RecyclerView holding the
        // board.
        View board = find(home.getWindow().getDecorView(), "Who is going to the away match?");
        while (!(board instanceof androidx.recyclerview.widget.RecyclerView)) board = (View) board.getParent();
        ((androidx.recyclerview.widget.RecyclerView) board).scrollToPosition(row);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, text), 3000));
        tap(home, text);
        AtomicReference<Activity> thread = new AtomicReference<>();
        assertTrue(AppHost.waitFor(() -> {
            // Polls until the tap has started an activity; the checked exception is wrapped
            // because the lambda cannot throw it.
            try { thread.set(AppHost.followStartedActivity(home)); } catch (Exception e) { throw new RuntimeException(e); }
            return thread.get() != null;
        }, 6000));
        return thread.get();
    }

    @Test
    public void job69_closingMyThreadSetsItsStatus() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Activity thread = openThread(home, 0, "Who is going to the away match?");
        // Waits for a reply so the thread screen has finished loading before its close button is
        // pressed.
        AppHost.waitFor(() -> shows(thread, "Me! Bus leaves at 8."), 6000);
        assertTrue(thread.findViewById(com.worldshaking.fantv.R.id.button_close).performClick());
        // Polls the backend's copy of "seed1" until its status is 80; a missing record or field
        // counts as not yet.
        assertTrue(AppHost.waitFor(() -> { try { return standinMessage("seed1").get("status").getAsInt() == 80; } catch (Exception e) { return false; } }, 6000));
        // The screen must finish itself within 3 s of the close.
        assertTrue("the closed thread leaves the screen", AppHost.waitFor(thread::isFinishing, 3000));
    }

    @Test
    public void job70and71_votesAndFlagsMessages() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Message seed = message(channel(home, "fans"), "Who is going to the away match?");
        // The score is taken before the vote so the check below expects exactly one more.
        int before = seed.getScore();
        AtomicReference<Object> vote = new AtomicReference<>();
        seed.voteUp(home, new com.ixlelio.wsutils.WsApi.InteractionCallback() {
            @Override public void onSuccess(com.ixlelio.wsutils.objects.Interaction response) { vote.set(response); }
            @Override public void onError(Throwable error) { vote.set(error); }
        });
        AppHost.waitFor(() -> vote.get() != null, 6000);
        assertTrue(String.valueOf(vote.get()), vote.get() instanceof com.ixlelio.wsutils.objects.Interaction);
        // The score is read back from a fresh channel answer, not from the local object that
        // voted.
        assertEquals(before + 1, message(channel(home, "fans"), "Who is going to the away match?").getScore());

        seed.flagMessage(home, "");
        // Flagging asks first; pressing yes sends the flag, and the confirmation toast proves it
        // succeeded.
        confirmLatestDialog();
        assertTrue(AppHost.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, 6000));
        assertEquals(home.getString(com.worldshaking.fantv.R.string.flag_send_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    }

    @Test
    public void job72_deletingMyThreadRemovesItFromTheBoard() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        tapTab(home, 2);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "Who is going to the away match?"), 6000));
        View row = find(home.getWindow().getDecorView(), "Who is going to the away match?");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        assertTrue(row.findViewById(com.worldshaking.fantv.R.id.more_icon).performClick());
        // The more icon opens an options dialog; its delete entry opens the confirmation dialog
        // that follows.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.worldshaking.fantv.R.id.button_delete_layout).performClick());
        confirmLatestDialog();
        // The record must leave the backend's list first, then the board must stop showing the
        // thread.
        assertTrue(AppHost.waitFor(() -> { try { return standinMessage("seed1") == null; } catch (Exception e) { return false; } }, 6000));
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> !shows(home, "Who is going to the away match?"), 3000));
    }

    @Test
    public void job76_subscriptionChatAdoptsTheScannedChannelAndLeavesIt() throws Exception {
        Activity screen = openClubChat();
        // The code text is the app's package name plus "/wsi/FANCLUB"; for a package "a.b" it
        // would read "a.b/wsi/FANCLUB".
        scan(screen, screen.getPackageName() + "/wsi/FANCLUB");
        // the success popup closes itself after its delay, then the chat keeps the channel
        assertTrue(waitAdvancing(() -> screen.getSharedPreferences(screen.getPackageName(), 0).getAll().containsValue("club"), 8000));
        assertTrue(subscribedChannels(screen).contains("club"));
        screen.finish();
        // Reopened from the drawer, the chat must show the club channel's message without a new
        // scan.
        Activity again = open(home, "Club chat", "Members meeting on Friday.");
        assertTrue(texts(again).toString(), shows(again, "Members meeting on Friday."));
        // The chat is taken to be the activity's first fragment.
        androidx.fragment.app.Fragment chat = ((androidx.fragment.app.FragmentActivity) again).getSupportFragmentManager().getFragments().get(0);

        // leave: the settings dialog's delete entry asks, then leaves
        java.lang.reflect.Method ask = WSSubscriptionGroupChat.class.getDeclaredMethod("showDeleteDialog");
        ask.setAccessible(true);
        ask.invoke(chat);
        confirmLatestDialog();
        // Leaving must drop "club" from the subscription list within 6 s; a failed request counts
        // as not yet.
        assertTrue(AppHost.waitFor(() -> { try { return !subscribedChannels(screen).contains("club"); } catch (Exception e) { return false; } }, 6000));
    }

    @Test
    public void job76_aCodeTheAppCannotUseDoesNotStopTheChatScanner() throws Exception {
        Activity screen = openClubChat();
        // the camera first catches some other QR code: the app says it can't use it, and the user closes the notice
        scan(screen, "https://example.org/menu");
        // The notice for an unusable code must be showing before it is dismissed, as a user
        // closing it would.
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());
        notice.dismiss();
        // then the channel's code: the chat still adopts it
        scan(screen, screen.getPackageName() + "/wsi/FANCLUB");
        // The second scan must still reach the chat and be adopted, as in the test above.
        assertTrue(waitAdvancing(() -> screen.getSharedPreferences(screen.getPackageName(), 0).getAll().containsValue("club"), 8000));
    }

    /** The logged-in fan opens the club chat, which waits for a channel's QR code. */
    private Activity openClubChat() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        // No text is awaited, because the chat shows its scanner rather than messages at first.
        Activity screen = open(home, "Club chat", null);
        // Fixed one-second pause so the chat can create its scanner before scan() reads it.
        AppHost.waitFor(() -> false, 1000);
        return screen;
    }

    /** The chat's camera catches a QR code with this text. */
    private static void scan(Activity screen, String text) throws Exception {
        androidx.fragment.app.Fragment chat = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        // Reads the chat's private scanner field; null means the chat is not waiting for a code.
        Object scanner = AppHost.field(chat, "mQRScanner");
        assertNotNull("the chat waits for a channel's QR code", scanner);
        com.google.android.gms.vision.barcode.Barcode code = new com.google.android.gms.vision.barcode.Barcode();
        // Both fields get the same text, so the code reads the same whichever one the scanner
        // uses.
        code.displayValue = code.rawValue = text;
        ((com.ixlelio.wsutils.fragments.qr.WSInternQRScanner) scanner).onDetectedQrCode(code);
    }

    @Test
    public void job73_holdingAMessageImageShowsItLarge() throws Exception {
        // the picture message is the board's last row
        Activity thread = openThread(home, 1, home.getString(com.worldshaking.fantv.R.string.message_image_press));
        assertTrue(AppHost.waitFor(() -> thread.findViewById(com.worldshaking.fantv.R.id.message_image_layout) != null
                && thread.findViewById(com.worldshaking.fantv.R.id.message_image_layout).getVisibility() == View.VISIBLE, 6000));
        View image = thread.findViewById(com.worldshaking.fantv.R.id.message_image_layout);
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_DOWN at (5, 5) with no ACTION_UP, so the touch stays held.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the looper clock 400 ms while the touch is held, so timed handlers for a held
        // press can run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The popup and its PopupWindow are private fields of the thread's first fragment, read by
        // reflection.
        Object popup = AppHost.field(((androidx.fragment.app.FragmentActivity) thread).getSupportFragmentManager().getFragments().get(0), "mMessageImagePopup");
        assertNotNull("the image popup", popup);
        android.widget.PopupWindow shown = (android.widget.PopupWindow) AppHost.field(popup, "mPopupWindow");
        // The PopupWindow was read once above, so this poll only re-checks whether it is showing.
        assertTrue(AppHost.waitFor(() -> shown != null && shown.isShowing(), 3000));
        assertNotNull(shown.getContentView().findViewById(com.worldshaking.fantv.R.id.message_image));
    }

    @Test
    public void job78_pushOpensTheMessageThread() throws Exception {
        // The push tap is an intent whose JSON payload names the page type, channel "fans" and
        // message key "seed1".
        android.content.Intent tap = new android.content.Intent("resolve_from_json")
                .putExtra("payload", "{\"pagetype\":\"wsanongroupchatmessage\",\"channel\":\"fans\",\"messagekey\":\"seed1\"}");
        // Delivered straight to the running launcher, as a tap arrives while the app is open.
        home.onNewIntent(tap);
        AtomicReference<Activity> thread = new AtomicReference<>();
        assertTrue(AppHost.waitFor(() -> {
            // Polls for the thread activity the launcher starts, as in openThread().
            try { thread.set(AppHost.followStartedActivity(home)); } catch (Exception e) { throw new RuntimeException(e); }
            return thread.get() != null;
        }, 6000));
        // The seeded reply proves the right thread was opened.
        assertTrue(texts(thread.get()).toString(), AppHost.waitFor(() -> shows(thread.get(), "Me! Bus leaves at 8."), 6000));
    }

    @Test
    public void job75_notificationLevelIsStoredForTheChannel() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Channel fans = channel(home, "fans");
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The level is sent as the string "2" and read back below as the number 2.
        fans.updateNotificationStatus(home, "2", new Channel.Callback() {
            @Override public void onError() { ok.set(false); }
            @Override public void onSuccess() { ok.set(true); }
        });
        // Waits up to 6 s for either callback; ok stays null if neither came.
        AppHost.waitFor(() -> ok.get() != null, 6000);
        assertTrue(ok.get());
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("includemessages", "true");
        // Sends userrelated as 1, unlike channel(), which sends 0.
        options.put("userrelated", "1");
        Channel again = answer(cb -> ApiClient.getChannel(home, "fans", options, cb, false));
        assertEquals(2, again.getNotificationstatus());
    }

    // Job 77: "Live chat" shows the channel's history; the fan's message and one that another client writes into
    // the Realtime Database (the stand-in) come in live; an empty message is refused. Reopened, the chat shows
    // each message once, oldest first.
    @Test
    public void job77_liveGroupChatShowsWhatTheRealtimeDatabaseAdds() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Activity screen = open(home, "Live chat", "Goal!!!");
        assertTrue(texts(screen).toString(), shows(screen, "Goal!!!"));
        TextView input = screen.findViewById(com.worldshaking.fantv.R.id.message_content);
        input.setText("See you at the stadium");
        // Sends the typed text through the chat's own send button.
        screen.findViewById(com.worldshaking.fantv.R.id.message_send).performClick();
        // the field is emptied once the stand-in has taken the message
        assertTrue(texts(screen).toString(), AppHost.waitFor(() -> input.length() == 0 && shows(screen, "See you at the stadium"), 5000));
        assertTrue(shows(screen, "Goal!!!"));
        Message live = new Message();
        live.setMessage("Second goal!");
        live.setType("TXT");
        // Another client's write: a Message pushed under a generated key below "messages/live/" in
        // Firebase Realtime Database, which the open chat must show within 4 s.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("messages/live/").push().setValue(live);
        assertTrue(texts(screen).toString(), AppHost.waitFor(() -> shows(screen, "Second goal!"), 4000));
        // Message count before the empty send, so the refusal can be shown to add nothing.
        int posted = channel(home, "live").getObjects().size();
        input.setText("");
        screen.findViewById(com.worldshaking.fantv.R.id.message_send).performClick();
        String refused = screen.getString(com.worldshaking.fantv.R.string.enter_message);
        assertTrue(AppHost.waitFor(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000));
        // The channel must still hold the same number of messages after the refused send.
        assertEquals(posted, channel(home, "live").getObjects().size());
        screen.finish();
        Activity again = open(home, "Live chat", "Second goal!");
        List<String> chat = new java.util.ArrayList<>(texts(again));
        List<String> order = java.util.Arrays.asList("Goal!!!", "See you at the stadium", "Second goal!");
        // retainAll keeps the three expected texts in screen order with their duplicates. For
        // example, a second "Goal!!!" gives a four-item list and the equality fails, just as a
        // wrong order would.
        chat.retainAll(order);
        assertEquals(order, chat);
    }
}
