/*
 * Connects the Unity Ads SDK as a video-only ad channel through one shared instance. InitVideo
 * reads the app and placement ids from config and registers a listener that turns SDK start,
 * ready, finish and error events into the base channel's callbacks. ShowVideo plays the configured
 * placement when the SDK reports it ready. CanPlay allows video only with a configured app id and
 * below the base error limit, so InitVideo must run first.
 */
package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityManager extends BaseChannel {


	/**
	 * Both ids are static and stay empty until InitVideo finds a config value; a non-empty appId
	 * is what marks setup as done.
	 */
	static String placementId = "";
	static String appId = "";
	private static UnityManager Manager = new UnityManager();

	private UnityManager(){
	}

	public static UnityManager getInstance(){
		return Manager;
	}

	@Override
	public void InitVideo()
	{
		super.InitVideo();

		// Setup runs only once an app id is known; while config has none, every call re-reads
		// config and reports a failed init again.
		if (!("".equals(appId))){
			return;
		}
		placementId = DataCenter.GetStringFromConfig("unityPlacementId","");
		appId = DataCenter.GetStringFromConfig("unityId","");
		// Falls back to the unityIdG key when unityId is missing or empty.
		if("".equals(appId)){
			appId=DataCenter.GetStringFromConfig("unityIdG","");
		}
		Logger.e("Unity Intialize : " + appId);
		if (!("".equals(appId))){

			UnityAds.initialize(AdSDKApi.GetContext(), appId, new IUnityAdsListener() {
				@Override
				public void onUnityAdsStart(String placement) {
					Logger.i("Unity onUnityAdsStart="+placement);
					OnStart(ShowData.PushType.Video);
					hasShowAd(ShowData.PushType.Video,"unity");
				}

				@Override
				public void onUnityAdsReady(String placement) {
					Logger.i("Unity onUnityAdsReady="+placement);
					// Ready events for other placements are ignored, so only the configured
					// placement counts as loaded.
					if (placementId.equals(placement)){
						OnLoaded(ShowData.PushType.Video,"unity");
					}
				}

				@Override
				public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
					Logger.i("Unity onUnityAdsFinish="+state);
					switch (state){
						case ERROR:
							OnError(ShowData.PushType.Video,state.name());
							break;
						case COMPLETED:
							OnVideoComplete(ShowData.PushType.Video,"unity");
							OnCompletion(ShowData.PushType.Video);
							break;
						case SKIPPED:
							OnSkip();
							break;
						default:
							break;
					}

					// Runs after every finish state, including ERROR and SKIPPED, so each finished
					// show also closes.
					OnClose(ShowData.PushType.Video);
				}

				@Override
				public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
					Logger.i("Unity onUnityAdsError="+message);
					OnError(ShowData.PushType.Video,error.name());
					OnLoadFailed(ShowData.PushType.Video,"unity");
				}
			});
		}else{
			Logger.d("[InitAd]Unity 视频没有配置cha.chg");
			OnInitlized(ShowData.PushType.Video,false);
		}
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.unity;
	}

	@Override
	public void ShowVideo(int position) {
		super.ShowVideo(position);
		sendLog(BaseLog.REQ_LOG,ShowData.PushType.Video,"unity");
		// The request log is sent before the ready check, so a show that is not ready still logs a
		// request, then reports error and load failure and hides loading.
		if (UnityAds.isReady(placementId))
			UnityAds.show(AdSDKApi.GetContext(), placementId);
		else{
			OnError(ShowData.PushType.Video,"");
			OnLoadFailed(ShowData.PushType.Video,"unity");
			AdSDKApi.HideLoading(ChannelType.unity,ShowData.PushType.Video);
		}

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
				// Any other type, or a Video that fails this test, falls out of the switch to
				// false.
				if (!("".equals(appId)) && !IsErrorMax(_type))
					return true ;
			}
		}
		return false;
	}
}
