/*
 * Robolectric tests of AppActivity's ad entry points, judged by the scripts recorded in
 * Cocos2dxJavascriptJavaBridge.evaluated and by the toasts shown. Each test builds a fresh
 * activity and idles the main looper, so that whatever onCreate posted has run before anything
 * plays. The assertions expect one ready video per load: the first play runs its callback, and a
 * play right after it only shows the not-ready toast.
 */
package com.zalrinex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String NOT_READY = "视频好像还没有准备好哦，等一下再试试吧~";
    /**
     * A static list shared by all tests, so startApp clears it first.
     */
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated;
    private AppActivity app;

    @Before
    public void startApp() {
        scripts.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void googleVideoWatchedEvaluatesTheCallbackAndOneNotLoadedToasts() {
        AppActivity.playVideoAd("SDK.videoBack()", "google");
        AppActivity.playVideoAd("SDK.again()", "google");
        // Only the first callback is evaluated; the second play finds no video ready and shows the
        // toast instead.
        assertEquals(List.of("SDK.videoBack()"), scripts);
        assertEquals(NOT_READY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoWithoutTypeEvaluatesTheCallbackAndOneNotLoadedToasts() {
        AppActivity.playVideoAd("SDK.videoBack()");
        AppActivity.playVideoAd("SDK.again()");
        assertEquals(List.of("SDK.videoBack()"), scripts);
        assertEquals(NOT_READY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vungleVideoEvaluatesTheCallback() {
        AppActivity.playVideoAd("SDK.vungleBack()", "vungle");
        assertEquals(List.of("SDK.vungleBack()"), scripts);
        // A vungle play leaves the rewarded ad from getRewardedVideoAd still loaded.
        assertTrue(AdsManager.getInstance().getRewardedVideoAd().isLoaded());
    }

    @Test
    public void allPlaysAdMobThenFallsBackToVungleWhileAdMobReloads() {
        AppActivity.playVideoAd("SDK.first()", "all");
        // The first "all" play used the rewarded ad, which has not loaded again yet, so the second
        // is expected to go to vungle, and both callbacks run.
        assertFalse(AdsManager.getInstance().getRewardedVideoAd().isLoaded());
        AppActivity.playVideoAd("SDK.second()", "all");
        assertEquals(List.of("SDK.first()", "SDK.second()"), scripts);
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoads() {
        InterstitialAd insertAd = AdsManager.getInstance().getInterstitialAd();
        assertTrue(insertAd.isLoaded());
        AppActivity.playInsertAd();
        // Showing uses up the ad; a new load is expected only after the looper runs its posted
        // work.
        assertFalse(insertAd.isLoaded());
        shadowOf(getMainLooper()).idle();
        assertTrue(insertAd.isLoaded());
    }

    @Test
    public void videoScreenShowsTheVideoAfterThreeSecondsAndReportsTheReward() {
        AppActivity.openVideoActivity("SDK.videoBack");
        Robolectric.buildActivity(AdVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Looper time is moved by hand: at 2900 ms nothing has run, and 100 ms more reaches 3000
        // ms, when the callback is evaluated with {result:1} added.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(scripts.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("SDK.videoBack({result:1})"), scripts);
    }
}
