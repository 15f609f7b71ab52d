/*
 * Activity that runs one Google Play in-app billing transaction through IabHelper and reports the
 * outcome to JavaScript. onCreate takes the product id and a restore flag from the intent, starts
 * billing setup and, on success, queries the inventory. If an owned consumable product is found,
 * it is consumed and reported instead of a new purchase. Otherwise a purchase flow starts for the
 * requested product, or, in restore mode, owned non-consumable products are reported. Failures and
 * restores go out as SDK.PayFinishFromAndroid codes, purchases as SDK.FinishPayFromAndroid with
 * the purchase details, and the activity then finishes.
 */
package com.zalrinex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.googleplay.lianai.R;
import com.zalrinex.util.IabHelper;
import com.zalrinex.util.IabResult;
import com.zalrinex.util.Inventory;
import com.zalrinex.util.Purchase;
import com.zalrinex.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.Utils;

public class GooglePayActivity extends Activity
{
    private String   googleOrderId;

    IabHelper                        mHelper;
    static final int                 RC_REQUEST         = 10001;
    /**
     * Static and overwritten by onCreate from the id extra, so it holds the product of the most
     * recent launch. toPay buys this product and nativePayCallback reports it.
     */
    static String                    SKU_GAS            = "com.google.lovegamegirl";

    /**
     * SKU_GAS_note, SKU_GAS_second and SKU_GAS_wait are never consumed. They are reported directly
     * after a purchase, and restore mode reports them as codes 3, 4 and 5. The other seven ids are
     * treated as consumables.
     */
    private static final String      SKU_GAS_60         = "com.google.lovegamegirl.1";
    private static final String      SKU_GAS_280        = "com.google.lovegamegirl.2";
    private static final String      SKU_GAS_980        = "com.google.lovegamegirl.3";
    private static final String      SKU_GAS_1280       = "com.google.lovegamegirl.4";
    private static final String      SKU_GAS_3280       = "com.google.lovegamegirl.5";
    private static final String      SKU_GAS_6480       = "com.google.lovegamegirl.6";
    private static final String      SKU_GAS_note       = "com.google.lovegamegirl.7";
    private static final String      SKU_GAS_wait       = "com.google.lovegamegirl.8";
    private static final String      SKU_GAS_second     = "com.google.lovegamegirl.9";
    private static final String      SKU_GAS_month     = "com.google.lovegamegirl.10";

    private String                   originalJson;
    private String                   signature;
    private int                      payId;
    /**
     * Static list of the consumable ids. It is rebuilt on each setup and passed to
     * queryInventoryAsync.
     */
    private static ArrayList<String> list;
    private String                   gameObjName;
    private boolean                       isRestore;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_google_pay );

        Intent intent = getIntent();
        SKU_GAS = intent.getStringExtra( "id" );
        // isRestore defaults to false, so a launch without the extra makes a purchase.
        isRestore = intent.getBooleanExtra( "isRestore", false );

        // mHelper is set to null in onDestroy. Each asynchronous callback checks it for null to
        // tell whether the activity was destroyed while the call was running.
        mHelper = new IabHelper( this, getResources().getString( R.string.public_key) );
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging( true );

        mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished( IabResult result )
            {
                // A setup failure reports code 2 to JavaScript and ends the activity without
                // buying anything.
                if( !result.isSuccess() )
                {
                    Utils.evalJsScript( "SDK.PayFinishFromAndroid(2)" );
                    complain( "Problem setting up in-app billing: " + result );
                    finish();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if( mHelper == null )
                {
                    return;
                }

                list = new ArrayList<String>();

                list.add( SKU_GAS_60 );
                list.add( SKU_GAS_280 );
                list.add( SKU_GAS_1280 );
                list.add( SKU_GAS_980 );
                list.add( SKU_GAS_3280 );
                list.add( SKU_GAS_6480 );
                list.add( SKU_GAS_month );

                mHelper.queryInventoryAsync( mGotInventoryListener, list );

            }
        } );
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished( IabResult result, Inventory inventory )
        {
            System.out.println( "查询操作完成" );

            // Is it a failure?
            if( result.isFailure() )
            {
                // A failed query reports code 2 and finishes. complain still runs afterwards,
                // because finish only schedules the close.
                Utils.evalJsScript( "SDK.PayFinishFromAndroid(2)" );
                finish();
                complain( getResources().getString( R.string.query_inventory ) + result );
                return;
            }

            System.out.println( "查询成功！" );
            // Consume the first owned consumable item, if any.

            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add( SKU_GAS_60 );
            additionalSkuList.add( SKU_GAS_280 );
            additionalSkuList.add( SKU_GAS_1280 );
            additionalSkuList.add( SKU_GAS_980 );
            additionalSkuList.add( SKU_GAS_3280 );
            additionalSkuList.add( SKU_GAS_6480 );
            additionalSkuList.add( SKU_GAS_month );


            // Takes the first owned consumable in list order, consumes it and returns without
            // starting a purchase. The result of that consumption is reported through
            // mConsumeFinishedListener.
            for( int i = 0; i < additionalSkuList.size(); i++ )
            {
                SkuDetails skuDetails = inventory.getSkuDetails( additionalSkuList.get( i ) );
                if( skuDetails != null )
                {
                    System.out.println( "skuDetails my:" + skuDetails );
                }
                Purchase gasPurchase = inventory.getPurchase( additionalSkuList.get( i ) );

                if( gasPurchase != null && verifyDeveloperPayload( gasPurchase ) )
                {
                    System.out.println( "属于SKU_GAS" );
                    mHelper.consumeAsync( inventory.getPurchase( additionalSkuList.get( i ) ), mConsumeFinishedListener );
                    return;
                }
            }

            // Restore mode never buys. It reports each owned non-consumable with its own code,
            // possibly several in a row, then finishes.
            if( !isRestore )
            {
                toPay();
            }
            else
            {
                if( inventory.hasPurchase( SKU_GAS_note ) ) 
                {
                    Utils.evalJsScript("SDK.PayFinishFromAndroid(3)");
                }
                if( inventory.hasPurchase( SKU_GAS_second ) )
                {
                    Utils.evalJsScript("SDK.PayFinishFromAndroid(4)");
                }
                if( inventory.hasPurchase( SKU_GAS_wait ) )
                {
                    Utils.evalJsScript("SDK.PayFinishFromAndroid(5)");
                }
                finish();
            }

        }
    };

    /**
     * Reached only when the inventory holds no owned consumable and restore mode is off.
     */
    public void toPay()
    {
        System.out.println( "Buy gas button clicked."  );
        String payload = "clhy";
        // RC_REQUEST tags the billing activity's result so that onActivityResult can pass it to
        // mHelper. The outcome arrives in mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow( this, SKU_GAS, RC_REQUEST, mPurchaseFinishedListener, payload );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        System.out.println( "onActivityResult(" + requestCode + "," + resultCode + "," + data );
        // After onDestroy mHelper is null, and billing results are dropped.
        if( mHelper == null )
        {
            return;
        }
        // Pass on the activity result to the helper for handling
        if( !mHelper.handleActivityResult( requestCode, resultCode, data ) )
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult( requestCode, resultCode, data );
        }
        else
        {
            System.out.println( "onActivityResult handled by IABUtil." );
        }
    }

    /*
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload( Purchase p )
    {
        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct. It will be the same
         * one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase and verifying it
         * here might seem like a good approach, but this will fail in the case where the user
         * purchases an item on one device and then uses your app on a different device, because on
         * the other device you will not have access to the random string you originally generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different between them, so
         * that one user's purchase can't be replayed to another user.
         *
         * 2. The payload must be such that you can verify it even when the app wasn't the one who
         * initiated the purchase flow (so that items purchased by the user on one device work on
         * other devices owned by the user).
         *
         * Using your own server to store and verify developer payloads across app installations is
         * recommended.
         */

        return true;
    }

    @Override
    public void onDestroy()
    {
        // Disposing of the helper and setting it to null makes pending listeners ignore results
        // that arrive late.
        super.onDestroy();
        if( mHelper != null )
        {
            mHelper.dispose();
            mHelper = null;
        }
    }

    void complain( String message )
    {
        Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
    }

    void alert( String message )
    {

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // Failures and rejected payloads report code 2 and finish. A success saves the order id,
        // JSON and signature for nativePayCallback. It then either reports at once, or first
        // consumes the item so it can be bought again and reports only after consumption succeeds.
        public void onIabPurchaseFinished( IabResult result, Purchase purchase )
        {
            System.out.println( "Purchase finished: " + result + ", purchase: " + purchase );

            // if we were disposed of in the meantime, quit.
            if( mHelper == null )
            {
                return;
            }

            if( result.isFailure() )
            {
                complain( "支付失败 " + result );
                Utils.evalJsScript( "SDK.PayFinishFromAndroid(2)" );
                finish();

                return;
            }

            if( !verifyDeveloperPayload( purchase ) )
            {
                complain( "Error purchasing. Authenticity verification failed." );
                Utils.evalJsScript( "SDK.PayFinishFromAndroid(2)" );
                finish();
                return;
            }

            googleOrderId = purchase.getOrderId();
            originalJson = purchase.getOriginalJson();
            signature = purchase.getSignature();

            // non-consumable items are reported directly, the rest are consumed first
            if( SKU_GAS.equals( SKU_GAS_note ) || SKU_GAS.equals( SKU_GAS_second ) || SKU_GAS.equals( SKU_GAS_wait ) )
            {
                nativePayCallback( 1 );
            }
            else
            {
                mHelper.consumeAsync( purchase, mConsumeFinishedListener );
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Used both for consumptions started after a purchase and for owned items found by the
        // inventory query.
        public void onConsumeFinished( Purchase purchase, IabResult result )
        {
            System.out.println( "Consumption finished. Purchase: " + purchase + ", result: " + result );

            // if we were disposed of in the meantime, quit.
            if( mHelper == null )
            {
                return;
            }

            if( result.isSuccess() )
            {
                nativePayCallback( 1 );
            }
            else
            {
                // On failure nothing is sent to JavaScript and the activity stays open.
                complain( "Error while consuming: " + result );
            }

        }
    };


    /* 支付回调函数 */
    public void nativePayCallback( final int state )
    {
        // Builds one string argument of six fields joined by ##: the store name, the product id,
        // the order id, the purchase JSON, the signature and the name from
        // Utils.getAppProcessName. For example, with SKU_GAS set to com.google.lovegamegirl.1 the
        // argument starts 'google##com.google.lovegamegirl.1##'.
        String fun = "SDK.FinishPayFromAndroid('%s##%s##%s##%s##%s##%s')";
        String pkg = Utils.getAppProcessName( this );
        fun = String.format( fun, "google", SKU_GAS, googleOrderId, originalJson, signature ,pkg);
        Utils.evalJsScript( fun );
        finish();
    }

}
