// Stand-in for the Unity Ads SDK: Unity's default placements get ready after initialize, and a
// show plays the default one, or the one asked for, through to the end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class UnityAds {

	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError {
		NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR
	}

	private static final String DEFAULT_PLACEMENT = "video";
	/**
	 * This stub fixes these two placements and ignores gameId, unlike Unity Ads, where the
	 * placements come from the game's own configuration.
	 */
	private static final List<String> PLACEMENTS = Arrays.asList(DEFAULT_PLACEMENT, "rewardedVideo");

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static IUnityAdsListener listener;
	private static volatile boolean ready = false;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener _listener) {
		listener = _listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				for (String placement : PLACEMENTS) {
					listener.onUnityAdsReady(placement);
				}
			}
		});
	}

	public static boolean isReady() {
		return isReady(DEFAULT_PLACEMENT);
	}

	public static boolean isReady(String placementId) {
		return ready && PLACEMENTS.contains(placementId);
	}

	public static void show(Activity activity) {
		show(activity, DEFAULT_PLACEMENT);
	}

	public static void show(Activity activity, final String placementId) {
		if (listener == null) {
			return;
		}
		if (!isReady(placementId)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no placement is ready");
				}
			});
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUnityAdsStart(placementId);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
		});
	}
}
