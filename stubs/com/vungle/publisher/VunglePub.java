package com.vungle.publisher;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Vungle SDK (not served): init succeeds for its placements, which are then playable; an ad plays through. */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final AdConfig globalAdConfig = new AdConfig();
    private final Set<String> placements = new HashSet<>();
    private VungleAdEventListener[] listeners = {};

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * Succeeds at once on the caller's thread and makes every placement playable; Vungle's init
     * finishes later and ads must load first.
     */
    public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
        placements.addAll(Arrays.asList(placementIds));
        listener.onSuccess();
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void clearAndSetEventListeners(VungleAdEventListener... listeners) {
        this.listeners = listeners;
    }

    public boolean isAdPlayable(String placementId) {
        return placements.contains(placementId);
    }

    public void playAd(String placementId, AdConfig config) {
        for (VungleAdEventListener listener : listeners) {
            listener.onAdStart(placementId);
            listener.onAdEnd(placementId, true, false);
        }
    }
}
