/*
 * Queues ad event records in shared preferences as one JSON array string and uploads the queue in
 * a background thread. saveLog appends a record and, on its first call, starts a home-key watcher
 * that triggers an upload. sendLogToSer sends the queued array with package, device and SDK
 * version data, and on a status 1 reply drops the sent records while keeping any saved meanwhile.
 * The isSendLog flag lets only one upload run at a time, and saveLog and the cleanup share the
 * instance lock so an append is not lost.
 */
package com.games.gp.sdks.ad.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogBiz {
	/**
	 * Built from the first context passed in; later contexts are ignored.
	 */
	public static LogBiz instance = null;
	private SharedPreferences spf = null;
	private Context mContext = null;
	private HomeWatcher mHomeWatcher = null;
	/**
	 * Set when an upload starts and cleared when it ends, including on failure or an empty queue.
	 */
	private boolean isSendLog = false;

	private LogBiz(Context context) {
		spf = context.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		mContext = context;
	}

	public static LogBiz getInstance(Context context) {
		if (instance == null) {
			instance = new LogBiz(context);
		}
		return instance;
	}

	public synchronized void saveLog(BaseLog log) {
		try {
			// An empty string means no queued records; otherwise the stored text is parsed as a
			// JSON array.
			String spfLog = spf.getString("log_key", "");
			JSONArray array = null;
			if ("".equals(spfLog)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(spfLog);
			}
			array.put(log.toJson());

			SharedPreferences.Editor edit = spf.edit();
			edit.putString("log_key", array.toString());
			edit.commit();

			// The watcher is created once, after the first saved record, and each home press then
			// attempts an upload.
			if (mHomeWatcher == null) {
				mHomeWatcher = new HomeWatcher(mContext);
				mHomeWatcher
						.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
							@Override
							public void onHomePressed() {
								sendLogToSer();
							}

							@Override
							public void onHomeLongPressed() {
							}
						});
				mHomeWatcher.startWatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendLogToSer() {
		// A call made while an upload is running returns at once without sending.
		if (isSendLog) {
			return;
		}
		isSendLog = true;

		String spfLog = spf.getString("log_key", "");
		// An empty queue clears the flag straight away, so no thread is started.
		if ("".equals(spfLog)) {
			isSendLog = false;
			return;
		}

		new Thread() {
			public void run() {
				try {
					// The array parsed here is the snapshot being sent; its length later decides
					// how many stored records to drop.
					JSONArray array = new JSONArray(spfLog);

					JSONObject json = new JSONObject();
					json.put("data", array.toString());

					String c_gId = LogBiz.getCGid(mContext);
					if (c_gId != null && !c_gId.equals("")) {
						// cgId text like "a_b" sends "a" as channelId and "b" as gameId; without
						// an underscore neither field is sent.
						if (c_gId.contains("_")) {
							String cId = c_gId.split("_")[0];
							String gId = c_gId.split("_")[1];
							json.put("gameId", gId);
							json.put("channelId", cId);
						}
					}
					json.put("packageName", mContext.getPackageName());
					TelephonyManager telephonyManager = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					String IMSI = telephonyManager.getSimOperator();
					if ((IMSI == null) || ("".equals(IMSI)))
						IMSI = "";
					String androidId = Settings.Secure.getString(
							mContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					json.put("androidVersion", Build.VERSION.RELEASE);
					json.put("androidId", androidId);
					json.put("imsi", IMSI);
					json.put("adversion", AdSDKApi.ad_version);

					Logger.e(json.toString());

					String ret = HttpClientUtil.sendPost("https://api.example/Log/adSwitchStat", json.toString());
					JSONObject retJson = new JSONObject(ret);
					// The sent records are removed only when the server answers with status 1; records
					// saved during the upload stay. On failure all records stay for the next attempt.
					if (retJson.has("status") && retJson.getInt("status") == 1) {// 发送成功，清除已发送的日志
						synchronized (LogBiz.this) {
							JSONArray stored = new JSONArray(spf.getString("log_key", ""));
							JSONArray rest = new JSONArray();
							// For example, if 3 records were sent and 5 are stored now, indices 3
							// and 4 are kept; an empty rest is stored as "" so the queue reads as
							// empty.
							for (int i = array.length(); i < stored.length(); i++) {
								rest.put(stored.get(i));
							}
							SharedPreferences.Editor edit = spf.edit();
							edit.putString("log_key", rest.length() > 0 ? rest.toString() : "");
							edit.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				isSendLog = false;
			}
		}.start();
	}

	/**
	 * 获取应用配置的cgId
	 */
	public static String getCGid(Context context) {
		try {
			ApplicationInfo appi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the cgId meta-data entry from the manifest; any exception, such as missing
			// meta-data, gives an empty string.
			return appi.metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// Test
	public static void test() {
		// Builds a sample record that is neither saved nor sent.
		BaseLog log = new BaseLog();
		log.setSendType(BaseLog.REQ_LOG);
		log.setAdName(BaseLog.AD_ADMOB);
		log.setAdType(BaseLog.AD_BANNER);
		log.setPosition("7");
	}
}
