/*
 * Robolectric tests of wallets, vouchers, points, QR scans and invitations, driven from a launcher
 * that setUp starts after the backend. Login, opening drawer entries, tapping and API answers come
 * from the shared ChannelJobsTest helpers; results are checked on screen or by calling ApiClient
 * directly. No camera is available, so QR flows hand a built Barcode straight to the scanner
 * fragment's onDetectedQrCode. Shop and customer steps run in one test by logging in as one user,
 * finishing that user's screens, and logging in as the other. The static helpers locate fragments,
 * started screens, QR images and app list rows.
 */
package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.fragments.ChannelJobsTest.answer;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.confirmLatestDialog;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.login;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.open;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.shows;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.subscribedChannels;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.tap;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.tapTab;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.texts;
import static com.ixlelio.wsutils.fragments.ChannelJobsTest.waitAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.ApiClient;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Transaction;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.qr.QrRedeemFragment;
import com.ixlelio.wsutils.qr.QrRedeemFragment2;
import com.ixlelio.wsutils.session.SessionManager;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Jobs 79-92 of JOBS.md §3 F: vouchers, points, QR codes, invitations, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoucherJobsTest {
    /**
     * The launcher started for the current test; each test logs in and opens its screens from it.
     */
    private WorldShaking home;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        // Launched only after the backend is up, so its first requests have an answer.
        home = AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopBackend();
    }

    /** A QR code as the camera's barcode detector reports it. */
    static Barcode code(String value) {
        // displayValue and rawValue both get the same text, so the scanner finds the code in
        // either field.
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        // The chained assignment sets rawValue first and then copies it into displayValue.
        barcode.displayValue = barcode.rawValue = value;
        return barcode;
    }

    static Fragment page(Activity screen) {
        // The screen must be a FragmentActivity holding at least one fragment; otherwise the cast
        // or get(0) throws.
        return ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
    }

    static com.ixlelio.wsutils.fragments.qr.WSInternQRScanner scannerOf(Fragment fragment) throws Exception {
        // The scanner is a private field declared on WSSubscriptionFragment, so the given fragment
        // must be of that class or a subclass, or field.get throws.
        java.lang.reflect.Field field = WSSubscriptionFragment.class.getDeclaredField("mQRScanner");
        field.setAccessible(true);
        return (com.ixlelio.wsutils.fragments.qr.WSInternQRScanner) field.get(fragment);
    }

    static Activity next(Activity from) throws Exception {
        // The lambda cannot assign a local variable, so the started screen is passed out through
        // an AtomicReference.
        java.util.concurrent.atomic.AtomicReference<Activity> started = new java.util.concurrent.atomic.AtomicReference<>();
        assertTrue("a screen is started", AppHost.waitFor(() -> {
            // Checked exceptions from following the started intent are rethrown unchecked, because
            // the condition cannot throw them.
            try { started.set(AppHost.followStartedActivity(from)); } catch (Exception e) { throw new RuntimeException(e); }
            return started.get() != null;
        }, 6000));
        return started.get();
    }

    static boolean hasImage(ImageView view) {
        // Null-safe; only a BitmapDrawable with a bitmap counts as a drawn code, so an empty view
        // or another drawable type gives false.
        return view != null && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /** The apps the screen's app lists show (their rows are app images). */
    static List<String> listedApps(Activity screen) {
        List<String> names = new ArrayList<>();
        collectApps(screen.getWindow().getDecorView(), names);
        return names;
    }

    static void collectApps(android.view.View view, List<String> into) {
        // Only visible lists whose adapter is an InvitationAdapter count, so hidden lists on the
        // same screen add nothing.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.getVisibility() == android.view.View.VISIBLE
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof com.ixlelio.wsutils.adapters.InvitationAdapter) {
            com.ixlelio.wsutils.adapters.InvitationAdapter adapter = (com.ixlelio.wsutils.adapters.InvitationAdapter) ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            // The adapter's items are read instead of the child views, so apps whose rows are not
            // laid out are listed too; non-App items are skipped.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.get(i) instanceof com.ixlelio.wsutils.objects.App) into.add(((com.ixlelio.wsutils.objects.App) adapter.get(i)).getDisplay_name());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            // Recurses into all children, so nested lists are found as well.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectApps(((android.view.ViewGroup) view).getChildAt(i), into);
        }
    }

    static List<String> vouchers(Activity activity) throws Exception {
        // Asks the API directly as the user now logged in; answer blocks until the callback
        // delivers the Vouchers.
        Vouchers vouchers = answer(cb -> ApiClient.getVouchers(activity, new ArrayMap<>(), cb));
        List<String> ids = new ArrayList<>();
        // Each entry is the public id, with ":redeemed" added when redeemed, e.g. "MATCH24" or
        // "MATCH24:redeemed"; List.contains matches exactly, so "MATCH24" stands only for the
        // unredeemed voucher.
        for (Voucher v : vouchers.getVouchers()) ids.add(v.getPublicId() + (v.isRedeemed() ? ":redeemed" : ""));
        return ids;
    }

    /** Scrolls the wallet tab's list down to the row at this position. */
    static void scrollWallet(Activity home, int position) {
        // The "Free coffee" row must already be shown; the loop climbs its parents until it
        // reaches the wallet's RecyclerView.
        android.view.View wallet = ChannelJobsTest.find(home.getWindow().getDecorView(), "Free coffee");
        while (!(wallet instanceof androidx.recyclerview.widget.RecyclerView)) wallet = (android.view.View) wallet.getParent();
        ((androidx.recyclerview.widget.RecyclerView) wallet).scrollToPosition(position);
    }

    @Test
    public void job79_walletTabListsTheAppsVouchers() throws Exception {
        // Tab index 3 is the wallet.
        tapTab(home, 3);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "10% welcome discount") && shows(home, "Free coffee"), 6000));
        // "Kids menu" is a voucher that this wallet must not list.
        assertFalse(texts(home).toString(), shows(home, "Kids menu"));
    }

    @Test
    public void job80_loginRequiredWalletAsksForALogin() throws Exception {
        Activity screen = open(home, "Members wallet", null);
        assertTrue(page(screen).getClass().getName(), page(screen) instanceof WSLoginRequiredVoucherList);
        // The wait's result is not asserted; the two checks after it fail with a clearer reason if
        // the views never switch.
        AppHost.waitFor(() -> screen.findViewById(R.id.logged_in_view).getVisibility() == android.view.View.GONE, 6000);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.login_view).getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.logged_in_view).getVisibility());
    }

    @Test
    public void job81_voucherDetailRedeemsOnceAndShowsTheCode() throws Exception {
        // Redeeming needs a user, so the fan logs in before opening the voucher.
        login(home, "fan@example.org", "fanpass1");
        tapTab(home, 3);
        AppHost.waitFor(() -> shows(home, "10% welcome discount"), 6000);
        tap(home, "10% welcome discount");
        Activity detail = next(home);
        // A fixed pause so the detail's fragment is in place before it is inspected.
        AppHost.waitFor(() -> false, 1500);
        assertTrue(page(detail).getClass().getName(), page(detail) instanceof WSVoucherDetailFragment);
        assertTrue(detail.findViewById(R.id.action_button).performClick());
        // Redeeming asks for confirmation in a dialog first.
        confirmLatestDialog();
        assertTrue(AppHost.waitFor(() -> hasImage(detail.findViewById(R.id.qr_code)), 6000));
        // The backend, asked afresh, now marks WELCOME10 as redeemed.
        assertTrue(vouchers(home).toString(), vouchers(home).contains("WELCOME10:redeemed"));
    }

    @Test
    public void job82_voucherWithoutDetailOpensItsCodeAsABarcode() throws Exception {
        tapTab(home, 3);
        AppHost.waitFor(() -> shows(home, "Free coffee"), 6000);
        // the third voucher lies below the screen
        scrollWallet(home, 2);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "Scarf at half price"), 6000));
        tap(home, "Scarf at half price");
        Activity screen = next(home);
        AppHost.waitFor(() -> false, 1000);
        // A voucher without a detail page opens the redeem fragment, which draws its code.
        assertTrue(page(screen).getClass().getName(), page(screen) instanceof WSVoucherRedeemFragment);
        assertTrue(AppHost.waitFor(() -> hasImage(screen.findViewById(R.id.qr_code)), 6000));
    }

    @Test
    public void job83_shopScansTheFansVoucherQrAndRedeemsItForTheFan() throws Exception {
        // the fan shows the code of the voucher that is theirs: it stays unredeemed
        login(home, "fan@example.org", "fanpass1");
        tapTab(home, 3);
        AppHost.waitFor(() -> shows(home, "Free coffee"), 6000);
        scrollWallet(home, 2);
        assertTrue(texts(home).toString(), AppHost.waitFor(() -> shows(home, "Matchday pint"), 6000));
        tap(home, "Matchday pint");
        Activity detail = next(home);
        AppHost.waitFor(() -> false, 1500);
        assertTrue(detail.findViewById(R.id.action_button).performClick());
        confirmLatestDialog();
        assertTrue(AppHost.waitFor(() -> hasImage(detail.findViewById(R.id.qr_code)), 6000));
        // Exact match: MATCH24 is still unredeemed after the fan shows its code.
        assertTrue(vouchers(home).toString(), vouchers(home).contains("MATCH24"));
        // The fan's screen is closed before the shop logs in, so it does not keep the fan's
        // session on screen.
        detail.finish();

        login(home, "shop@example.org", "shoppass1");
        Activity scanner = open(home, "Redeem voucher QR", null);
        // the camera can't be had: the scanner gets the code of the fan's voucher QR (its detail screen draws "/wsv/" + code)
        ((QrRedeemFragment2) page(scanner)).onDetectedQrCode(code("/wsv/FANTV-MATCH24-FRIDA"));
        // The scanned code opens the shop's redeem screen for that voucher.
        Activity redeem = next(scanner);
        AppHost.waitFor(() -> false, 1000);
        assertTrue(page(redeem).getClass().getName(), page(redeem) instanceof WSHandlerVoucherRedeemFragment);
        assertTrue(redeem.findViewById(R.id.button_redeem).performClick());
        // the button is usable again once the stand-in has answered
        assertTrue(AppHost.waitFor(() -> redeem.findViewById(R.id.button_redeem).isEnabled(), 8000));
        // The already-redeemed message is read from resources so the check holds in any language.
        String already = redeem.getString(R.string.voucher_already_redeeed);
        // Its absence after the first redeem means the redeem was accepted.
        assertFalse(texts(redeem).toString(), shows(redeem, already));
        redeem.finish();
        scanner.finish();

        // a second scan finds it redeemed
        Activity again = open(home, "Redeem voucher QR", null);
        ((QrRedeemFragment2) page(again)).onDetectedQrCode(code("/wsv/FANTV-MATCH24-FRIDA"));
        Activity refused = next(again);
        // Scanning the same code again shows the already-redeemed message.
        assertTrue(texts(refused).toString(), AppHost.waitFor(() -> shows(refused, already), 6000));
        refused.finish();
        again.finish();

        // Back as the fan, whose voucher list must now carry the redeemed mark.
        login(home, "fan@example.org", "fanpass1");
        assertTrue(vouchers(home).toString(), vouchers(home).contains("MATCH24:redeemed"));
    }

    @Test
    public void job84and85_shopPostsPointsFromTheCustomersCodeAndTheCustomerSeesThem() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        // The fan's points screen starts at 0 and shows a code for the shop to scan.
        Activity mine = open(home, "My points", "0");
        assertTrue(texts(mine).toString(), shows(mine, "0"));
        assertTrue("the customer's points code", AppHost.waitFor(() -> hasImage(mine.findViewById(R.id.qr_code)), 6000));
        Points customer = new Points();
        customer.setTarget_access_token(SessionManager.getInstance().getAccessToken());
        // The virtual user key is read from the app's shared preferences; an empty string is used
        // when it is missing.
        customer.setTarget_virtual_user_key(mine.getSharedPreferences(mine.getPackageName(), 0).getString("virtual_user_key", ""));
        customer.setTarget_subapp_id("1000");
        customer.setType("post_points");
        // Content 191 is worth 10 points, which the final check expects.
        customer.setContent_id("191"); // an exercise that rewards 10 points
        Transaction transaction = new Transaction();
        // The points request is wrapped in a Transaction and turned into JSON, which is the text
        // the shop's scanner reads.
        transaction.setPoints(customer);
        mine.finish();

        // The shop user scans the customer's code.
        login(home, "shop@example.org", "shoppass1");
        Activity scanner = open(home, "Redeem points QR", null);
        ((QrRedeemFragment) page(scanner)).onDetectedQrCode(code(new com.google.gson.Gson().toJson(transaction)));
        Activity redeem = next(scanner);
        AppHost.waitFor(() -> false, 1000);
        // A points code opens the points redeem detail, not the voucher one.
        assertTrue(page(redeem).getClass().getName(), page(redeem) instanceof WSPointsHandlerRedeemDetailFragment);
        assertTrue(redeem.findViewById(R.id.button_redeem).performClick());
        // A fixed 1500 ms pause so the points post can finish before the screens are closed.
        AppHost.waitFor(() -> false, 1500);

        redeem.finish();
        scanner.finish();

        // Back as the fan to read the points.
        login(home, "fan@example.org", "fanpass1");
        // what the screen's Refresh button asks (its rotate transition cannot run here: see the report)
        ArrayMap<String, String> query = new ArrayMap<>();
        query.put("target_virtual_user_key", customer.getTarget_virtual_user_key());
        query.put("target_subapp_id", "1000");
        // The points are read with the same query the screen would send: the virtual user key and
        // app 1000.
        Points after = answer(cb -> ApiClient.getPoints(home, query, cb));
        // 10 points after the one post for content 191, from a start of 0.
        assertEquals(10, after.getApp());
    }

    @Test
    public void job86_scanningAnInvitationSubscribesToItsChannel() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Activity screen = open(home, "Scan QR", null);
        AppHost.waitFor(() -> false, 1000);
        // The scan screen's fragment holds the scanner in a private field.
        com.ixlelio.wsutils.fragments.qr.WSInternQRScanner scanner = scannerOf(page(screen));
        assertNotNull(scanner);
        // The package name followed by "/wsi/FANCLUB" is the text an invitation QR carries.
        scanner.onDetectedQrCode(code(home.getPackageName() + "/wsi/FANCLUB"));
        // A failed channel query counts as not yet subscribed, so polling continues.
        assertTrue(AppHost.waitFor(() -> { try { return subscribedChannels(home).contains("club"); } catch (Exception e) { return false; } }, 6000));
    }

    @Test
    public void job87_invitationLinkOpensTheAppOrShowsTheContentsNewItems() throws Exception {
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/wsi/KIDSAPP")));
        // the success popup closes itself after its delay, then the app opens
        assertTrue(waitAdvancing(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null, 8000));
        // the launcher is singleTop: an intent for it while it is on top comes back to it as a new intent and opens nothing
        assertFalse(home.getComponentName().equals(org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity().getComponent()));
        // The started screen is the app named in the invitation.
        Activity app = next(home);
        assertTrue(texts(app).toString(), AppHost.waitFor(() -> shows(app, "Fan TV Kids"), 8000));

        ((com.ixlelio.wsutils.base.WSWorldShaking) app).onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/wsi/GAMES")));
        // For a content invitation, a dialog with the single-content response title is shown
        // instead of a new screen.
        assertTrue(waitAdvancing(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.content_response_title_single)), 8000));
    }

    @Test
    public void job88_helperMenuAndGeneratorTabShowAnInviteQr() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Activity wallet = open(home, "Members wallet", null);
        // The invite button appears only once the wallet has loaded for a logged-in user.
        assertTrue(AppHost.waitFor(() -> wallet.findViewById(R.id.invite_menu_button).getVisibility() == android.view.View.VISIBLE, 6000));
        assertTrue(wallet.findViewById(R.id.invite_menu_button).performClick());
        Activity helper = next(wallet);
        AppHost.waitFor(() -> false, 1000);
        android.view.Menu entries = ((com.google.android.material.bottomnavigation.BottomNavigationView) helper.findViewById(R.id.bottom_nav)).getMenu();
        // The helper screen's bottom bar has two entries, and the second is "Invite".
        assertEquals(2, entries.size());
        assertEquals("Invite", entries.getItem(1).getTitle().toString());

        Activity host = open(home, "Invite app", null);
        Activity app = next(host);
        // The Invite app opens from a host screen; the wait lasts until its generator tab title is
        // shown.
        AppHost.waitFor(() -> app.findViewById(R.id.bottom_nav) != null && shows(app, app.getString(R.string.qr_code_generator_title)), 10000);
        tap(app, app.getString(R.string.qr_code_generator_title));
        // The generator tab draws an invitation QR.
        assertTrue(AppHost.waitFor(() -> hasImage(app.findViewById(R.id.qr_code)), 6000));
    }

    @Test
    public void job89_invitationListShowsTheAppsInvitations() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        Activity screen = open(home, "Invitations", null);
        // The invitation list shows the kids' app.
        assertTrue(AppHost.waitFor(() -> listedApps(screen).contains("Fan TV Kids"), 6000));
    }

    /** The drawer's "My subscriptions" once the fan has subscribed to the kids' app. */
    private Activity mySubscriptions() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        // The subscription is made through the API, not the UI, so this helper only has to check
        // the list.
        ChannelJobsTest.<String>answer(cb -> ApiClient.subscribe(home, "1000", "KIDSAPP", new ArrayMap<>(), cb));
        Activity screen = open(home, "My subscriptions", null);
        assertTrue(AppHost.waitFor(() -> listedApps(screen).contains("Fan TV Kids"), 6000));
        // Returned once the app is listed, so callers can work on its row.
        return screen;
    }

    @Test
    public void job90_mySubscriptionsListTheSubscribedApps() throws Exception {
        mySubscriptions();
    }

    @Test
    public void job90_aLongPressOnASubscribedAppAsksToDeleteItAndDoesNotOpenIt() throws Exception {
        Activity screen = mySubscriptions();
        // The row must be laid out; appRow gives null otherwise.
        android.view.View row = appRow(screen.getWindow().getDecorView(), "Fan TV Kids");
        // a finger held on the row past the long-press time, then lifted
        long down = android.os.SystemClock.uptimeMillis();
        // The touch lands 5 px in from the row's corner, inside the row.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moving the main looper past the system long-press timeout fires the long-press before
        // the finger lifts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The long press opens the delete dialog.
        assertTrue(AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.app_delete_title)));
        // only the camera permission request of the list's scanner, no app screen
        for (Intent started; (started = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
    }

    /** The row of the app lists that shows this app. */
    static android.view.View appRow(android.view.View view, String name) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof com.ixlelio.wsutils.adapters.InvitationAdapter) {
            // The search stops at the first InvitationAdapter list that holds an App with this
            // display name.
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            com.ixlelio.wsutils.adapters.InvitationAdapter adapter = (com.ixlelio.wsutils.adapters.InvitationAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.get(i) instanceof com.ixlelio.wsutils.objects.App
                        && name.equals(((com.ixlelio.wsutils.objects.App) adapter.get(i)).getDisplay_name())) return list.getLayoutManager().findViewByPosition(i);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View row = appRow(((android.view.ViewGroup) view).getChildAt(i), name);
                if (row != null) return row;
            }
        }
        // Null when no list shows the app.
        return null;
    }

    @Test
    public void job91_producerSubscriptionsListTheSubscribedContainers() throws Exception {
        login(home, "fan@example.org", "fanpass1");
        // Subscribing to PHOTOS through the API puts its container on the producer's list.
        ChannelJobsTest.<String>answer(cb -> ApiClient.subscribe(home, "1000", "PHOTOS", new ArrayMap<>(), cb));
        Activity screen = open(home, "Producer subscriptions", "Fan photos");
        assertTrue(texts(screen).toString(), shows(screen, "Fan photos"));
    }

    @Test
    public void job92_producerBoardsListTheBoardsOrAskForALogin() throws Exception {
        Activity anonymous = open(home, "My boards", null);
        // A fixed pause before checking that something is absent; checked at once, the absence
        // would hold whether or not the list had loaded.
        AppHost.waitFor(() -> false, 1000);
        assertFalse(texts(anonymous).toString(), shows(anonymous, "Fan board"));
        // The anonymous screen is closed before logging in so the next open shows the logged-in
        // list.
        anonymous.finish();
        login(home, "fan@example.org", "fanpass1");
        // Opened again as the fan, the screen lists the fan's boards.
        Activity screen = open(home, "My boards", "Fan board");
        assertTrue(texts(screen).toString(), shows(screen, "Fan board"));
    }
}
