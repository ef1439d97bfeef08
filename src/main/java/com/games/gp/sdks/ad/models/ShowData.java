/*
 * Holds one ad placement's display settings parsed from a server JSON object: pop mode, ad type,
 * price, channel list, whether it is expanded, and a list of AdInfo entries. Parse fills the
 * fields in one pass. For each well-formed ad_detail entry it also registers that entry's channel
 * with ChannelManager under the parsed ad type, so parsing changes shared state.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowData {

	private PopType mPopType; // 弹出类型
	private PushType type; // 弹出广告类型
	private int id;
	private ArrayList<String> channls = null; // 广告渠道
	private boolean display = true; // 广告是否展开
	private ArrayList<AdInfo> adInfos;
	private float adPrice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PopType getPopType() {
		return mPopType;
	}

	/**
	 * pop_type 1 selects 概率; any other value, including the default 0 when the key is missing,
	 * selects 顺序.
	 */
	private void setPopType(int _type) {
		if (_type == 1) {
			this.mPopType = PopType.概率;
		} else {
			this.mPopType = PopType.顺序;
		}
	}

	public PushType getType() {
		return type;
	}

	public void setType(int _type) {
		type = PushType.Parse(_type);
	}

	/**
	 * Copies the entries into a new list, so later changes to the caller's list do not reach this
	 * object.
	 */
	public void setChannels(ArrayList<String> _channels) {
		this.channls = new ArrayList<String>();
		this.channls.addAll(_channels);
	}

	public void setDisplay(int _display) {
		this.display = _display > 0;
	}

	public ArrayList<AdInfo> getAdInfos() {
		return adInfos;
	}

	public void setAdInfos(ArrayList<AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	public float getAdPrice() {
		return adPrice;
	}

	public void setAdPrice(float adPrice) {
		this.adPrice = adPrice;
	}

	public void Parse(JSONObject json) {
		try {
			this.setId(JsonUtils.GetInt(json, "id", 0));
			this.setPopType(JsonUtils.GetInt(json, "pop_type", 0));
			// The type must be set before the ad_detail loop, because the loop reads getType() to
			// decide where to register channels.
			this.setType(JsonUtils.GetInt(json, "ad_type", 0));
			this.setAdPrice(JsonUtils.GetFloat(json, "ad_price", 0f));

			// 渠道id
			if (json.has("channel_id")) { // 广告渠道
				// A value such as "a|b" becomes channels a and b; an empty string leaves channls
				// null.
				String channelStr = json.getString("channel_id");
				if (!"".equals(channelStr)) {
					String[] channels = channelStr.split("\\|");
					if (channels != null && channels.length != 0) {
						ArrayList<String> channelList = new ArrayList<String>();
						for (int i = 0; i < channels.length; i++) {
							channelList.add(channels[i]);
						}
						this.setChannels(channelList);
					}
				}
			}
			this.setDisplay(JsonUtils.GetInt(json, "display", 1)); // 广告是否展开，默认为展开

			// 广告内容
			if (json.has("ad_detail")) {
				JSONArray adArray = json.getJSONArray("ad_detail");
				if (adArray != null && adArray.length() > 0) {
					ArrayList<AdInfo> adInfoList = new ArrayList<AdInfo>();
					for (int j = 0; j < adArray.length(); j++) {
						String adDetail = adArray.getString(j);
						// Entries look like "x_3_5", which gives name x, orderOrRate 3 and
						// maxTimes 5; entries without an underscore are skipped.
						if (adDetail.contains("_")) {
							AdInfo adInfo = new AdInfo();
							// The AdInfo is added before the length check, so an entry with fewer
							// than three parts still appears in the list with no fields set.
							adInfoList.add(adInfo);

							String _infos[] = adDetail.split("_");
							if (_infos.length >= 3) {

								adInfo.setName(_infos[0]);
								// A non-numeric part throws here; the catch below then drops the
								// remaining entries and leaves adInfos as it was, while fields
								// already set stay.
								adInfo.setOrderOrRate(Integer.parseInt(_infos[1]));
								adInfo.setMaxTimes(Integer.parseInt(_infos[2]));

								if (getType() == PushType.Video) {
									ChannelManager.AddChannel(PushType.Video, adInfo.GetChannel());
								} else if (getType() == PushType.AD) {
									ChannelManager.AddChannel(PushType.AD, adInfo.GetChannel());
								} else if (getType() == PushType.Banner) {
									ChannelManager.AddChannel(PushType.Banner, adInfo.GetChannel());
								}
							}
						}
					}
					this.setAdInfos(adInfoList);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/** 广告弹出方式 */
	public enum PopType {
		概率, 顺序
	}

	/** 弹出广告类型 */
	public enum PushType {
		Null(-1), AD(0), Video(1), Banner(2);

		public int value = 0;

		PushType(int _value) {
			this.value = _value;
		}

		public static PushType Parse(int type) {
			// Maps server codes 1, 2 and 3 to AD, Video and Banner; any other code, such as the
			// default 0, gives Null, which registers no channel.
			return type == 1 ? AD : type == 2 ? Video : type == 3 ? Banner : Null;
		}
	}
}
