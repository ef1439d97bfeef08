package com.games.gp.sdks;

import android.os.Looper;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.DefaultChannel;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.net.SprinkleNet;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.log.LogBiz;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;
import com.unity3d.ads.UnityAds;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: Robolectric keeps static state between tests of one JVM, so each test starts
 * from fresh SDK singletons; the stand-in server answers on 127.0.0.1.
 */
public class TestSupport {

	/**
	 * Kept for the whole JVM and never stopped here, so every test that calls startServer shares
	 * one server and one port.
	 */
	public static AdServer server;

	/** Starts the stand-in server (once) and points the SDK's requests at it. */
	public static AdServer startServer() throws Exception {
		if (server == null) {
			server = new AdServer(new File("stubs/adserver-data"));
			server.start();
		}
		// Set on every call, since nothing in reset clears the property.
		System.setProperty("gp.server", server.getUrl());
		// Emptied so that a test sees only the bodies posted since its own start.
		server.getPosts().clear();
		return server;
	}

	/** Forgets every static the SDK and the stand-ins keep, as a fresh process would. */
	public static void reset() throws Exception {
		set(AdSDKApi.class, "isInitialized", false);
		set(AdSDKApi.class, "mContext", null);
		set(AdSDKApi.class, "mHandler", null);
		set(AdSDKApi.class, "mDialog", null);
		set(AdSDKApi.class, "mCurLoadingChannel", null);
		set(AdSDKApi.class, "mCurLoadPushType", com.games.gp.sdks.ad.models.ShowData.PushType.Video);
		AdSDKApi.test = false;
		set(AdController.class, "instance", null);
		((Map<?, ?>) get(ChannelManager.class, "maps")).clear();
		set(AdMobManager.class, "_instance", null);
		set(FacebookManager.class, "_instance", null);
		set(SprinkleManager.class, "_instance", null);
		set(UnityManager.class, "Manager", create(UnityManager.class));
		set(UnityManager.class, "appId", "");
		set(UnityManager.class, "placementId", "");
		set(VungleManager.class, "Instance", create(VungleManager.class));
		set(DefaultChannel.class, "Instance", create(DefaultChannel.class));
		BaseChannel.mCurrentBannerChannel = null;
		BaseChannel.hasViewShown = false;
		set(BaseChannel.class, "layout", null);
		set(BaseChannel.class, "curLoadingForChannel", ChannelType.Null);
		DataCenter.isPlaying = false;
		DataCenter.forceConfigId = -1;
		DataCenter.serverControl.clear();
		((Map<?, ?>) get(DataCenter.class, "propertyMaps")).clear();
		set(DataCenter.class, "adSpf", null);
		LogBiz.instance = null;
		set(LogApi.class, "mContext", null);
		SprinkleBiz.instance = null;
		SprinkleNet.instance = null;
		ImageDownloader.instance = null;
		Adunion4Unity.isVip = false;
		set(UnityAds.class, "listener", null);
		set(UnityAds.class, "ready", false);
		// Unity and Flurry checks read this log, so lines from an earlier test would otherwise
		// count.
		ShadowLog.clear();
	}

	/** Runs the main looper for ms of its clock, in small steps, while the SDK's threads answer. */
	public static void run(int ms) throws InterruptedException {
		// Steps of 20 ms round up, so run(30) advances the clock 40 ms. The looper clock is
		// virtual, and the short real sleep lets background threads answer between steps.
		for (int t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(2);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds of its clock. */
	public static boolean runUntil(Callable<Boolean> condition) throws Exception {
		// 500 steps of 20 ms give 10,000 ms of looper time, and at least 1 s of real sleep.
		for (int i = 0; i < 500; i++) {
			if (condition.call()) {
				return true;
			}
			run(20);
		}
		// One more check, so a condition met during the last step still counts.
		return condition.call();
	}

	/** A result callback that writes each result into the list, as "OnSuccess 0". */
	public static AdResultCallback recorder(final List<String> results) {
		return new AdResultCallback() {
			public void OnSuccess(int type) { results.add("OnSuccess " + type); }
			public void OnVIPSkip(int type) { results.add("OnVIPSkip " + type); }
			public void OnFail(int type) { results.add("OnFail " + type); }
			public void OnNoData(int type) { results.add("OnNoData " + type); }
			public void OnPlaying(int type) { results.add("OnPlaying " + type); }
			public void OnLimit(int type) { results.add("OnLimit " + type); }
			// cdRemain is dropped; only the type is recorded.
			public void OnCD(float cdRemain, int type) { results.add("OnCD " + type); }
		};
	}

	/** The messages sent to Unity so far, as "object.method: arg". */
	public static List<String> unityMessages() {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			result.add(item.msg);
		}
		return result;
	}

	/**
	 * Static fields only: on an instance field, get(null) throws NullPointerException.
	 */
	public static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * A static final field cannot be written this way even after setAccessible; set throws
	 * IllegalAccessException.
	 */
	public static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object create(Class<?> c) throws Exception {
		Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}
}
