package com.google.android.gms.ads.reward;

/** Stand-in for AdMob (the ad network is not served here). */
public interface RewardItem {
}
