/*
 * Fetches the ad configuration from the ad server with a GET request whose query string comes from
 * BaseParam, returning the response body, or an empty string when the request throws.
 */
package com.games.gp.sdks.ad.net;

import android.content.Context;

import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.util.BaseParam;

public class ADNet {

	private Context mContext = null;
	private String adVersion = "6";

	public ADNet(Context context) {
		mContext = context;
	}

	public String LoadServerAdConfig() {
		String serverUrl = "https://api.adserver.example/api/Advert/ios_ad_config?";
		String basParam = BaseParam.getBaseParam(mContext);

		String request = serverUrl + basParam;
		String response = "";
		try {
			response = HttpClientUtil.getString(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public String SendAdResult(String channelName, int position, String message) {
		return "";
	}
}
