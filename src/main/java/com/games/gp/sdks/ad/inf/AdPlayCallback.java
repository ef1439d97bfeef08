/*
 * Callbacks through which a channel reports the start, completion, close and errors of its plays,
 * each tagged with the channel and the ad type.
 */
package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;

/**
 * Play events that a channel reports back.
 */
public interface AdPlayCallback {

	void onStart(ChannelType _channel, ShowData.PushType _type);

	void onCompletion(ChannelType _channel, ShowData.PushType _adType, int position);

	void onClose(ChannelType _channel, ShowData.PushType _type);

	void onError(ChannelType _channel, ShowData.PushType _type, String reason, int position);
}
