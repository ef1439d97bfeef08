package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What the server allows at one position: the ad type, the show rate, the daily limit and the
 * channel to use.
 */
public class ReverseItem {

	public int position;
	public int maxPlayTime = 0; // 每天最多播放次数，0为不限制
	public PushType mPushType = PushType.Null;
	/**
	 * Per mille: 1000 is every time, 250 is one in four.
	 */
	public int mPushRate = 1000; // 千分比
	public ChannelType signChannel = ChannelType.Null; // 指定渠道

	/**
	 * One coverParam entry gives one item per '|'-separated position, e.g. "3|4" gives two items
	 * with the same settings.
	 */
	public static List<ReverseItem> Parse(JSONObject json) {
		List<ReverseItem> result = new ArrayList<ReverseItem>();
		try {
			String positions = JsonUtils.GetString(json, "position", "");
			// An entry without positions gives an empty list.
			if ("".equals(positions)) {
				return result;
			}
			PushType type = PushType.Parse(JsonUtils.GetInt(json, "ad_type", 0));
			int rate = JsonUtils.GetInt(json, "push_rate", 1000);
			int maxTime = JsonUtils.GetInt(json, "max_play_time", 0);
			String channelName = JsonUtils.GetString(json, "sign_channel", "");
			ChannelType channel = "".equals(channelName) ? ChannelType.Null : ChannelType.ParesType(channelName);

			// split takes a regex, so '|' must be escaped. Unescaped, it would split between every
			// character.
			String[] items = positions.split("\\|");
			for (int i = 0; i < items.length; i++) {
				// Empty parts, as in "3||4" or a trailing '|', are skipped.
				if ("".equals(items[i].trim())) {
					continue;
				}
				ReverseItem item = new ReverseItem();
				// A part that is not a number throws. It is caught below, so items parsed before
				// it are kept and the rest are dropped.
				item.position = Integer.parseInt(items[i].trim());
				item.mPushType = type;
				item.mPushRate = rate;
				item.maxPlayTime = maxTime;
				item.signChannel = channel;
				result.add(item);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
