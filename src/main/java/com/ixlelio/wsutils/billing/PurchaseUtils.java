/*
 * Checks whether content has a purchasable product and reports the outcome through
 * PurchaseCallback. checkIfPurchasable only reports whether the item is owned. checkIfPurchased
 * also opens the content's purchase dialog when the item is not owned. If that purchase succeeds,
 * it records the purchase in the activity's inventory before telling the caller. Content without a
 * product id skips the billing lookup entirely. verifyIabPayload compares a purchase's developer
 * payload with an expected one.
 */
package com.ixlelio.wsutils.billing;

import android.widget.Toast;

import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;

/**
 * Implements premium app, purchase util functions
 */
public class PurchaseUtils
{
    private static final String TAG = "com.ixlelio.wsutils.b.j";

    public static final int ITEM_NOT_LISTED = -1005;

    /**
     * Verifies the developer payload of a purchase.
     */
    public static boolean verifyIabPayload(Purchase purchase, String developerPayload)
    {
        // Exact, case-sensitive match; a null developerPayload argument yields false.
        boolean verified = false;
        String payload = purchase.getDeveloperPayload();
        if (payload.equals(developerPayload))
            verified = true;

        return verified;
    }

    public interface PremiumAppListener
    {
        void onOpenPremiumApp(String googleProductId);
    }

    public interface PurchaseCallback
    {
        void onPurchased();

        void onNotPurchased();

        void onNotPurchaseAble();
    }

    /**
     * Reports owned or not owned without starting a purchase; the showDialogs flag is passed
     * straight to the content's check.
     */
    public static void checkIfPurchasable(final WSBaseActivity activity, final Content content, boolean showDialogs, final PurchaseCallback callback)
    {
        // A null or empty product id means nothing can be bought, so onNotPurchaseAble fires and
        // no billing check runs.
        if (content.getGoogle_product_id() == null || content.getGoogle_product_id().equals(""))
        {
            callback.onNotPurchaseAble();
            return;
        }

        content.checkIfItemIsPurchased(activity, showDialogs, new Content.PurchaseCallback()
        {
            @Override
            public void isPurchased(boolean purchased)
            {
                if (purchased)
                {
                    callback.onPurchased();
                }
                else
                {
                    callback.onNotPurchased();
                }
            }
        });
    }

    /**
     * Like checkIfPurchasable, but a not-owned item leads into a purchase flow, and the callback
     * fires only once that flow finishes.
     */
    public static void checkIfPurchased(final WSBaseActivity activity, final Content content, boolean showDialogs, final PurchaseCallback callback)
    {
        if (content.getGoogle_product_id() == null || content.getGoogle_product_id().equals(""))
        {
            callback.onNotPurchaseAble();
            return;
        }

        content.checkIfItemIsPurchased(activity, showDialogs, new Content.PurchaseCallback()
        {
            @Override
            public void isPurchased(boolean purchased)
            {
                if (purchased)
                {
                    callback.onPurchased();
                }
                else
                {
                    // The caller's callback waits for the dialog's result, so onPurchased or
                    // onNotPurchased reflects the purchase attempt, not the first ownership check.
                    content.createPurchaseDialog(activity, new BillingHelper.PurchaseFinishedListener()
                    {
                        @Override
                        public void onIabPurchaseFinished(BillingResult result, Purchase info)
                        {
                            if (result.isSuccess())
                            {
                                // The inventory is updated before onPurchased, so a callback that
                                // re-reads the inventory already sees the new purchase.
                                activity.getInventory().addPurchase(info);
                                activity.updateInventory();
                                callback.onPurchased();
                                ToastUtils.showToast(activity, activity.getString(R.string.content_bought), Toast.LENGTH_LONG);
                            }
                            else
                            {
                                callback.onNotPurchased();
                                ToastUtils.showToast(activity, activity.getString(R.string.content_not_bought), Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            }
        });
    }
}
