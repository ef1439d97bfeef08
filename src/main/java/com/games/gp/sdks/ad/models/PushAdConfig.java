package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ShowData.PushType;

/**
 * One show request: where it was asked for, what type, and who gets the result.
 */
public class PushAdConfig {

	public AdResultCallback callback;
	public int position;
	public boolean isConvertFromVideo = false; // 视频转正插
	/**
	 * ChannelType.Null means no channel was asked for.
	 */
	public ChannelType signChannel = ChannelType.Null; // 指定渠道
	public PushType type = PushType.Null;
}
