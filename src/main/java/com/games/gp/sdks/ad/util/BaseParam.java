/*
 * Builds the query string sent to the ad server from the stored channel/game id, the ad SDK
 * version, package and OS details, the SIM operator code and the Android ID. Both overloads return
 * an empty string when the stored id is missing or has no underscore. The longer overload also
 * adds screen orientation and a caller-supplied package list.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.log.LogBiz;

public class BaseParam {

	public static String getBaseParam(Context context, boolean screen, String package_list) {
		String postData = "";

		String c_gId = LogBiz.getCGid(context);
		if (c_gId == null || c_gId.equals("") || !c_gId.contains("_")) {
			return postData;
		}
		// The stored id is split at underscores: "abc_42" gives channel abc and gameId 42, and any
		// further parts are ignored.
		String channel = c_gId.split("_")[0];
		String game_id = c_gId.split("_")[1];

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = tm.getSimOperator();
		// Turns a null operator code into an empty string, so the parameter reads "mnc=" rather
		// than "mnc=null".
		if (_imsi == null || "".equals(_imsi)) {
			_imsi = "";
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		postData += "gameId=" + game_id + "&channel_id=" + channel;
		postData += "&adversion=" + AdSDKApi.ad_version; // 广告版本号
		// true sends screen=0 and false sends screen=1.
		if (screen) {
			postData += "&screen=0"; // 游戏是否是横屏
		} else {
			postData += "&screen=1"; // 游戏是否是竖屏
		}
		postData += "&package_list=" + package_list;
		postData += "&packageName=" + context.getPackageName();
		postData += "&android_version=" + Build.VERSION.RELEASE;
		postData += "&mnc=" + _imsi;
		postData += "&android_id=" + androidId;
		postData += "&device=" + Build.MODEL;

		return postData;
	}

	public static String getBaseParam(Context context) {
		String postData = "";
		String c_gId = LogBiz.getCGid(context);
		if (c_gId == null || c_gId.equals("") || !c_gId.contains("_")) {
			return postData;
		}
		String channel = c_gId.split("_")[0];
		String game_id = c_gId.split("_")[1];

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = tm.getSimOperator();

		if (_imsi == null || "".equals(_imsi)) {
			_imsi = "";
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		postData += "gameId=" + game_id + "&channel_id=" + channel;
		postData += "&adversion=" + AdSDKApi.ad_version; // 广告版本号

		postData += "&packageName=" + context.getPackageName();
		postData += "&android_version=" + Build.VERSION.RELEASE;
		postData += "&device=" + Build.MODEL;

		postData += "&mnc=" + _imsi;
		postData += "&android_id=" + androidId;
		return postData;
	}
}
