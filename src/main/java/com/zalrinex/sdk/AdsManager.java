/*
 * Process-wide singleton that sets up AdMob (rewarded video, interstitial and banner) and Vungle
 * ads, and plays them on request from the game's JavaScript side. Callers must call setContext
 * with an Activity and then initAdsConfig before any play method, because those methods read the
 * context, ad ids and ad objects stored there. Each play request moves to the UI thread, stores
 * the JavaScript callback and shows an ad if one is loaded. A completed AdMob reward or a
 * successful Vungle view then evaluates that callback as a script. Closed rewarded videos and
 * interstitials are reloaded so the next request finds one ready.
 */
package com.zalrinex.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.javascript.Utils;

public class AdsManager implements RewardedVideoAdListener, VungleAdEventListener
{
    private Context context;

    private Activity app;
    private InterstitialAd  mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private VunglePub       vunglePub;

    private String admobId;
    private String admobBannerId;
    private String admobInsertId;
    private String admobVideoId;
    private String vungleId;
    private String vunglePlaceId;
    private static AdsManager instance = null;
    /**
     * JavaScript evaluated as is by onRewarded and onAdEnd. Each play request overwrites it, so
     * only the latest request's callback fires, and it stays null until a play method runs.
     */
    private String callBack;

    private AdsManager()
    {
    }

    public static AdsManager getInstance()
    {
        if( instance == null )
        {
            instance = new AdsManager();
        }
        return instance;
    }

    public RewardedVideoAd getRewardedVideoAd()
    {
        return mRewardedVideoAd;
    }

    public InterstitialAd getInterstitialAd()
    {
        return this.mInterstitialAd;
    }

    public VunglePub getVunglePub()
    {
        return this.vunglePub;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. app is later used for
     * runOnUiThread and for toasts.
     */
    public void setContext( Context context )
    {
        this.context = context;
        app = (Activity)context;
    }

    private void setVideoCallback( String callback )
    {
        this.callBack = callback;
    }

    /**
     * Must run after setContext, which supplies the Context for both SDK inits and for the ad
     * views. adLayout receives the new banner view. Vungle is given a single placement, the same
     * vunglePlaceId that playVungleAd checks later.
     */
    public void initAdsConfig( String admob_id, String banner_ad_unit_id,
                               String insert_unit_id, String video_unit_id,
                               String Vungle_id, String Vungle_Placement_id, RelativeLayout adLayout )
    {
        this.admobId = admob_id;
        this.admobBannerId = banner_ad_unit_id;
        this.admobInsertId = insert_unit_id;
        this.admobVideoId = video_unit_id;
        this.vungleId = Vungle_id;
        this.vunglePlaceId = Vungle_Placement_id;


        //Vungle 广告初始化
        this.vunglePub = VunglePub.getInstance();
        final String[] placementIds = new String[1];
        placementIds[0] = this.vunglePlaceId;
        this.vunglePub.init( this.context, this.vungleId, placementIds, new VungleInitListener()
        {
            @Override
            public void onSuccess()
            {
                System.out.println( "vungle 初始化完成" );

                // Every later playAd passes getGlobalAdConfig(), so these settings apply to all
                // plays. They set the texts of the dialog shown when a rewarded Vungle video is
                // closed early.
                final AdConfig overrideConfig = vunglePub.getGlobalAdConfig();
                overrideConfig.setIncentivizedCancelDialogTitle( "关闭视频？" );
                overrideConfig.setIncentivizedCancelDialogBodyText( "提前关闭此视频您将无法获得奖励。是否确定继续？" );
                overrideConfig.setIncentivizedCancelDialogCloseButtonText( "关闭视频" );
                overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText( "继续观看" );
            }
            @Override
            public void onFailure(Throwable throwable) { }
        } );

        //Admob广告初始化
        MobileAds.initialize( this.context, this.admobId );

        this.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance( this.context );
        this.mRewardedVideoAd.loadAd( this.admobVideoId, new AdRequest.Builder()
                .addTestDevice( "12CBA2DBCA438FB1205E4A18CD5FCD7A" ).build() );

        this.mInterstitialAd = new InterstitialAd( this.context );
        this.mInterstitialAd.setAdUnitId( this.admobInsertId );
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd( adRequest );
        // Reloads after each close so that the next playGoogleInsertAd has a fresh ad.
        // playGoogleInsertAd does nothing when no ad is loaded.
        this.mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                mInterstitialAd.loadAd( new AdRequest.Builder().build() );
            }
        });

        //banner广告
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" ).build();
        AdView adView = new AdView( this.context );
        adView.setAdSize( AdSize.SMART_BANNER );
        adView.setAdUnitId( this.admobBannerId );
        adView.loadAd( bannerRequest );
        adLayout.addView( adView );

        //设置视频的监听
        this.mRewardedVideoAd.setRewardedVideoAdListener( this );
        // clearAndSetEventListeners replaces any earlier Vungle listeners, so this singleton is
        // the only receiver of onAdEnd.
        this.vunglePub.clearAndSetEventListeners( this );

    }

    public void loadRewardedVideoAd()
    {
        this.mRewardedVideoAd.loadAd( this.admobVideoId, new AdRequest.Builder()
                .addTestDevice( "12CBA2DBCA438FB1205E4A18CD5FCD7A" ).build() );
    }

    /**
     * showVideoType picks the network. "google" shows AdMob, or starts a new load and shows a
     * toast. "vungle" plays only Vungle. "all" tries AdMob first and falls back to Vungle when
     * nothing is loaded. Any other value stores the callback but shows nothing, and a null value
     * throws on the equals call.
     */
    public void playGoogleVideoAd( final String callback , final String showVideoType)
    {
        System.out.println( "开始播放视频广告----" + showVideoType );

        this.app.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Stored before showing, so that onRewarded or onAdEnd evaluate this request's
                // callback.
                setVideoCallback( callback );

                RewardedVideoAd videoAd = AdsManager.getInstance().getRewardedVideoAd();


                if( showVideoType.equals( "google") )
                {
                    if( videoAd.isLoaded() )
                    {
                        videoAd.show();
                    }
                    else
                    {
                        // The load lets a later tap by the user succeed. The current request gets
                        // no callback.
                        videoAd.loadAd( admobVideoId, new AdRequest.Builder()
                                .addTestDevice( "12CBA2DBCA438FB1205E4A18CD5FCD7A" ).build() );

                        Toast.makeText( app, "视频好像还没有准备好哦，等一下再试试吧~", Toast.LENGTH_LONG ).show();

                    }
                }
                else if( showVideoType.equals( "vungle") )
                {
                    playVungleAd();
                }
                else if( showVideoType.equals( "all") )
                {
                    if( videoAd.isLoaded() )
                    {
                        videoAd.show();
                    }
                    else
                    {
                        // Unlike the google branch, this starts no new AdMob load. The reload
                        // happens only in onRewardedVideoAdClosed.
                        playVungleAd();
                    }

                }

            }
        } );
    }

    /**
     * Called only from playGoogleVideoAd's runnable, so it runs on the UI thread. It uses the one
     * placement registered in initAdsConfig.
     */
    private void playVungleAd()
    {
        VunglePub pub = AdsManager.getInstance().getVunglePub();
        if ( pub.isAdPlayable( vunglePlaceId ) )
        {
            pub.playAd( vunglePlaceId, pub.getGlobalAdConfig() );
        }
        else
        {
            Toast.makeText( app, "视频好像还没有准备好哦，等一下再试试吧~", Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Behaves like the google branch of the two-argument form: AdMob only, with a reload and a
     * toast when nothing is ready.
     */
    public void playGoogleVideoAd( final String callback )
    {

        this.app.runOnUiThread( new Runnable()
        {
            public void run()
            {
                setVideoCallback( callback );

                RewardedVideoAd videoAd = AdsManager.getInstance().getRewardedVideoAd();
                if( videoAd.isLoaded() )
                {
                    videoAd.show();
                }
                else
                {
                    videoAd.loadAd( admobVideoId, new AdRequest.Builder()
                            .addTestDevice( "12CBA2DBCA438FB1205E4A18CD5FCD7A" ).build() );

                    Toast.makeText( app, "视频好像还没有准备好哦，等一下再试试吧~", Toast.LENGTH_LONG ).show();

                }

            }
        } );
    }

    public void playGoogleInsertAd()
    {
        this.app.runOnUiThread( new Runnable()
        {
            public void run()
            {
                InterstitialAd insertAd = AdsManager.getInstance().getInterstitialAd();
                if( insertAd.isLoaded() )
                {
                    insertAd.show();
                }
            }
        } );
    }

    @Override
    public void onRewardedVideoAdLoaded()
    {

    }

    @Override
    public void onRewardedVideoAdOpened()
    {
    }

    @Override
    public void onRewardedVideoStarted()
    {
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        // Preloads the next rewarded video so the following request can show it at once.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded( RewardItem reward )
    {
        // Evaluates the stored string as is, with no result argument appended, unlike the
        // onRewarded of AdVideoActivity.
        Utils.evalJsScript( callBack);

    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad( int errorCode )
    {
    }

    @Override
    public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked)
    {
        // Pays out only for a view the SDK reports as successful and ignores
        // wasCallToActionClicked. The evaluation is posted to the UI thread.
        if(wasSuccessfulView)
        {
            app.runOnUiThread( new Runnable()
            {
                public void run()
                {
                    Utils.evalJsScript( callBack );
                }
            } );
        }


    }

    @Override
    public void onAdStart(@NonNull String placementId) {

    }

    @Override
    public void onUnableToPlayAd(@NonNull String placementId, String reason) {

    }

    @Override
    public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {

    }




}
