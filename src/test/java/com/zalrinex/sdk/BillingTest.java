/*
 * Robolectric tests of the purchase and restore screens, judged by the scripts that reach the
 * game. They run against BillingStore, a fake billing service registered for the store's bind
 * intent before a screen is opened. The helper's async work runs on its own threads, so waitFor
 * idles the main looper and sleeps until a condition holds. The fake gives no valid signature, so
 * a real purchase fails verification; the success paths instead call the screen's listeners
 * directly with a hand-made code-0 result.
 */
package com.zalrinex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.zalrinex.util.IabResult;
import com.zalrinex.util.Inventory;
import com.zalrinex.util.Purchase;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SKU = "com.google.lovegamegirl.";
    private static final String FAILED = "SDK.PayFinishFromAndroid(2)";
    /**
     * Static and shared by all tests, so startApp clears it.
     */
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated;
    /**
     * A new fake for each test; setPaid marks the skus it sells and reports as owned.
     */
    private final BillingStore store = new BillingStore(RuntimeEnvironment.getApplication());
    private AppActivity app;

    @Before
    public void startApp() {
        scripts.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void bindStore() {
        // The same intent the helper binds with, so bindService succeeds and delivers store; its
        // Stub form lets asInterface find it in-process.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), store);
    }

    private GooglePayActivity open(Runnable entryPoint) {
        entryPoint.run();
        // pay and restore only call startActivity, so the started intent is taken from the
        // launcher and built into a running screen.
        return Robolectric.buildActivity(GooglePayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Up to 300 rounds of idling and 10 ms sleeps, about 3 s. It returns without failing when time
     * runs out and leaves that to the asserts.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private GooglePayActivity buyPaid(String sku) throws Exception {
        bindStore();
        // A paid sku makes getBuyIntent answer 0 with a buy intent, so the screen reaches
        // startIntentSenderForResult, which the wait watches for.
        store.setPaid(sku);
        GooglePayActivity pay = open(() -> AppActivity.pay(sku));
        waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        return pay;
    }

    private static Intent storeAnswer(GooglePayActivity pay) {
        // The buy intent wraps the store's answer, with its code, purchase JSON and signature;
        // this digs it out to replay that answer.
        RoboIntentSender sender = (RoboIntentSender) shadowOf(pay).getLastIntentSenderRequest().intentSender;
        return shadowOf(sender.getPendingIntent()).getSavedIntent();
    }

    @Test
    public void purchaseAtTheUnpaidStoreTellsTheGameItFailed() throws Exception {
        bindStore();
        // The sku is unpaid, so getBuyIntent answers 1 and the game is told of the failure without
        // any store screen.
        GooglePayActivity pay = open(() -> AppActivity.pay(SKU + 1));
        waitFor(pay::isFinishing);
        assertEquals(List.of(FAILED), scripts);
    }

    @Test
    public void paidPurchaseIsRefusedByTheSignatureCheckAndOtherResultsAreNotTaken() throws Exception {
        GooglePayActivity pay = buyPaid(SKU + 7);
        ShadowActivity.IntentSenderRequest request = shadowOf(pay).getLastIntentSenderRequest();
        // A request code that is not the flow's is not claimed: false, and no script.
        assertFalse(pay.mHelper.handleActivityResult(request.requestCode + 1, Activity.RESULT_OK, storeAnswer(pay)));
        assertTrue(scripts.isEmpty());
        // The right code runs the real check, which rejects the fake's signature: -1003 in the
        // toast, the failure script, and the screen finishes.
        shadowOf(pay).callOnActivityResult(request.requestCode, Activity.RESULT_OK, storeAnswer(pay));
        assertEquals(List.of(FAILED), scripts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("response: -1003"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void canceledPurchaseTellsTheGameItFailed() throws Exception {
        GooglePayActivity pay = buyPaid(SKU + 7);
        // Any result other than RESULT_OK maps to -1005, data or none; RC_REQUEST is expected to
        // be the code the screen launched with.
        shadowOf(pay).callOnActivityResult(GooglePayActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FAILED), scripts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("response: -1005"));
    }

    @Test
    public void verifiedNonConsumableIsReportedAsItIs() throws Exception {
        GooglePayActivity pay = buyPaid(SKU + 7);
        String json = storeAnswer(pay).getStringExtra("INAPP_PURCHASE_DATA");
        // A code-0 result skips verification; sku 7 is expected to be reported at once, with no
        // consumption.
        pay.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "verified"), new Purchase(json, "sig"));
        // Fields are joined by ##: "google", the sku, the order id (GPA. plus the sku in the
        // fake), the JSON, the signature and the app's package.
        assertEquals(List.of("SDK.FinishPayFromAndroid('google##" + SKU + "7##GPA." + SKU + "7##" + json
                + "##sig##com.googleplay.lianai')"), scripts);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void verifiedConsumableIsConsumedThenReportedAndAFailedConsumptionToasts() throws Exception {
        GooglePayActivity pay = buyPaid(SKU + 1);
        Purchase purchase = new Purchase(storeAnswer(pay).getStringExtra("INAPP_PURCHASE_DATA"), "sig");
        pay.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "verified"), purchase);
        // Sku 1 is consumed on a worker thread first, so the report is awaited through the screen
        // finishing.
        waitFor(pay::isFinishing);
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0).startsWith("SDK.FinishPayFromAndroid('google##" + SKU + "1##GPA." + SKU + "1##"));

        // The fake already consumed this token, so consumePurchase answers 8: a toast appears and
        // no second report is sent.
        pay.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "verified"), purchase);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while consuming"));
        assertEquals(1, scripts.size());
    }

    @Test
    public void restoreReportsTheOwnedNonConsumablesThenFinishes() throws Exception {
        bindStore();
        GooglePayActivity restore = open(AppActivity::restore);
        // The real query finds nothing paid, so no script is sent, yet the screen still finishes.
        waitFor(restore::isFinishing);
        assertTrue(scripts.isEmpty());

        Inventory inventory = new Inventory();
        for (String sku : new String[] {"7", "8", "9"}) {
            inventory.addPurchase(new Purchase("{\"productId\":\"" + SKU + sku + "\"}", "sig"));
        }
        // Owned skus 7, 8 and 9 are expected as codes 3, 4 and 5.
        restore.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "verified"), inventory);
        assertEquals(List.of("SDK.PayFinishFromAndroid(3)", "SDK.PayFinishFromAndroid(4)", "SDK.PayFinishFromAndroid(5)"), scripts);
    }

    @Test
    public void withoutABillingServiceTheGameIsToldOnce() throws Exception {
        // Without bindStore the bind fails, and the game is told of the failure once.
        GooglePayActivity pay = open(() -> AppActivity.pay(SKU + 1));
        waitFor(pay::isFinishing);
        assertEquals(List.of(FAILED), scripts);
    }
}
