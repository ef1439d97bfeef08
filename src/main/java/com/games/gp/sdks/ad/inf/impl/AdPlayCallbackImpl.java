/*
 * Receives play events for any channel and ad type and forwards them to the ad controller and the
 * loading indicator. Every callback hides the loading indicator for its channel and type.
 * Completion also records a play for that channel and position and reports success, and error logs
 * the reason and reports failure for the position.
 */
package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.models.ShowData;

public class AdPlayCallbackImpl implements AdPlayCallback {



	@Override
	public void onStart(ChannelType _channel, ShowData.PushType _type) {
		AdSDKApi.HideLoading(_channel,_type);
	}

	@Override
	public void onCompletion(ChannelType _channel, ShowData.PushType _adType, int position) {
		// The channel play count is recorded before the controller is told the play succeeded.
		AdController.getInstance().addChannelTimes(_channel,_adType,position);
		AdController.getInstance().OnPlaySuccess(_adType,position);
		AdSDKApi.HideLoading(_channel,_adType);
	}


	@Override
	public void onClose(ChannelType _channel, ShowData.PushType _type) {
		AdSDKApi.HideLoading(_channel,_type);
	}


	@Override
	public void onError(ChannelType _channel, ShowData.PushType _type,String reason, int position) {
		Logger.d(_channel+" , "+reason);
		AdController.getInstance().OnPlayFailed(_type,position);
		AdSDKApi.HideLoading(_channel,_type);
	}
}
