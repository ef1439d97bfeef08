/*
 * Central store for ad settings. It holds static flags shared across the SDK, configuration read
 * from asset property files with server-supplied overrides, and int and string values kept in the
 * "ad_info_file" SharedPreferences. Configuration lookups load the asset files lazily on first
 * use. The preference helpers open the store lazily through AdSDKApi's context unless InitSp has
 * supplied one first.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class DataCenter {

	/** 是否有广告正在播放展示（包含弹出和悬浮都检查） */
	public static boolean isPlaying = false;
	private static SharedPreferences adSpf = null;
	/**
	 * Zero or below means no forced file; a positive id is used only if that file was loaded.
	 */
	public static int forceConfigId = -1;
	/**
	 * Key 1 holds cha.chg and key n holds chaN.chg, each as trimmed key/value pairs.
	 */
	private static HashMap<Integer, HashMap<String, String>> propertyMaps = new HashMap<Integer, HashMap<String, String>>();

	/** 服务器控制广告相关的字段 */
	public static HashMap<String, String> serverControl = new HashMap<String, String>();

	/**
	 * Lookup order: a serverControl entry wins outright, even if it is empty. Otherwise the forced
	 * or first file is read; if the value is empty, every loaded file is scanned in map iteration
	 * order for the first non-empty value; failing that, defaultV is used. Any exception also
	 * yields defaultV.
	 */
	public static String GetStringFromConfig(String key, String defaultV) {
		String val = defaultV;
		try {
			loadCha(false);
			if (serverControl != null && serverControl.containsKey(key)) {
				val = serverControl.get(key);
			} else {
				int index = 1;
				if (forceConfigId > 0 && propertyMaps.containsKey(forceConfigId)) {
					index = forceConfigId;
				}
				if (!propertyMaps.containsKey(index)) {
					index = 1;
				}
				HashMap<String, String> map = propertyMaps.get(index);

				val = "";
				if (map != null && map.containsKey(key)) {
					val = map.get(key);
				}
				Logger.d(key + " 从 " + index + " 获取到值为：" + val);
				if ("".equals(val)) {
					Iterator<Integer> _it = propertyMaps.keySet().iterator();
					int _index = -1;
					while (_it.hasNext()) {
						_index = _it.next();
						map = propertyMaps.get(_index);
						if (map != null && map.containsKey(key) && !"".equals(map.get(key))) {
							val = map.get(key);
							break;
						}
					}
					Logger.d(key + " 从 " + _index + " 从新获取到值为：" + val);
				}
				if ("".equals(val)) {
					val = defaultV;
				}
				Logger.d(key + " 最终为 " + val);
			}
		} catch (Exception o) {
			Logger.printStackTrace(o);
			val = defaultV;
		}
		return val;
	}

	public static void loadCha(boolean isReload) {
		// A reload clears the maps first; otherwise non-empty maps mean the files are already
		// loaded, and the method returns at once.
		if (isReload && propertyMaps != null) {
			propertyMaps.clear();
		}
		if (propertyMaps != null && propertyMaps.size() > 0) {
			return;
		}
		try {
			InputStream is = AdSDKApi.GetContext().getAssets().open("cha.chg");
			Properties p = new Properties();
			p.load(is);
			is.close();

			Enumeration<?> ekey = p.propertyNames();
			// An empty cha.chg leaves the maps empty, so the next lookup tries to load again.
			if (ekey == null || !ekey.hasMoreElements()) {
				return;
			}
			HashMap<String, String> property = new HashMap<String, String>();
			while (ekey.hasMoreElements()) {
				try {
					String key = ekey.nextElement().toString();
					String value = p.getProperty(key, "");
					property.put(key.trim(), value.trim());
					Logger.d("cha.chg:" + key + " = " + value);
				} catch (Exception o) {
					Logger.printStackTrace(o);
				}
			}
			propertyMaps.put(1, property);

			int index = 2;
			// Reads cha2.chg, cha3.chg and so on. The loop stops at the first file with no
			// properties, or when opening the next name throws; the outer catch absorbs that and
			// keeps the files already loaded.
			while (true) {
				is = AdSDKApi.GetContext().getAssets().open("cha" + index + ".chg");
				if (is == null) {
					break;
				}
				p = new Properties();
				p.load(is);
				is.close();

				ekey = p.propertyNames();
				if (ekey == null || !ekey.hasMoreElements()) {
					break;
				}
				property = new HashMap<String, String>();
				while (ekey.hasMoreElements()) {
					try {
						String key = ekey.nextElement().toString();
						String value = p.getProperty(key, "");
						property.put(key.trim(), value.trim());
						Logger.d("cha" + index + ".chg:" + key + " = " + value);
					} catch (Exception o) {
						Logger.printStackTrace(o);
					}
				}
				propertyMaps.put(index, property);
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getAdSpf() {
		if (adSpf == null) {
			adSpf = AdSDKApi.GetContext().getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
		}
		return adSpf;
	}

	/**
	 * Lets a caller supply the context before AdSDKApi can return one; a store that is already
	 * open is kept.
	 */
	public static void InitSp(Context context) {
		if (adSpf == null) {
			adSpf = context.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
		}
	}

	public static void SetIntToSp(String KEY, int value) {
		adSpf = getAdSpf();
		if (adSpf == null) {
			return;
		}
		SharedPreferences.Editor edit = adSpf.edit();
		edit.putInt(KEY, value);
		// commit writes synchronously, so the value is stored when the method returns.
		edit.commit();
	}

	public static int GetIntFromSp(String KEY, int defaultValue) {
		adSpf = getAdSpf();
		if (adSpf == null) {
			return defaultValue;
		}
		return adSpf.getInt(KEY, defaultValue);
	}

	public static void SetStringToSp(String KEY, String value) {
		adSpf = getAdSpf();
		if (adSpf == null) {
			return;
		}
		SharedPreferences.Editor edit = adSpf.edit();
		edit.putString(KEY, value);
		edit.commit();
	}

	public static String GetStringFromSp(String KEY, String defaultValue) {
		adSpf = getAdSpf();
		if (adSpf == null) {
			return defaultValue;
		}
		return adSpf.getString(KEY, defaultValue);
	}
}
