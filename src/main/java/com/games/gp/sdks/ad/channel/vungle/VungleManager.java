/*
 * Connects the Vungle publisher SDK as a video-only ad channel through one shared instance.
 * InitVideo reads the Vungle id from config, initializes the SDK, turns on sound in the global ad
 * config and registers a listener. That listener maps SDK events to the base channel: playable
 * means loaded, unavailable means error and load failure, and ad end means completion or skip
 * followed by close. ShowVideo plays only when the SDK says an ad is playable. CanPlay allows
 * video only with a configured id and below the base error limit, so InitVideo must run first.
 */
package com.games.gp.sdks.ad.channel.vungle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle 视频插件
 */
public class VungleManager extends BaseChannel {

    private static VungleManager Instance = new VungleManager();
    private VunglePub vunglePub = null;

    /**
     * Empty until a config value is found; a non-empty id both blocks re-initialization and
     * enables CanPlay.
     */
    private String vungleId = "";

    private VungleManager() {
    }

    public static VungleManager getInstance() {
        return Instance;
    }

    @Override
    public void InitVideo() {
        super.InitVideo();
        // While the config has no id, vungleId stays empty, so each call fetches the SDK instance
        // again, re-reads config and reports a failed init again.
        if ("".equals(vungleId)) {
            vunglePub = VunglePub.getInstance();
            vungleId = DataCenter.GetStringFromConfig("vungleId", "");
            Logger.e("Vungle-vungleId : " + vungleId);
            if (!("".equals(vungleId))) {
                // The init result is only logged; the listener is registered whether or not init
                // returned true.
                boolean result = vunglePub.init(AdSDKApi.GetContext(), vungleId);
                Logger.e("Vungle 初始化 : " + result);
                AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
                // The global config can be null, so sound is only enabled when one exists.
                if (globalAdConfig != null) {
                    globalAdConfig.setSoundEnabled(true);
                }
                vunglePub.setEventListeners(
                        new EventListener() {

                            @Override
                            public void onAdUnavailable(String reason) {
                                Logger.i("Vungle onAdUnavailable => arg0 = " + reason);
                                OnError(ShowData.PushType.Video,reason);
                                OnLoadFailed(ShowData.PushType.Video,"vungle");
                            }

                            @Override
                            public void onAdStart() {
                                hasShowAd(ShowData.PushType.Video,"vungle");
                                Logger.i("Vungle onAdStart");
                                OnStart(ShowData.PushType.Video);
                            }

                            @Override
                            public void onAdPlayableChanged(boolean isAdPlayable) {
                                Logger.i("Vungle onAdPlayableChanged => arg0 = " + isAdPlayable);
                                // Only a change to playable is reported; a change to not playable
                                // raises no callback.
                                if (isAdPlayable)
                                    OnLoaded(ShowData.PushType.Video,"vungle");
                            }

                            @Override
                            public void onAdEnd(boolean wasSuccessfulView,
                                                boolean wasCallToActionClicked) {
                                Logger.i("Vungle onAdEnd => arg0 = " + wasSuccessfulView + " arg1 = " + wasCallToActionClicked);
                                // A successful view reports OnCompletion before OnVideoComplete;
                                // any other end counts as a skip. Either way OnClose follows.
                                if (wasSuccessfulView){
                                    OnCompletion(ShowData.PushType.Video);
                                    OnVideoComplete(ShowData.PushType.Video,"vungle");
                                }else
                                    OnSkip();

                                OnClose(ShowData.PushType.Video);
                            }

                            @Override
                            @Deprecated
                            public void onVideoView(boolean arg0, int arg1, int arg2) {
                                Logger.i("Vungle onVideoView");
                            }
                        });
            } else {
                Logger.d("[InitAd]Vungle 插屏没有配置cha.chg");
                OnInitlized(ShowData.PushType.Video,false);
            }
        }

    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.vungle;
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        // vunglePub is null until InitVideo has run once, which this check covers.
        if (vunglePub != null && vunglePub.isAdPlayable())
            vunglePub.playAd();
        // Runs whether or not an ad played, so an unplayable ad only hides the loading indicator
        // here.
        AdSDKApi.HideLoading(ChannelType.vungle,ShowData.PushType.Video);
    }

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        switch (type) {
            case Video:
                return true;
        }
        return false;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {

        switch (_type) {
            case Video: {
                if (!("".equals(vungleId)) && !IsErrorMax(_type))
                    return true;
            }
        }
        return false;
    }


}
