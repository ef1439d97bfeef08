// Stand-in for the Google Mobile Ads SDK's entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

	/**
	 * Nothing to set up here; the ad objects serve without it.
	 */
	public static void initialize(Context context, String appId) {
	}

	/**
	 * A new object each call, unlike the real shared instance.
	 */
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
