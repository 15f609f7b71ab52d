package com.google.android.gms.ads;

/** Stand-in for AdMob (the ad network is not served here). */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
