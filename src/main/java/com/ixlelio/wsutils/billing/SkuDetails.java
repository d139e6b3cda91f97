/*
 * Reads a store product's id and price from its JSON text into two final fields at construction.
 */
package com.ixlelio.wsutils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        // Malformed JSON throws JSONException; a missing "productId" or "price" leaves "" rather
        // than null.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPrice()
    {
        return mPrice;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + mSku + " " + mPrice;
    }
}
