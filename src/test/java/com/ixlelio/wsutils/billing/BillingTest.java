package com.ixlelio.wsutils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.WSPremiumFragment;
import com.ixlelio.wsutils.objects.Content;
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
 * Jobs 119-120 and issue 10: the premium membership and paid items stay behind the store. As shipped the
 * licence is empty and the store stand-in answers unpaid; only this test code switches the stand-in to paid,
 * with a key pair made here whose public half the helper gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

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
        PlayStore.setPaid(null);
        if (SessionManager.getInstance() != null) SessionManager.getInstance().clearSession();
        AppHost.stopBackend();
    }

    private String publicKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A paid item as a list shows it. */
    private static Content paidItem() {
        Content item = new Content();
        item.setId("101");
        item.setTitle("We are the fans");
        item.setContent("Chant");
        item.setGoogle_product_id("chant_101");
        return item;
    }

    /** What a list row's purchase gate answered. */
    private static PurchaseUtils.PurchaseCallback recorder(List<String> answers) {
        return new PurchaseUtils.PurchaseCallback() {
            @Override
            public void onPurchased() {
                answers.add("purchased");
            }

            @Override
            public void onNotPurchased() {
                answers.add("not purchased");
            }

            @Override
            public void onNotPurchaseAble() {
                answers.add("not purchasable");
            }
        };
    }

    private static void login(WorldShaking activity) throws Exception {
        SessionManager.getInstance(activity, null).loginUser(null, "fan@example.org", "fanpass1");
        assertTrue(AppHost.waitFor(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
    }

    /** The premium screen as the premium tab builds it, in the running app. */
    private static WSPremiumFragment openPremium(WorldShaking activity) throws Exception {
        if (activity.getBillingHelper() != null) {
            assertTrue(AppHost.waitFor(() -> activity.getInventory() != null, 3000)); // the store was asked at start
        }
        WSPremiumFragment premium = WSPremiumFragment.newInstance("160", appId -> {
            Intent intent = new Intent(activity, WSWorldShaking.class).putExtra("app_id", appId);
            activity.startActivity(intent);
        }, false);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, premium).commitNow();
        AppHost.waitFor(() -> false, 1500);
        return premium;
    }

    private static Button purchaseButton(WSPremiumFragment premium) {
        return premium.getView().findViewById(R.id.buy_premium_button);
    }

    /** The premium marks the backend stand-in has stored for the fan. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> premiumMarksOfFan() throws Exception {
        Field server = AppHost.backend.getClass().getDeclaredField("backend");
        server.setAccessible(true);
        Object backend = server.get(AppHost.backend);
        Field marks = backend.getClass().getDeclaredField("marks");
        marks.setAccessible(true);
        synchronized (backend) {
            Map<String, String> fan = ((Map<String, Map<String, String>>) marks.get(backend)).get("u1");
            return fan == null ? new java.util.HashMap<>() : fan;
        }
    }

    @Test
    public void issue10_asShippedAPaidItemStaysClosed() throws Exception {
        WorldShaking activity = AppHost.launch();
        assertNull(activity.getBillingHelper()); // the licence is empty

        List<String> answers = new ArrayList<>();
        PurchaseUtils.checkIfPurchased(activity, paidItem(), false, recorder(answers));
        AppHost.waitFor(() -> false, 500);
        assertFalse(answers.contains("purchased"));

        // with a key but the store unpaid: the buy dialog's purchase is cancelled by the store
        activity.createInAppBilling(publicKey(store));
        AppHost.waitFor(() -> activity.getInventory() != null, 2000);
        PurchaseUtils.checkIfPurchased(activity, paidItem(), false, recorder(answers));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 500);
        assertFalse(answers.contains("purchased"));
        assertFalse(activity.getInventory().hasPurchase("chant_101"));

        // a free item passes the gate
        Content free = paidItem();
        free.setGoogle_product_id("");
        PurchaseUtils.checkIfPurchased(activity, free, false, recorder(answers));
        assertTrue(answers.contains("not purchasable"));
    }

    @Test
    public void issue10_asShippedThePremiumPurchaseDoesNotGoThrough() throws Exception {
        WorldShaking activity = AppHost.launch();
        login(activity);
        // the empty licence: no billing helper, and the premium button buys nothing
        WSPremiumFragment shipped = openPremium(activity);
        purchaseButton(shipped).performClick();
        AppHost.waitFor(() -> false, 500);
        assertTrue(premiumMarksOfFan().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a key, but the store stays unpaid
        activity.createInAppBilling(publicKey(store));
        WSPremiumFragment premium = openPremium(activity);
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.subscribe_premium).contentEquals(purchaseButton(premium).getText()), 5000));

        purchaseButton(premium).performClick();
        AppHost.waitFor(() -> false, 1000);
        assertTrue(premiumMarksOfFan().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.subscribe_premium), purchaseButton(premium).getText().toString());
    }

    @Test
    public void issue10_aPaidStoreReportsThePurchaseThroughTheListeners() throws Exception {
        WorldShaking activity = AppHost.launch();
        PlayStore.setPaid(store.getPrivate());
        BillingHelper helper = new BillingHelper(activity, publicKey(store));
        List<Object> heard = new ArrayList<>();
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
        assertTrue(PurchaseUtils.verifyIabPayload(purchase, "payload-1"));
        assertFalse(PurchaseUtils.verifyIabPayload(purchase, "payload-2"));

        helper.queryInventoryAsync((result, inventory) -> heard.add(inventory));
        assertTrue(AppHost.waitFor(() -> heard.size() == 4, 2000));
        assertTrue(((Inventory) heard.get(3)).hasPurchase("chant_101"));

        // a purchase signed with another key is not accepted
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        BillingHelper other = new BillingHelper(activity, publicKey(generator.generateKeyPair()));
        other.launchPurchaseFlow(activity, "chant_102", 10002, (result, p) -> {
            heard.add(result);
            heard.add(p);
        }, "payload-3");
        assertTrue(AppHost.waitFor(() -> heard.size() == 6, 2000));
        assertEquals(BillingHelper.ERROR_VERIFICATION_FAILED, ((BillingResult) heard.get(4)).getResponse());
        assertNull(heard.get(5));
    }

    @Test
    public void job119_thePremiumPurchaseIsSentAndOpensThePremiumApp() throws Exception {
        WorldShaking activity = AppHost.launch();
        login(activity);
        PlayStore.setPaid(store.getPrivate());
        activity.createInAppBilling(publicKey(store));
        WSPremiumFragment premium = openPremium(activity);
        assertTrue(AppHost.waitFor(() -> activity.getString(R.string.subscribe_premium).contentEquals(purchaseButton(premium).getText()), 5000));
        assertEquals("Premium membership", ((TextView) premium.getView().findViewById(R.id.content_title)).getText().toString());

        purchaseButton(premium).performClick();
        assertTrue(AppHost.waitFor(() -> {
            try {
                return !premiumMarksOfFan().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
        assertTrue(premiumMarksOfFan().containsKey("premium:schlagerweltpremiummembership01"));
        assertTrue(AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        Intent premiumApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSWorldShaking.class.getName(), premiumApp.getComponent().getClassName());
        assertEquals("1000039", premiumApp.getStringExtra("app_id"));
        assertEquals(activity.getString(R.string.open_premium_content), purchaseButton(premium).getText().toString());
    }

    @Test
    public void job120_buyingAPaidItemOpensItAndKeepsItOpen() throws Exception {
        WorldShaking activity = AppHost.launch();
        PlayStore.setPaid(store.getPrivate());
        activity.createInAppBilling(publicKey(store));
        AppHost.waitFor(() -> activity.getInventory() != null, 2000);

        List<String> answers = new ArrayList<>();
        PurchaseUtils.checkIfPurchased(activity, paidItem(), false, recorder(answers));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000));
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.buy), buy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> answers.contains("purchased"), 3000));
        assertTrue(activity.getInventory().hasPurchase("chant_101"));

        // owned now: the gate opens without asking again
        answers.clear();
        ShadowDialog.reset();
        PurchaseUtils.checkIfPurchased(activity, paidItem(), false, recorder(answers));
        assertEquals(List.of("purchased"), answers);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
