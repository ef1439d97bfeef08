/*
 * Watches for the home key and the recent apps key through the close-system-dialogs broadcast.
 * setOnHomePressedListener stores the listener and creates the receiver, then startWatch registers
 * that receiver on the given context, so the listener must be set first.
 */
package com.games.gp.sdks.ad.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.games.gp.sdks.Logger;

/**
 * Home 键监听
 */
public class HomeWatcher {

	/**
	 * Name of the broadcast extra that says why the dialogs were closed.
	 */
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mRecevier = new InnerRecevier();
	}

	/**
	 * Does nothing until a listener is set.
	 */
	public void startWatch() {
		if (mRecevier != null) {
			mContext.registerReceiver(mRecevier, mFilter);
		}
	}

	// A press of the home key closes the system dialogs with reason "homekey"; opening the recent
	// apps list gives "recentapps".
	private class InnerRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips any intent whose action differs from the one in the filter.
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A broadcast without a reason extra is ignored.
			if (reason == null || mListener == null) {
				return;
			}
			Logger.d("HomeWatcher reason: " + reason);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
