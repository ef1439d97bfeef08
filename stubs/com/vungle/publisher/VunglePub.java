// Stand-in for the Vungle SDK: init makes an ad playable, and playAd plays it through.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	private static final VunglePub instance = new VunglePub();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener[] listeners = new EventListener[0];
	private boolean playable = false;

	public static VunglePub getInstance() {
		return instance;
	}

	/**
	 * The playable change is posted, so listeners set right after init still hear it.
	 */
	public boolean init(Context context, String appId) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				playable = true;
				for (EventListener listener : listeners) {
					listener.onAdPlayableChanged(true);
				}
			}
		});
		return true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListeners(EventListener... listeners) {
		this.listeners = listeners;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		if (!playable) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (EventListener listener : listeners) {
						listener.onAdUnavailable("no ad is playable");
					}
				}
			});
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					listener.onAdStart();
				}
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					listener.onAdEnd(true, false);
				}
			}
		});
	}
}
