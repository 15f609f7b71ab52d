package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for AdMob (the ad network is not served here). */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * Each call gives a new object, where AdMob returns one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
