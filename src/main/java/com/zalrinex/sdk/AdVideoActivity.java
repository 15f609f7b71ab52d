/*
 * Full-screen activity that plays one AdMob rewarded video and reports the reward to JavaScript.
 * onCreate reads the callback name from the launching intent and starts loading the ad. After a
 * fixed 3-second delay it shows the ad if it has loaded, or shows a toast and finishes. The reward
 * calls the callback with {result:1}, closing the ad finishes the activity, and onDestroy cancels
 * the pending show and releases the ad.
 */
package com.zalrinex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.googleplay.lianai.R;

import org.cocos2dx.javascript.Utils;

public class AdVideoActivity extends Activity implements
        RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Name of a JavaScript function, taken from the intent extra callBackName. onRewarded builds
     * the script callBack + "({result:1})", so a name such as onVideo runs onVideo({result:1}).
     */
    private String callBack;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        callBack = intent.getStringExtra("callBackName");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // give the ad a few seconds to load before trying to show it
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRewardedVideo();
            }
        }, 3000);

    }

    /**
     * Runs once, 3 seconds after onCreate, and is never retried, so a load that takes longer than
     * that ends the activity with a toast.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Toast.makeText(this, "视频好像还没有准备好哦，等一下再试试吧~", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.admob_video_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        System.out.println("表示用户观看了广告，应获得奖励");
        Utils.evalJsScript(callBack + "({result:1})");

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed show so it cannot run on a finished activity, for example when the
        // user leaves within the first 3 seconds.
        mHandler.removeCallbacksAndMessages(null);
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
