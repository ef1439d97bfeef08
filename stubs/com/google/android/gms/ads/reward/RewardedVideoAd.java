// Stand-in for the Google Mobile Ads SDK's rewarded video: a load gets one video, which a show
// plays to its reward and spends.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final String adUnitId, AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0) {
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				} else {
					loaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoAdOpened();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoStarted();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This stub always pays this fixed reward, unlike the Google SDK, which passes the
				// reward type and amount set for the ad unit.
				listener.onRewarded(new RewardItem("coins", 10));
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoAdClosed();
			}
		});
	}
}
