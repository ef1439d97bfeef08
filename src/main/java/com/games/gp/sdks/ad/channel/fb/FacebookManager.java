/*
 * Runs one Facebook interstitial for the AD type only. InitAd reads the placement id from the
 * config, builds the interstitial and gives it a listener that passes each SDK event to the
 * BaseChannel reporting methods. Every load goes through a main-looper handler, which queues one
 * load at init, one after each dismissal and one after a show request finds no loaded ad. CanPlay
 * needs a placement id and an error limit that has not been reached.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

/**
 * Facebook Audience Network interstitial channel.
 */
public class FacebookManager extends BaseChannel {
    private static final int MSG_LOAD_AD = 1;

    /**
     * Created on the first getInstance call and then kept for all later calls.
     */
    private static FacebookManager _instance = null;
    private InterstitialAd mInterstitialAd;//插屏
    /**
     * Stays empty until InitAd finds a configured id, and CanPlay refuses every play while it is
     * empty.
     */
    private String placementId = "";

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (_instance == null) {
            _instance = new FacebookManager();
        }
        return _instance;
    }

    @Override
    public void InitAd() {
        super.InitAd();
        // The id is read once; after it is found, later calls only restart the init timeout.
        if ("".equals(placementId)) {
            placementId = DataCenter.GetStringFromConfig("facebookId", "");
            Logger.d("Facebook 插屏开始初始化 :" + placementId);
            if ("".equals(placementId)) {
                Logger.d("[InitAd]Facebook 插屏没有配置cha.chg");
                OnInitlized(PushType.AD, false);
            } else {
                // Built only when an id is configured. Without one, mInterstitialAd stays null,
                // and both ShowAd and the handler skip it.
                mInterstitialAd = new InterstitialAd(AdSDKApi.GetContext(), placementId);
                mInterstitialAd.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Reports the play start before the shown event, both for the AD type.
                        Logger.d(GetChannel().GetName() + " : onInterstitialDisplayed");
                        OnStart(PushType.AD);
                        hasShowAd(PushType.AD, "facebook");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Logger.d(GetChannel().GetName() + " : onInterstitialDismissed");
                        // A shown interstitial is spent, so the next one is requested first.
                        GetHandler().sendEmptyMessage(MSG_LOAD_AD);
                        OnCompletion(PushType.AD);
                        OnClose(PushType.AD);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Each SDK error is reported twice: once as an error carrying the numeric
                        // code as text, and once as a failed load.
                        Logger.d(GetChannel().GetName() + " : onError : " + adError.getErrorCode() + " " + adError.getErrorMessage());
                        OnError(PushType.AD, adError.getErrorCode() + "");
                        OnLoadFailed(PushType.AD, "facebook");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Logger.d(GetChannel().GetName() + " : onAdLoaded");
                        // ShowAd checks the SDK's own isAdLoaded flag, not this report.
                        OnLoaded(PushType.AD, "facebook");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        onClicked(PushType.AD, "facebook");
                    }
                });
                // Posted, so the load runs on the main looper with the listener already set.
                GetHandler().sendEmptyMessage(MSG_LOAD_AD);
            }
        }
    }

    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        // Logged before the loaded check, so a request is counted even when no ad is shown.
        sendLog(BaseLog.REQ_LOG, PushType.AD, "facebook");
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        } else {
            Logger.d("facebook插屏还没有加载成功");
            // This show request is dropped; only a new load is queued.
            GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 10);
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.facebook;
    }

    @Override
    public boolean HasAdType(PushType type) {
        // Only PushType.AD counts, so any other type makes both HasAdType and CanPlay false.
        return type == PushType.AD;
    }

    @Override
    public boolean CanPlay(PushType _type) {
        return _type == PushType.AD && !"".equals(placementId) && !IsErrorMax(_type);
    }

    /**
     * Bound to the main looper, so loadAd runs on the main thread whichever thread queued the
     * message. GetHandler creates it on first use.
     */
    private Handler mHandler = null;

    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Without a placement id there is no interstitial to load.
                    if (msg.what == MSG_LOAD_AD && mInterstitialAd != null) {
                        mInterstitialAd.loadAd();
                    }
                }
            };
        }
        return mHandler;
    }
}
