/*
 * A fake billing service that runs in the test process, with no store app behind it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing service, answering unpaid: it owns and sells nothing (a purchase answers
 * user-canceled) until a test's own setPaid(sku), and signs nothing. A purchase's token is its sku.
 */
public class BillingStore extends IInAppBillingService.Stub {
    private final Context context;
    private final Set<String> paid = new LinkedHashSet<>();

    public BillingStore(Context context) {
        this.context = context;
    }

    public void setPaid(String sku) {
        paid.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        // Only paid skus get details here, unlike the store's service, which lists every product
        // defined for the app.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (paid.contains(sku)) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
            }
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!paid.contains(sku)) {
            return reply(1);
        }
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase(packageName, sku, developerPayload))
                .putExtra("INAPP_DATA_SIGNATURE", "");
        Bundle reply = reply(0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : paid) {
            data.add(purchase(packageName, sku, ""));
            signatures.add("");
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return paid.remove(purchaseToken) ? 0 : 8;
    }

    private static Bundle reply(int responseCode) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", responseCode);
        return reply;
    }

    private static String purchase(String packageName, String sku, String developerPayload) {
        return "{\"orderId\":\"GPA." + sku + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload + "\",\"purchaseToken\":\"" + sku + "\"}";
    }
}
