// Stand-in for Google Play in-app billing: a client that connects to no store and answers every
// purchase as not paid, unless a test has called setTestPurchasesPaid(true).
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

public class BillingClient {

	public static final int RESULT_OK = 0;
	public static final int RESULT_NOT_PAID = 1;
	public static final int RESULT_NOT_CONNECTED = 2;

	public interface SetupListener {
		void onSetupFinished(boolean connected);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, int result);
	}

	private static boolean testPurchasesPaid = false;

	/**
	 * Only tests call this; the game itself never gets a paid purchase.
	 */
	public static void setTestPurchasesPaid(boolean paid) {
		testPurchasesPaid = paid;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected = false;

	public void startSetup(final SetupListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				listener.onSetupFinished(true);
			}
		});
	}

	/**
	 * The state is read when the answer runs, so a purchase asked right after startSetup
	 * finds the client connected, and one after dispose does not.
	 */
	public void purchase(final String productId, final PurchaseListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int result;
				if (!connected)
					result = RESULT_NOT_CONNECTED;
				else if (testPurchasesPaid)
					result = RESULT_OK;
				else
					result = RESULT_NOT_PAID;
				listener.onPurchaseFinished(productId, result);
			}
		});
	}

	public void dispose() {
		connected = false;
	}
}
