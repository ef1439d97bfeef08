package com.games.gp.sdks.ad.util;

import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.AdSDKApi;

/**
 * 读取测试用的广告配置
 */
public class ReadTestData {

	/**
	 * The text of the asset test_ad_config.json, or "" when it can't be read.
	 */
	public static String readTestData() {
		try {
			// readText closes the asset stream. A missing asset throws IOException, which is
			// caught below.
			return HttpClientUtil.readText(AdSDKApi.GetContext().getAssets().open("test_ad_config.json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
