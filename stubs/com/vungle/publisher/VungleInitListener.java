package com.vungle.publisher;

/** Stand-in for the Vungle SDK (the ad network is not served here). */
public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
