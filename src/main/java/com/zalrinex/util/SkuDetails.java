/*
 * Keeps an item's JSON and reads only its productId, the key Inventory stores it under; a missing
 * productId gives an empty sku.
 */
package com.zalrinex.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An item's details as the store lists them. */
public class SkuDetails {
    private final String mSku;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
        mJson = jsonSkuDetails;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
