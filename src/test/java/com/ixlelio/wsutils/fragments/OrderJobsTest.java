/*
 * Robolectric tests that drive the app's pre-order and order-history screens against a backend
 * started for each test, by clicking views much as a user would. setUp must finish logging the fan
 * in before a test runs. Each test checks both what the screens show and the orders the backend
 * holds, which are read by reflection through AppHost.field. The other helpers use the same
 * reflection to reach a popup's view and a fragment's popup. orderScarf is the shared path from
 * the drawer to the product's amount popup.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.worldshaking.AppHost;
import com.ixlelio.worldshaking.WorldShaking;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.fragments.orderfragments.WSConfirmOrderFragment;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.popup.DeliveryDatePopup;
import com.ixlelio.wsutils.session.SessionManager;
import com.worldshaking.fantv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 121-122: a pre-order for a delivery slot, and the order history. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The slot the pre-order flow must carry: orderScarf checks that the product screen's
     * "order_date" extra equals it, and job 121 filters the cart and the stored orders by it.
     */
    private static final String SLOT = "2026-12-20";

    private WorldShaking app;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        app = AppHost.launch();
        SessionManager.getInstance(app, null).loginUser(null, "fan@example.org", "fanpass1");
        // Login completes asynchronously, so the test polls up to 5000 ms for an access token; a
        // false result fails setup instead of letting a test run logged out.
        assertTrue(AppHost.waitFor(() -> SessionManager.getInstance().getAccessToken() != null, 5000));
    }

    @After
    public void tearDown() {
        // SessionManager is reached through getInstance(), so clearing it here keeps one test's
        // login from carrying into the next.
        SessionManager.getInstance().clearSession();
        AppHost.stopBackend();
    }

    /** The view of a shown popup (BasePopup keeps it in mPopupView). */
    private static View popupView(Object popup) throws Exception {
        // Reads the private field by name; if the popup has not built its view yet this returns
        // null, and the caller's findViewById throws.
        return (View) AppHost.field(popup, "mPopupView");
    }

    private static Fragment shownFragment(WSFragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Treats the last fragment the manager lists as the one on screen; an empty list makes
        // get(-1) throw IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }

    /**
     * A product equal to the scarf the backend offers, used to refill the cart for the conflict
     * case; the "1" passed with it elsewhere is the amount.
     */
    private static Content scarf() {
        Content scarf = new Content();
        scarf.setId("121");
        scarf.setTitle("Scarf");
        scarf.setContent("Warm club scarf");
        scarf.setPrice("19.90");
        return scarf;
    }

    /** The orders the backend stand-in has stored. */
    @SuppressWarnings("unchecked")
    private static List<Object> storedOrders() throws Exception {
        Object backend = AppHost.field(AppHost.backend, "backend");
        // The list is copied while holding the backend's monitor, so the test gets a snapshot even
        // if the backend adds an order on another thread at the same moment.
        synchronized (backend) {
            return new java.util.ArrayList<>((List<Object>) AppHost.field(backend, "orders"));
        }
    }

    private static String dialogText(Dialog dialog) {
        // All texts under the dialog's window are joined with spaces so one contains check can
        // find a message anywhere in it.
        return String.join(" ", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    /** The drawer's "Pre-order" → the scarf → its order button, which shows the amount popup. */
    private WSFragmentActivity orderScarf() throws Exception {
        // a tab per slot of the root content's opening times, each listing the products
        assertTrue(AppHost.openDrawerEntry(app, "Pre-order"));
        Activity preOrder = ContentJobsTest.next(app);
        ContentJobsTest.assertShows(preOrder, "Scarf", "Jersey");
        // Two tab labels are expected, one per delivery slot.
        assertEquals(2, AppHost.texts(preOrder.findViewById(R.id.sliding_tabs)).size());
        ContentJobsTest.row(preOrder, "Scarf").performClick();
        WSFragmentActivity product = (WSFragmentActivity) ContentJobsTest.next(preOrder);
        // The clicked row hands its tab's slot to the product screen.
        assertEquals(SLOT, product.getIntent().getStringExtra("order_date"));
        assertTrue(AppHost.texts(product.getWindow().getDecorView()).contains("Scarf"));
        product.findViewById(R.id.button_order).performClick();
        return product;
    }

    @Test
    public void job121_aProductIsOrderedForItsSlotAndATakenSlotIsRefused() throws Exception {
        // The order count is taken before ordering, so the new order is expected at index seeded
        // and the count at seeded + 1.
        int seeded = storedOrders().size();
        // order button → amount popup → the cart screen for that slot
        WSFragmentActivity product = orderScarf();
        // The product fragment keeps its amount popup in mPopup.
        View amount = popupView(AppHost.field(shownFragment(product), "mPopup"));
        ((EditText) amount.findViewById(R.id.order_amount)).setText("2");
        amount.findViewById(R.id.button_next).performClick();
        WSFragmentActivity cart = (WSFragmentActivity) AppHost.followStartedActivity(product);
        assertEquals(WSFragmentActivity.CONFIRM_ORDER, cart.getIntent().getIntExtra("type", -1));
        // The amount popup put exactly one item for this slot into the cart.
        assertEquals(1, Order.readOrder(cart).filterForOrderDate(SLOT).size());

        // order → pick-up time popup → sent; the slot leaves the cart
        cart.findViewById(R.id.button_order).performClick();
        DeliveryDatePopup time = ((WSConfirmOrderFragment) shownFragment(cart)).getPopup();
        popupView(time).findViewById(R.id.button_order).performClick();
        // Sending is asynchronous, so the test polls for the latest dialog until its text contains
        // the order_sent string.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(cart.getString(R.string.order_sent)), 5000));
        assertEquals(seeded + 1, storedOrders().size());
        assertTrue(storedOrders().get(seeded).toString().contains("\"deliverydate\":\"" + SLOT));
        // The typed "2" reaches the backend as the number 2.
        assertTrue(storedOrders().get(seeded).toString().contains("\"amount\":2"));
        Order left = Order.readOrder(cart);
        // After sending, the cart may be gone altogether (null) or kept without this slot's items;
        // either passes.
        assertTrue(left == null || left.filterForOrderDate(SLOT).isEmpty());

        // the same slot again: the backend answers 409 and the user is told the slot is taken
        Order again = new Order();
        // A cart holding one scarf for the same slot, with the window from 00:00 to 23:55, so the
        // retry asks for a slot that is already taken.
        again.addNewItem(new com.ixlelio.wsutils.objects.Item(cart, "1", scarf(), SLOT, "00:00", "23:55"));
        Order.writeOrder(cart, again);
        // Cleared so the earlier order_sent dialog cannot satisfy the wait below.
        ShadowDialog.reset();
        DeliveryDatePopup retry = DeliveryDatePopup.newInstance(cart, cart.findViewById(R.id.button_order), scarf(), "1", SLOT, "00:00", "23:55");
        retry.createPopUpWindow();
        popupView(retry).findViewById(R.id.button_order).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(cart.getString(R.string.order_conflict_error)), 5000));
        // The count is unchanged: the refused order is not stored.
        assertEquals(seeded + 1, storedOrders().size());
    }

    @Test
    public void job121_anAmountWithMoreDigitsThanANumberHoldsIsRefused() throws Exception {
        WSFragmentActivity product = orderScarf();
        View amount = popupView(AppHost.field(shownFragment(product), "mPopup"));
        EditText field = amount.findViewById(R.id.order_amount);
        // Eleven digits exceed the largest int (2147483647 has ten), so the field is emptied and
        // no screen starts.
        field.setText("99999999999");
        amount.findViewById(R.id.button_next).performClick();
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(product).getNextStartedActivity());
    }

    @Test
    public void job122_theDrawersOrderHistoryListsTheFansOrdersAndOpensOne() throws Exception {
        assertTrue(AppHost.openDrawerEntry(app, "My orders"));
        WSFragmentActivity history = (WSFragmentActivity) AppHost.followStartedActivity(app);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The history's adapter must hold exactly one order for this fan.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        // The result is ignored; the wait only gives the list time to lay out a row, so that
        // findViewHolderForAdapterPosition(0) is not null.
        AppHost.waitFor(() -> list.getChildCount() > 0, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity single = AppHost.followStartedActivity(history);
        assertNotNull(single);
        assertEquals(WSFragmentActivity.SINGLE_ORDER, single.getIntent().getIntExtra("type", -1));
        // A condition that is never true turns waitFor into a 300 ms pause while the single
        // order's details load.
        AppHost.waitFor(() -> false, 300);
        String shown = String.join(" ", AppHost.texts(single.getWindow().getDecorView()));
        // The expected total, 39.80, equals 2 × 19.90.
        assertTrue(shown, shown.contains("Scarf") && shown.contains("39.80"));
        assertTrue(shown, shown.contains("10:00:00 " + single.getString(R.string.o_clock)));
    }

    // Job 122 for a fan in New York: the history row names the weekday of the order's own date.
    @Test
    public void job122_theOrderHistoryNamesTheOrdersWeekdayInAZoneBehindUtc() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // In a zone behind UTC, formatting the order's date in local time must still give the
        // order's own day and weekday.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            assertTrue(AppHost.openDrawerEntry(app, "My orders"));
            WSFragmentActivity history = (WSFragmentActivity) AppHost.followStartedActivity(app);
            RecyclerView list = history.findViewById(R.id.recycler_view);
            assertTrue(AppHost.waitFor(() -> list.getChildCount() > 0, 5000));
            String row = String.join(" ", AppHost.texts(list.getChildAt(0)));
            assertTrue(row, row.contains(history.getString(R.string.order_date) + " Tuesday, 01.12.2026"));
        } finally {
            // Restored in finally, so a failing assert cannot leave New York as the JVM's default
            // zone for later tests.
            java.util.TimeZone.setDefault(zone);
        }
    }
}
