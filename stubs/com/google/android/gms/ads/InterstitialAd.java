package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for AdMob's interstitial (not served): a load fills on the main looper unless the ad unit id is empty; show plays it through to closed. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = adUnitId != null && !adUnitId.isEmpty());
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fires onAdClosed at once, even when nothing is loaded, where AdMob shows nothing.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
