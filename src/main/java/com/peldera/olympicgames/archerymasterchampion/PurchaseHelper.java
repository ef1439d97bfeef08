package com.peldera.olympicgames.archerymasterchampion;

import com.android.vending.billing.BillingClient;
import com.unity3d.player.UnityPlayer;

/**
 * Buys the coin packs through the billing client and tells Unity's _Platform object how each
 * purchase ended, with the product id as the argument.
 */
public class PurchaseHelper {

	/**
	 * Indexed by the billing item ids 100001 to 100008 minus 100001.
	 */
	public static String[] coin_ids = {"coin_pack_1", "coin_pack_2", "coin_pack_3", "coin_pack_4",
		"coin_pack_5", "coin_pack_6", "coin_pack_7", "coin_pack_8"};

	private final MainActivity activity;
	private BillingClient billing;

	public PurchaseHelper(MainActivity activity) {
		this.activity = activity;
	}

	public void createBilling() {
		// Any earlier client is disposed first, so repeated calls keep only one.
		dispose();
		billing = new BillingClient();
		billing.startSetup(new BillingClient.SetupListener() {

			@Override
			public void onSetupFinished(boolean connected) {
				// Only logged; callBilling does not wait for setup to finish.
				LogUtils.purchase("billing setup finished: " + connected);
			}
		});
	}

	/**
	 * Without a created billing client the purchase fails at once.
	 */
	public void callBilling(String id) {
		LogUtils.purchase("buy: " + id);
		if (billing == null) {
			// Unity still gets BillingFailed, with the requested id.
			onFailed(id, "billing not created");
			return;
		}
		billing.purchase(id, new BillingClient.PurchaseListener() {

			@Override
			public void onPurchaseFinished(String productId, int result) {
				if (result == BillingClient.RESULT_OK) {
					LogUtils.purchase("purchase success: " + productId);
					// Unity gets the productId that the listener reports.
					UnityPlayer.UnitySendMessage("_Platform", "BillingSuccess", productId);
				} else {
					onFailed(productId, "result " + result);
				}
			}
		});
	}

	public void dispose() {
		if (billing != null) {
			billing.dispose();
			// Cleared so later purchases fail at once and a second dispose does nothing.
			billing = null;
		}
	}

	private void onFailed(String id, String reason) {
		LogUtils.purchase("purchase failed: " + id + " " + reason);
		UnityPlayer.UnitySendMessage("_Platform", "BillingFailed", id);
	}
}
