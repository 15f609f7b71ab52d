package com.vungle.publisher;

/** Stand-in for the Vungle SDK (the ad network is not served here). */
public class AdConfig {
    /**
     * These setters keep nothing, so no cancel dialog text is stored, unlike Vungle's AdConfig.
     */
    public void setIncentivizedCancelDialogTitle(String title) {
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText) {
    }

    public void setIncentivizedCancelDialogCloseButtonText(String closeButtonText) {
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String keepWatchingButtonText) {
    }
}
