/*
 * Checks that store-gated content, meaning the Premium page of the Plus app and paid songs in the
 * Music app, stays closed with no licence key or with an unpaid PlayStore, and opens once
 * PlayStore signs purchases with a private key whose public half the billing helper gets. Before
 * each test the backend is started and a fresh RSA key pair is made; after each test PlayStore is
 * reset, any session is cleared and the backend is stopped, so no purchase or login carries over.
 * Helpers open screens through AppHost's launcher and drawer, find list rows by their text, pop
 * started intents off Robolectric shadows and read the backend's stored premium marks by
 * reflection. One test drives BillingHelper directly and checks the order in which its listeners
 * report.
 */
package com.ixlelio.wsutils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.WSPremiumFragment;
import com.ixlelio.wsutils.session.SessionManager;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.billing.PlayStore;

/**
 * Jobs 119-120: the premium membership and paid items stay behind the store. As shipped the
 * licence is empty and the store stand-in answers unpaid; only this test code switches the stand-in to paid,
 * with a key pair made here whose public half the helper gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The private half is given to PlayStore.setPaid to sign purchases, and the public half goes
     * Base64-encoded to the billing helper to check them; a new pair is made before every test.
     */
    private KeyPair store;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        store = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        // Null puts PlayStore back to unpaid, so a paid store set by one test cannot open items in
        // the next.
        PlayStore.setPaid(null);
        // The no-argument getInstance is null when no test has logged in yet, so the session is
        // cleared only when one exists.
        if (SessionManager.getInstance() != null) SessionManager.getInstance().clearSession();
        AppHost.stopBackend();
    }

    private String publicKey(KeyPair pair) {
        // NO_WRAP keeps the encoded public key on a single line with no line breaks, which is the
        // form passed to createInAppBilling and the BillingHelper constructor.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static void login(WorldShaking activity) throws Exception {
        SessionManager.getInstance(activity, null).loginUser(null, "fan@example.org", "fanpass1");
        // Login answers asynchronously, so the test polls for an access token for up to five
        // seconds instead of waiting on a callback.
        assertTrue(AppHost.waitFor(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
    }

    /** The Premium tab (wspremiumentry) of the Plus app, opened from the launcher's drawer. */
    private static WSPremiumFragment openPremium(WSWorldShaking plus) throws Exception {
        // With an empty licence there is no helper and no inventory would ever arrive, so the wait
        // happens only when a helper exists.
        if (plus.getBillingHelper() != null) {
            assertTrue(AppHost.waitFor(() -> plus.getInventory() != null, 3000)); // the store was asked
        }
        AppHost.tapTab(plus, "Premium");
        // Tapping the tab swaps the content fragment asynchronously, so the cast below is only
        // safe after this wait.
        assertTrue(AppHost.waitFor(() -> plus.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSPremiumFragment, 3000));
        WSPremiumFragment premium = (WSPremiumFragment) plus.getSupportFragmentManager().findFragmentById(R.id.content);
        // A condition that is never true turns waitFor into a fixed pause of 1.5 seconds, giving
        // the page time to finish its asynchronous setup; the result is ignored.
        AppHost.waitFor(() -> false, 1500);
        return premium;
    }

    /** The Songs tab (wssonglist) of the Music app, opened from the launcher's drawer; its first rows are shown. */
    private static WSWorldShaking openSongs() throws Exception {
        WSWorldShaking music = AppHost.openApp(AppHost.launch(), "Music app");
        // The row only exists once the song list has loaded, so its presence marks the list as
        // ready.
        assertTrue(AppHost.waitFor(() -> row(music, "Cup final chant") != null, 5000));
        return music;
    }

    /** The list row that shows this text. */
    private static View row(Activity screen, String text) {
        // This finds the view that shows the text and then climbs its parents to the child of the
        // RecyclerView, the row item that takes the click; it stays null when the text is not
        // shown.
        View found = com.ixlelio.wsutils.fragments.ChannelJobsTest.find(screen.findViewById(R.id.content), text);
        while (found != null && !(found.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) found = (View) found.getParent();
        return found;
    }

    /** Whether the song page of this title was started (and takes it off the started list). */
    private static boolean songPageStarted(Activity from, String title) {
        // getNextStartedActivity removes the intent it returns, so each started page is counted
        // once; String.valueOf turns a missing content extra into "null", so the check fails
        // instead of throwing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null && next.getIntExtra("type", -1) == com.ixlelio.wsutils.WSFragmentActivity.SONG
                && String.valueOf(next.getStringExtra("content")).contains(title);
    }

    private static Button purchaseButton(WSPremiumFragment premium) {
        return premium.getView().findViewById(R.id.buy_premium_button);
    }

    /** The premium marks the backend stand-in has stored for the fan. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> premiumMarksOfFan() throws Exception {
        // This follows AppHost.backend to its "backend" field and then to the "marks" map, which
        // is keyed by user id and then by mark.
        Field server = AppHost.backend.getClass().getDeclaredField("backend");
        server.setAccessible(true);
        Object backend = server.get(AppHost.backend);
        Field marks = backend.getClass().getDeclaredField("marks");
        marks.setAccessible(true);
        // The map is read while the backend object is locked; the inner map is returned as it is,
        // and an empty map is returned when the fan has no marks.
        synchronized (backend) {
            Map<String, String> fan = ((Map<String, Map<String, String>>) marks.get(backend)).get("u1");
            return fan == null ? new java.util.HashMap<>() : fan;
        }
    }

    @Test
    public void asShippedAPaidItemStaysClosed() throws Exception {
        WSWorldShaking music = openSongs();
        assertNull(music.getBillingHelper()); // the licence is empty
        // Intents from opening the app are cleared so that only a page started by the click below
        // can count.
        shadowOf(music).clearNextStartedActivities();
        row(music, "Cup final chant").performClick();
        // A fixed pause of half a second lets any page start before the check.
        AppHost.waitFor(() -> false, 500);
        assertFalse(songPageStarted(music, "Cup final chant"));

        // with a key but the store unpaid: the buy dialog's purchase is cancelled by the store
        music.createInAppBilling(publicKey(store));
        // Giving a key makes the helper query the store; the wait result is ignored, and the test
        // goes on after at most two seconds.
        AppHost.waitFor(() -> music.getInventory() != null, 2000);
        // Clearing the latest dialog means the check below can only see a dialog opened by this
        // click.
        ShadowDialog.reset();
        row(music, "Cup final chant").performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 500);
        assertFalse(songPageStarted(music, "Cup final chant"));
        // chant_602 is the item the test expects behind the Cup final chant row; the cancelled
        // purchase leaves it out of the inventory.
        assertFalse(music.getInventory().hasPurchase("chant_602"));

        // a free item passes the gate
        row(music, "Stadium anthem").performClick();
        // The free row starts its page during the click itself, so this check needs no wait.
        assertTrue(songPageStarted(music, "Stadium anthem"));
    }

    @Test
    public void asShippedThePremiumPurchaseDoesNotGoThrough() throws Exception {
        WorldShaking start = AppHost.launch();
        login(start);
        WSWorldShaking plus = AppHost.openApp(start, "Plus app");
        // the empty licence: no billing helper, and the premium button buys nothing
        WSPremiumFragment shipped = openPremium(plus);
        purchaseButton(shipped).performClick();
        AppHost.waitFor(() -> false, 500);
        // No premium mark on the backend and no started activity show that the click bought
        // nothing.
        assertTrue(premiumMarksOfFan().isEmpty());
        assertNull(shadowOf(plus).getNextStartedActivity());

        // a key, but the store stays unpaid (away to another tab and back, the page is built again)
        plus.createInAppBilling(publicKey(store));
        // Leaving the tab and opening it again rebuilds the fragment, so the new page sees the
        // helper that was just created.
        AppHost.tapTab(plus, "More apps");
        WSPremiumFragment premium = openPremium(plus);
        // The button shows the subscribe text once the page has the store's offer; contentEquals
        // compares the String with the button's CharSequence.
        assertTrue(AppHost.waitFor(() -> plus.getString(R.string.subscribe_premium).contentEquals(purchaseButton(premium).getText()), 5000));

        purchaseButton(premium).performClick();
        AppHost.waitFor(() -> false, 1000);
        assertTrue(premiumMarksOfFan().isEmpty());
        assertNull(shadowOf(plus).getNextStartedActivity());
        // With the store unpaid, the button keeps the subscribe text.
        assertEquals(plus.getString(R.string.subscribe_premium), purchaseButton(premium).getText().toString());
    }

    @Test
    public void aPaidStoreReportsThePurchaseThroughTheListeners() throws Exception {
        WorldShaking activity = AppHost.launch();
        PlayStore.setPaid(store.getPrivate());
        BillingHelper helper = new BillingHelper(activity, publicKey(store));
        List<Object> heard = new ArrayList<>();
        // The setup listener adds one BillingResult and the purchase listener adds a result and a
        // purchase, so three entries mean both have reported: setup at index 0, purchase result at
        // 1, purchase at 2.
        helper.startSetup(heard::add);
        helper.launchPurchaseFlow(activity, "chant_101", 10001, (result, purchase) -> {
            heard.add(result);
            heard.add(purchase);
        }, "payload-1");
        assertTrue(AppHost.waitFor(() -> heard.size() == 3, 2000));
        assertTrue(((BillingResult) heard.get(0)).isSuccess());
        assertTrue(((BillingResult) heard.get(1)).isSuccess());
        Purchase purchase = (Purchase) heard.get(2);
        assertEquals("chant_101", purchase.getSku());
        // The payload check passes only for the developer payload given to launchPurchaseFlow,
        // here payload-1.
        assertTrue(PurchaseUtils.verifyIabPayload(purchase, "payload-1"));
        assertFalse(PurchaseUtils.verifyIabPayload(purchase, "payload-2"));

        // The inventory becomes entry 3 and must include the purchase just made.
        helper.queryInventoryAsync((result, inventory) -> heard.add(inventory));
        assertTrue(AppHost.waitFor(() -> heard.size() == 4, 2000));
        assertTrue(((Inventory) heard.get(3)).hasPurchase("chant_101"));

        // a purchase signed with another key is not accepted
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // This helper checks purchases with the public half of a new pair, while PlayStore still
        // signs with the first private key, so the signature cannot match.
        BillingHelper other = new BillingHelper(activity, publicKey(generator.generateKeyPair()));
        other.launchPurchaseFlow(activity, "chant_102", 10002, (result, p) -> {
            heard.add(result);
            heard.add(p);
        }, "payload-3");
        assertTrue(AppHost.waitFor(() -> heard.size() == 6, 2000));
        // The failed purchase adds a verification-failed result at index 4 and a null purchase at
        // index 5.
        assertEquals(BillingHelper.ERROR_VERIFICATION_FAILED, ((BillingResult) heard.get(4)).getResponse());
        assertNull(heard.get(5));
    }

    @Test
    public void job119_thePremiumPurchaseIsSentAndOpensThePremiumApp() throws Exception {
        WorldShaking start = AppHost.launch();
        login(start);
        WSWorldShaking plus = AppHost.openApp(start, "Plus app");
        // The store is made paid and the key is set before the Premium page opens, so openPremium
        // waits for an inventory from the paid store.
        PlayStore.setPaid(store.getPrivate());
        plus.createInAppBilling(publicKey(store));
        WSPremiumFragment premium = openPremium(plus);
        assertTrue(AppHost.waitFor(() -> plus.getString(R.string.subscribe_premium).contentEquals(purchaseButton(premium).getText()), 5000));
        // The title shown on the page must be the one the test expects for the premium membership.
        assertEquals("Premium membership", ((TextView) premium.getView().findViewById(R.id.content_title)).getText().toString());

        purchaseButton(premium).performClick();
        // premiumMarksOfFan throws checked exceptions, so the condition rethrows them as
        // AssertionError.
        assertTrue(AppHost.waitFor(() -> {
            try {
                return !premiumMarksOfFan().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
        // The backend keeps the purchase as a mark named premium: followed by the product id.
        assertTrue(premiumMarksOfFan().containsKey("premium:schlagerweltpremiummembership01"));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line can still take it.
        assertTrue(AppHost.waitFor(() -> shadowOf(plus).peekNextStartedActivity() != null, 2000));
        Intent premiumApp = shadowOf(plus).getNextStartedActivity();
        assertEquals(WSWorldShaking.class.getName(), premiumApp.getComponent().getClassName());
        // The started WSWorldShaking gets the premium app's id as its app_id extra.
        assertEquals("1000039", premiumApp.getStringExtra("app_id"));
        // After the purchase, the button text changes from subscribing to opening the premium
        // content.
        assertEquals(plus.getString(R.string.open_premium_content), purchaseButton(premium).getText().toString());
    }

    @Test
    public void job120_buyingAPaidItemOpensItAndKeepsItOpen() throws Exception {
        WSWorldShaking music = openSongs();
        PlayStore.setPaid(store.getPrivate());
        music.createInAppBilling(publicKey(store));
        AppHost.waitFor(() -> music.getInventory() != null, 2000);
        shadowOf(music).clearNextStartedActivities();
        ShadowDialog.reset();

        row(music, "Cup final chant").performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000));
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the buy dialog is labelled with the buy string.
        assertEquals(music.getString(R.string.buy), buy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(music).peekNextStartedActivity() != null, 3000));
        assertTrue(songPageStarted(music, "Cup final chant"));
        // The purchase is now in the helper's inventory, which is what keeps the row open on later
        // clicks.
        assertTrue(music.getInventory().hasPurchase("chant_602"));

        // owned now: the row opens without asking again
        ShadowDialog.reset();
        row(music, "Cup final chant").performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(music).peekNextStartedActivity() != null, 3000));
        assertTrue(songPageStarted(music, "Cup final chant"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
