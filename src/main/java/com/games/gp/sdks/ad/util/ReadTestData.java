package com.games.gp.sdks.ad.util;

import com.games.gp.sdks.ad.AdSDKApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取测试用的广告配置
 */
public class ReadTestData {

	/**
	 * The text of the asset test_ad_config.json, or "" when it can't be read.
	 */
	public static String readTestData() {
		InputStream is = null;
		try {
			is = AdSDKApi.GetContext().getAssets().open("test_ad_config.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
}
