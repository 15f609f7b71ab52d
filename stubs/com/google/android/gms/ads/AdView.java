package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for AdMob (the ad network is not served here). */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Does nothing here, while AdMob's AdView requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
