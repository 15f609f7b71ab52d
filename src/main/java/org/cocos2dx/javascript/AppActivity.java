/*
 * Builds an empty layout and hands it, with ad ids from string resources, to the AdsManager
 * singleton for the ads to fill. The static starters act on the last created instance: pay and
 * restore open GooglePayActivity with an isRestore flag, and openVideoActivity opens
 * AdVideoActivity with the script's callback name.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.googleplay.lianai.R;
import com.zalrinex.sdk.AdVideoActivity;
import com.zalrinex.sdk.AdsManager;
import com.zalrinex.sdk.GooglePayActivity;

/** The launcher: sets the ads going; its static methods are what the game's scripts call through the JS bridge. */
public class AppActivity extends Activity {

    /**
     * Set in onCreate and read by the static starters, so those need an activity created first;
     * after a recreation they use the newest one.
     */
    private static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        RelativeLayout adLayout = new RelativeLayout(this);
        setContentView(adLayout);

        AdsManager.getInstance().setContext(this);
        AdsManager.getInstance().initAdsConfig(getString(R.string.admob_app_id), getString(R.string.admob_banner_unit_id),
                getString(R.string.admob_insert_unit_id), getString(R.string.admob_video_unit_id),
                getString(R.string.vungle_app_id), getString(R.string.vungle_placement_id), adLayout);
    }

    public static void playVideoAd(String callback, String showVideoType) {
        AdsManager.getInstance().playGoogleVideoAd(callback, showVideoType);
    }

    public static void playVideoAd(String callback) {
        AdsManager.getInstance().playGoogleVideoAd(callback);
    }

    public static void playInsertAd() {
        AdsManager.getInstance().playGoogleInsertAd();
    }

    public static void pay(String id) {
        // pay passes the item id with isRestore false; restore passes no id.
        app.startActivity(new Intent(app, GooglePayActivity.class).putExtra("id", id).putExtra("isRestore", false));
    }

    public static void restore() {
        app.startActivity(new Intent(app, GooglePayActivity.class).putExtra("isRestore", true));
    }

    public static void openVideoActivity(String callBackName) {
        app.startActivity(new Intent(app, AdVideoActivity.class).putExtra("callBackName", callBackName));
    }
}
