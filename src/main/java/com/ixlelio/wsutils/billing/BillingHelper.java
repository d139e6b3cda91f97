/*
 * Puts a listener-based API over the PlayStore billing calls. Setup, inventory queries and
 * purchase flows each post their work to a main-thread Handler, so these callbacks run on the main
 * thread and only after the calling method has returned. A purchase flow stores its request code,
 * listener and item type in fields; handleActivityResult then matches the request code, takes the
 * listener once and turns the response into a BillingResult and, on success, a Purchase. Each
 * signature, both from the inventory and from a new purchase, is checked by verifyPurchase against
 * the base64 RSA key given to the constructor. After dispose, pending results are dropped or
 * answered with ERROR_DISPOSED.
 */
package com.ixlelio.wsutils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.ixlelio.gntutils.GntLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import standin.billing.PlayStore;

/**
 * In-app billing: set-up, inventory query and the purchase and subscription flows against the store's
 * billing service (here its stand-in, standin.billing.PlayStore). Purchases count only when the store's
 * signature verifies with the app's licence key (the base64 RSA public key). Results reach the listeners
 * on the main thread.
 */
public class BillingHelper
{
    private static final String TAG = "BillingHelper";

    /**
     * The negative codes are made by this helper; other codes are passed on from PlayStore
     * responses.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int ERROR_DISPOSED = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Intent extra keys under which launchPurchaseFlow packs a response and handleActivityResult
     * reads it back.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Every callback of the helper is posted through this handler to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by dispose and never reset; posted tasks check it when they run.
     */
    private boolean mDisposed = false;
    private boolean mDebugLog = false;
    /**
     * State of the one purchase flow in progress; a new flow overwrites it, so only the latest
     * listener is told.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private PurchaseFinishedListener mPurchaseListener;

    public interface BillingResultListener
    {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryQueryListener
    {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener
    {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String base64PublicKey)
    {
        // Keeps the application context, so the helper does not hold on to the calling activity.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Gives a readable text for a response code, for logs; a code not listed, such as 42, gives
     * "42:Unknown".
     */
    public static String getResponseDesc(int code)
    {
        switch (code)
        {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case PlayStore.RESULT_USER_CANCELED:
                return "1:User Canceled";
            case PlayStore.RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case ERROR_BAD_RESPONSE:
                return "-1002:Bad response received";
            case ERROR_VERIFICATION_FAILED:
                return "-1003:Purchase signature verification failed";
            case ERROR_USER_CANCELLED:
                return "-1005:User cancelled";
            case ERROR_UNKNOWN_PURCHASE_RESPONSE:
                return "-1006:Unknown purchase response";
            case ERROR_DISPOSED:
                return "-1007:Billing helper disposed";
            default:
                return code + ":Unknown";
        }
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    /** The billing service answers at once; the listener hears of it on the main thread. */
    public void startSetup(final BillingResultListener listener)
    {
        // mDisposed is read when the posted task runs, so a dispose called right after startSetup
        // still yields ERROR_DISPOSED.
        mHandler.post(() -> listener.onIabSetupFinished(mDisposed
                ? new BillingResult(ERROR_DISPOSED, "Helper disposed before setup.")
                : new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(InventoryQueryListener listener)
    {
        // Asks for owned purchases only, without SKU details.
        queryInventoryAsync(false, null, listener);
    }

    /** Reads the owned purchases of both item types and, if asked, the details of moreSkus and the owned SKUs. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final InventoryQueryListener listener)
    {
        mHandler.post(() -> {
            Inventory inventory = new Inventory();
            BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            String packageName = mContext.getPackageName();
            try
            {
                // In-app items are read first and then subscriptions, both into the same
                // Inventory.
                for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS})
                {
                    List<String> skus = new ArrayList<>();
                    for (String[] owned : PlayStore.getPurchases(packageName, itemType))
                    {
                        // A purchase whose signature fails is left out and sets the result to
                        // ERROR_VERIFICATION_FAILED, while the other purchases are still added, so
                        // the listener gets a partial inventory together with that error.
                        if (!verifyPurchase(owned[0], owned[1]))
                        {
                            result = new BillingResult(ERROR_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
                            continue;
                        }
                        Purchase purchase = new Purchase(itemType, owned[0], owned[1]);
                        inventory.addPurchase(purchase);
                        skus.add(purchase.getSku());
                    }
                    if (querySkuDetails)
                    {
                        // moreSkus join only the in-app details query, never the subscription one.
                        if (moreSkus != null && ITEM_TYPE_INAPP.equals(itemType)) skus.addAll(moreSkus);
                        // Details are asked for the owned SKUs of this type plus any extra ones;
                        // owning "a" with moreSkus ["b"] queries ["a", "b"] for in-app items.
                        for (String details : PlayStore.getSkuDetails(packageName, itemType, skus))
                        {
                            inventory.addSkuDetails(new SkuDetails(details));
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSON error ends both loops; whatever was added before it still reaches the
                // listener, now with ERROR_BAD_RESPONSE.
                result = new BillingResult(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // After dispose the result is dropped and the listener is not called.
            if (!mDisposed) listener.onQueryInventoryFinished(result, inventory);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData)
    {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData)
    {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * The store's purchase screen answers with an activity result, which handleActivityResult reads;
     * the stand-in answers at once, so its result is handed on here.
     */
    private void launchPurchaseFlow(Activity activity, String sku, String itemType, final int requestCode, PurchaseFinishedListener listener, String extraData)
    {
        // Stored before the buy call, so handleActivityResult can match the request code and item
        // type when the posted result arrives.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        List<String> purchase = new ArrayList<>();
        // buy returns the response code and, on success, fills the list with the purchase data and
        // then its signature.
        int response = PlayStore.buy(activity.getPackageName(), sku, itemType, extraData, purchase);
        final Intent data = new Intent().putExtra(RESPONSE_CODE, response);
        // Only a list of exactly two entries is packed; otherwise the extras stay absent, and an
        // OK response then ends as a bad response in handleActivityResult.
        if (purchase.size() == 2)
        {
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchase.get(0)).putExtra(RESPONSE_INAPP_SIGNATURE, purchase.get(1));
        }
        // Any response other than OK maps to RESULT_CANCELED, which handleActivityResult reports
        // with the service's own code.
        final int resultCode = response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // Posted, so the listener runs after launchPurchaseFlow returns, in the same order an
        // activity result would follow.
        mHandler.post(() -> handleActivityResult(requestCode, resultCode, data));
    }

    /**
     * Reads the result of a purchase flow started with this request code and tells its listener.
     * Returns false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        PurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any call, so a flow reports at most once, and a second
        // result with the same code returns false.
        mPurchaseListener = null;
        // After dispose the result is consumed, but no listener is told.
        if (mDisposed) return true;

        if (data == null)
        {
            listener.onIabPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing code counts as OK, so the result code alone then decides the outcome.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
        {
            if (purchaseData == null || dataSignature == null)
            {
                listener.onIabPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // Data whose signature fails is never turned into a Purchase.
            if (!verifyPurchase(purchaseData, dataSignature))
            {
                listener.onIabPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try
            {
                listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchasingItemType, purchaseData, dataSignature));
            }
            catch (JSONException e)
            {
                listener.onIabPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            // The activity finished, but the service reported an error, and its code is passed on
            // as it is.
            listener.onIabPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // A cancel carrying code 0 is reported as ERROR_USER_CANCELLED; any other code is
            // passed on as it is.
            listener.onIabPurchaseFinished(new BillingResult(responseCode == BILLING_RESPONSE_RESULT_OK ? ERROR_USER_CANCELLED : responseCode, "User canceled."), null);
        }
        else
        {
            // Reached for a result code that is neither RESULT_OK nor RESULT_CANCELED.
            listener.onIabPurchaseFinished(new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void dispose()
    {
        mDisposed = true;
        // With the listener gone, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /** True when signature is the store's SHA1withRSA signature of signedData under the licence key. */
    private boolean verifyPurchase(String signedData, String signature)
    {
        // Without a key, data or signature there is nothing to check, so the purchase is refused.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            return false;
        }
        try
        {
            // The key is decoded and parsed on every call, as an X.509 encoded RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase data exactly as received.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // Any error in decoding, in the key or in the signature counts as not verified, and it
            // is logged only when debug logging is on.
            if (mDebugLog) GntLog.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
