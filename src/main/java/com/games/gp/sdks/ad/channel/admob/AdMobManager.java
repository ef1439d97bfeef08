/*
 * Connects the game's ad layer to the Google Mobile Ads SDK for three formats: interstitial,
 * rewarded video and banner. One lazily created instance reads ad unit ids from config through
 * DataCenter. Each Init method builds the SDK object and attaches a listener that turns SDK
 * callbacks into the base channel's OnLoaded, OnStart, OnClose, OnCompletion, OnError and
 * OnLoadFailed reports. Every load request, and the banner view setup, goes through one
 * main-looper Handler by message code. Closing an interstitial or a video queues a fresh load.
 * ShowAd and ShowVideo use objects made by InitAd and InitVideo, so those must run first.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobManager extends BaseChannel {
    /**
     * Message codes read by the Handler from GetHandler; each one maps to exactly one request or
     * setup step.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_LOAD_BANNER = 3;
    private static final int MSG_DO_INIT_BANNER = 4;

    /**
     * Set by getInstance, so the constructor, and with it MobileAds.initialize, runs once while
     * this value is held.
     */
    private static AdMobManager _instance = null;
    /**
     * Shared with the static RequestNewInterstitial, which loads into it; created by InitAd.
     */
    private static InterstitialAd mInterstitialAd;//插屏
    private RewardedVideoAd mVideo;//视频

    /**
     * An empty value means the SDK was never initialized; every Init method checks this first and
     * reports OnInitlized(type, false).
     */
    private String admobId = "";
    /**
     * These ids start empty and are filled by the matching Init method; CanPlay treats an empty id
     * as not playable.
     */
    private String videoId = "";//视频广告Id
    private String interstitialId = "";//插屏
    private String bannerId = "";//Banner

    /**
     * Built on the main thread by DoInitBanner and cleared by OnDestroyBanner; while null,
     * InitBanner builds it again and RequestNewBanner skips the load.
     */
    private AdView bannerView = null;

    /**
     * Private so that only getInstance constructs; with no admobId configured the SDK is left
     * uninitialized.
     */
    private AdMobManager() {
        admobId = DataCenter.GetStringFromConfig("admobId", "");
        if (!"".equals(admobId)) {
            MobileAds.initialize(AdSDKApi.GetContext(), admobId);
        }
    }

    public static AdMobManager getInstance() {
        if (_instance == null) {
            _instance = new AdMobManager();
        }
        return _instance;
    }

    @Override
    public void InitVideo() {
        super.InitVideo();
        if ("".equals(admobId)) {
            Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
            OnInitlized(PushType.Video, false);
        } else if ("".equals(videoId)) {
            videoId = DataCenter.GetStringFromConfig("admobVideo", "");
            if ("".equals(videoId)) {
                Logger.d("[InitAd]AdMob 视频没有配置cha.chg");
                OnInitlized(PushType.Video, false);
            } else {
                Logger.d("AdMob 视频开始初始化 :" + videoId);
                mVideo = MobileAds.getRewardedVideoAdInstance(AdSDKApi.GetContext());
                mVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Logger.d("AdMobVideo onRewardedVideoAdLoaded");
                        OnLoaded(PushType.Video, "admob");
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        Logger.d("AdMobVideo onRewardedVideoAdOpened");
                        OnStart(PushType.Video);
                        hasShowAd(PushType.Video, "admob");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Logger.d("AdMobVideo onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Logger.d("AdMobVideo onRewardedVideoAdClosed");
                        OnClose(PushType.Video);
                        // Queue the next load as soon as the video closes, so a later ShowVideo
                        // can find an ad ready.
                        GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
                    }

                    @Override
                    public void onRewarded(RewardItem item) {
                        // The reward type and amount are only logged; OnCompletion and
                        // OnVideoComplete get no reward data.
                        Logger.d("AdMobVideo onRewarded :" + item.getType() + " , " + item.getAmount());
                        OnCompletion(PushType.Video);
                        OnVideoComplete(PushType.Video, "admob");
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Logger.d("AdMobVideo onRewardedVideoAdLeftApplication");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Logger.d("AdMobVideo onRewardedVideoAdFailedToLoad : " + errorCode);
                        // No-fill is reported apart from other errors, but both paths end in
                        // OnLoadFailed; another code such as 1 reaches OnError as the string "1".
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            OnNoFill(PushType.Video);
                        } else {
                            OnError(PushType.Video, errorCode + "");
                        }
                        OnLoadFailed(PushType.Video, "admob");
                    }
                });

                GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
            }
        }
    }

    @Override
    public void InitAd() {
        super.InitAd();
        if ("".equals(admobId)) {
            Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
            OnInitlized(PushType.AD, false);
        } else if ("".equals(interstitialId)) {
            interstitialId = DataCenter.GetStringFromConfig("admobAd", "");
            Logger.d("AdMob 插屏开始初始化 :" + interstitialId);
            if ("".equals(interstitialId)) {
                Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
                OnInitlized(PushType.AD, false);
            } else {
                mInterstitialAd = new InterstitialAd(AdSDKApi.GetContext());
                mInterstitialAd.setAdUnitId(interstitialId);
                // The load is only queued here; when InitAd runs on the main thread, the message
                // is handled after this method returns, by which time the listener below is
                // attached.
                GetHandler().sendEmptyMessage(MSG_LOAD_AD);

                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Logger.d(GetChannel().GetName() + " : onAdClosed");
                        GetHandler().sendEmptyMessage(MSG_LOAD_AD);
                        OnCompletion(PushType.AD);
                        OnClose(PushType.AD);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d(GetChannel().GetName() + " : onAdFailedToLoad : " + errorCode);
                        // Unlike the video listener, no-fill is not told apart here; every failure
                        // code goes to OnError.
                        super.onAdFailedToLoad(errorCode);
                        OnError(PushType.AD, errorCode + "");
                        OnLoadFailed(PushType.AD, "admob");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Logger.d(GetChannel().GetName() + " : onAdLeftApplication");
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.d(GetChannel().GetName() + " : onAdLoaded");
                        super.onAdLoaded();
                        OnLoaded(PushType.AD, "admob");
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.d(GetChannel().GetName() + " : onAdOpened");
                        super.onAdOpened();
                        OnStart(PushType.AD);
                        hasShowAd(PushType.AD, "admob");
                    }

                    @Override
                    public void onAdClicked() {
                        onClicked(PushType.AD,"admob");
                    }
                });
            }
        }
    }

    @Override
    public void InitBanner() {
        super.InitBanner();
        if ("".equals(admobId)) {
            Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
            OnInitlized(PushType.Banner, false);
        } else if (bannerView == null) {
            bannerId = DataCenter.GetStringFromConfig("admobBanner", "");
            Logger.d("AdMob B开始初始化 :" + bannerId);
            if ("".equals(bannerId)) {
                Logger.d("[InitAd]AdMob 横幅没有配置cha.chg");
                OnInitlized(PushType.Banner, false);
            } else {
                bannerId = DataCenter.GetStringFromConfig("admobBanner", "");
                Logger.d("AdMob 横幅开始初始化 :" + bannerId);
                if (!"".equals(bannerId)) {
                    // View creation and attachment happen in DoInitBanner on the main looper; this
                    // method touches no view itself.
                    GetHandler().sendEmptyMessage(MSG_DO_INIT_BANNER);
                }
            }
        }
    }

    /**
     * Builds the banner view, attaches its listener, sizes and positions it, and adds it to the
     * container; it loads nothing, since loading waits for MSG_LOAD_BANNER.
     */
    private void DoInitBanner() {
        bannerView = new AdView(AdSDKApi.GetContext());
        bannerView.setAdUnitId(bannerId);
        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Logger.d(GetChannel().GetName() + " Banner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d(GetChannel().GetName() + " Banner onAdFailedToLoad : " + errorCode);
                OnError(PushType.Banner, errorCode + "");
                OnLoadFailed(PushType.Banner, "admob");
            }

            @Override
            public void onAdLeftApplication() {
                Logger.d(GetChannel().GetName() + " Banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                // Opening a banner is reported as both a show and a click.
                Logger.d(GetChannel().GetName() + " Banner onAdOpened");
                hasShowAd(PushType.Banner, "admob");
                onClicked(PushType.Banner, "admob");
            }

            @Override
            public void onAdLoaded() {
                Logger.d(GetChannel().GetName() + " Banner onAdLoaded");
                // A banner load is reported as loaded and as completed at once.
                OnLoaded(PushType.Banner, "admob");
                OnCompletion(PushType.Banner);
            }
        });
        Activity act = AdSDKApi.GetContext();
        float density = act.getResources().getDisplayMetrics().density;
        // The 320x50 dp standard banner is converted to pixels and truncated: density 2.0 gives
        // 640x100, density 1.5 gives 480x75.
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        // Defaults to "9" when unset; Integer.parseInt throws NumberFormatException on a
        // non-numeric value.
        int pos = Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos", "9"));
        bannerLayoutParams.gravity = getBannerGravity(pos);
        bannerView.setAdSize(AdSize.BANNER);
        GetBannerContainer().addView(bannerView, bannerLayoutParams);
    }

    /**
     * Divides by xdpi/160 rather than by density: with xdpi 240 the factor is 1.5, so 100 px gives
     * 66.67, rounded to 67.
     */
    public int px2dp(int px) {
        DisplayMetrics displayMetrics = AdSDKApi.GetContext().getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / 160.0f));
    }

    /**
     * Needs mInterstitialAd from InitAd; each call builds a new default request.
     */
    private static void RequestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void RequestNewVideo() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id goes with each load rather than being set on the video object.
        mVideo.loadAd(videoId, adRequest);
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        sendLog(BaseLog.REQ_LOG, PushType.Video, "admob");
        if (mVideo.isLoaded()) {
            mVideo.show();
        } else {
            Logger.d("admob视频还没有加载成功");
            AdSDKApi.HideLoading(ChannelType.admob,PushType.Video);
            GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 10);
        }
    }

    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        sendLog(BaseLog.REQ_LOG, PushType.AD, "admob");
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Logger.d("admob插屏还没有加载成功");
            GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 10);
        }
    }

    @Override
    public void ShowBanner(int position) {
        super.ShowBanner(position);
        sendLog(BaseLog.REQ_LOG, PushType.Banner, "admob");
        if(bannerView == null) {
            InitBanner();
        }
        GetHandler().sendEmptyMessageDelayed(MSG_LOAD_BANNER, 10);
    }

    @Override
    public void OnDestroyBanner() {
        super.OnDestroyBanner();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void RequestNewBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (bannerView != null)
            bannerView.loadAd(adRequest);
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.admob;
    }

    @Override
    public boolean HasAdType(PushType type) {
        switch (type) {
            case Banner:
            case AD:
            case Video:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean CanPlay(PushType _type) {
        switch (_type) {
            case AD:
                if ("".equals(interstitialId) || IsErrorMax(_type)) {
                    return false;
                }
                break;
            case Video:
                if ("".equals(videoId) || IsErrorMax(_type)) {
                    return false;
                }
                break;
            case Banner:
                if ("".equals(bannerId) || IsErrorMax(_type)) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private Handler mHandler = null;

    /**
     * Created once on the main looper. The codes are handled in dispatchMessage before super
     * passes the message on, and unknown codes pass through untouched.
     */
    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_AD:
                            RequestNewInterstitial();
                            break;
                        case MSG_LOAD_VIDEO:
                            RequestNewVideo();
                            break;
                        case MSG_LOAD_BANNER:
                            RequestNewBanner();
                            break;
                        case MSG_DO_INIT_BANNER:
                            DoInitBanner();
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

}
