/*
 * Stand-in for Google Play's billing service, which is not rebuilt here. As shipped it answers unpaid:
 * it lists no products, nothing is owned, and every purchase flow ends cancelled. Only test code may
 * switch it to paid (setPaid), with the private key whose public half the app's BillingHelper is given;
 * purchases are then recorded and signed with it, as the store signs them.
 */
package standin.billing;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static PrivateKey signingKey;
    /* each owned purchase: package, item type, SKU, purchase JSON, signature */
    private static final List<String[]> owned = new ArrayList<>();

    private PlayStore() {
    }

    /** Test code only: with a key, purchases go through signed with it; with null, unpaid again and nothing owned. */
    public static synchronized void setPaid(PrivateKey key) {
        signingKey = key;
        if (key == null) owned.clear();
    }

    /** The owned purchases of an item type, each as {purchase JSON, signature}. */
    public static synchronized List<String[]> getPurchases(String packageName, String itemType) {
        List<String[]> result = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(packageName) && purchase[1].equals(itemType)) {
                result.add(new String[]{purchase[3], purchase[4]});
            }
        }
        return result;
    }

    /** The product details (JSON) of the listed SKUs: this store lists no products. */
    public static List<String> getSkuDetails(String packageName, String itemType, List<String> skus) {
        return new ArrayList<>();
    }

    /**
     * A purchase flow. Paid: records the purchase, adds its JSON and signature to out and answers
     * RESULT_OK. Unpaid: answers RESULT_USER_CANCELED.
     */
    public static synchronized int buy(String packageName, String sku, String itemType, String developerPayload, List<String> out) {
        if (signingKey == null) return RESULT_USER_CANCELED;
        for (String[] purchase : owned) {
            if (purchase[0].equals(packageName) && purchase[2].equals(sku)) return RESULT_ITEM_ALREADY_OWNED;
        }
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + (owned.size() + 1000))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(json.getBytes("UTF-8"));
            String signed = Base64.getEncoder().encodeToString(signature.sign());
            owned.add(new String[]{packageName, itemType, sku, json, signed});
            out.add(json);
            out.add(signed);
            return RESULT_OK;
        } catch (JSONException | java.io.IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
