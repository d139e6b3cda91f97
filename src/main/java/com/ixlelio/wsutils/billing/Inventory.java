/*
 * Collects, by SKU, the purchases and product listings a billing query reports; entries are added
 * one at a time, then callers ask whether a SKU is owned or read the product map.
 */
package com.ixlelio.wsutils.billing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the store reported: the owned purchases and the listed products, by SKU.
 */
public class Inventory
{
    /**
     * Both maps keep insertion order, so toString and getSkuMap list SKUs in the order added; a
     * second entry with the same SKU replaces the first but keeps its place.
     */
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public boolean hasPurchase(String sku)
    {
        return mPurchaseMap.containsKey(sku);
    }

    public void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details)
    {
        mSkuMap.put(details.getSku(), details);
    }

    public Map<String, SkuDetails> getSkuMap()
    {
        // Returns the live map rather than a copy, so changes made by the caller show up in this
        // Inventory.
        return mSkuMap;
    }

    @Override
    public String toString()
    {
        return "Inventory: purchases " + mPurchaseMap.keySet() + ", products " + mSkuMap.keySet();
    }
}
