/*
 * Binds to the store's billing service, checks in-app support, and then offers inventory queries,
 * a purchase flow and consumption. The other public calls throw until startSetup has seen code 0.
 * Inventory and consumption run on a new thread and post their listener back to the main looper.
 * The purchase flow starts the store's screen, and its answer comes back only when the caller's
 * activity passes it to handleActivityResult. Every purchase, owned or new, must pass
 * verifyPurchase against the key given at construction.
 */
package com.zalrinex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/** In-app billing over the store's billing service (version 3); a purchase whose signature fails the app's key is refused. */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are the helper's own results, not answers from the store; IabResult counts
     * each as a failure, since only 0 succeeds.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Bound to the main looper, so listeners of queryInventoryAsync and consumeAsync always run on
     * the main thread, whichever thread started the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog;
    /**
     * True only after the service answered 0 to the support check; dispose clears it, and
     * checkSetupDone reads it.
     */
    private boolean mSetupDone;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Together these mark the one pending purchase flow: handleActivityResult claims only a result
     * whose code equals mRequestCode while mPurchaseListener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than ctx, so the helper holds no activity after
        // that activity is gone.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener hears from onServiceConnected, which the system calls on the main thread,
        // or at once below when binding is refused.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks about version 3 and type inapp; a null interface counts as code 3, so
                    // the listener still gets an answer.
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only 0 marks setup done; any other code, e.g. -1001 from a remote failure,
                // leaves later calls throwing in checkSetupDone.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The explicit package confines the bind to the store's own app; bindService rejects an
        // implicit service intent on recent Android releases.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Nothing was bound, so dispose must not unbind this connection; the listener gets
            // code 3 on the calling thread.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void dispose() {
        // Setup is cleared first, so later calls throw. Unbinding happens only for a kept
        // connection, so dispose also works after a failed bind, and a late purchase result is no
        // longer claimed.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
        // Throws on the calling thread, before any thread starts.
        checkSetupDone("queryInventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                // Owned purchases are read first, and details are asked only when that answers 0,
                // so the first non-zero code is the one reported.
                int response = queryPurchases(inventory);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    response = querySkuDetails(inventory, moreSkus);
                }
                // The result carries the last store code as it is. For example, a details reply of
                // 6 reaches the listener as a failure, together with the purchases already added.
                result = new IabResult(response, "Inventory refresh finished.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult finalResult = result;
            mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
        }).start();
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < data.size(); i++) {
            // A purchase that fails the check is only logged and left out. The method still
            // returns 0, so the caller sees success with fewer items.
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            } else {
                logDebug("Purchase signature verification FAILED, not adding item: " + data.get(i));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // For a non-zero code, the listener is told at once and nothing is recorded, so
            // handleActivityResult will not claim a later result for this flow.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Recorded only once the buy intent exists and before the screen starts, so the
            // store's answer cannot arrive before the listener is set.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The store's screen answers through act's onActivityResult with requestCode; the
            // caller must forward that to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase."), null);
        }
    }

    /** Hands on the store's answer to the purchase flow; false when it is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another code is left to the caller, as is any result when no flow is
        // pending or after dispose.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it runs, so a repeated delivery of the same result
        // returns false.
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data.");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            String json = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            // The check comes before parsing. A null JSON or signature throws inside
            // verifyPurchase and so gives -1003 here.
            if (!verifyPurchase(json, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // Runs only after the signature passed; text that is not a JSON object gives
                    // -1002 and a null purchase.
                    purchase = new Purchase(json, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // The token picks what to consume. The store's code becomes the result unchanged,
                // so a refusal arrives as a failed result, not an exception.
                int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, "Consumption of " + purchase.getSku() + " finished.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            final IabResult finalResult = result;
            mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    /** SHA1withRSA over the purchase data, with the app's base64 X.509 public key; false on any fault. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is rebuilt from mSignatureBase64 on each call. A bad key, bad base64 or null
            // argument throws, and the catch turns that into false, so an error never counts as a
            // passed check.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
