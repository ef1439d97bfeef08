// Stand-in for the DoodleMobile game center: more games, the feature view, the small full screen
// and the server time.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {

	private static final String TAG = "Platform";

	private static Activity activity;
	private static Resources.FullScreenCloseListener closeListener;
	private static View featureView;
	private static View fullScreenSmall;

	public static void onCreate(Activity _activity, Resources.FullScreenCloseListener _closeListener,
			final Resources.GetServerTimeListener timeListener) {
		activity = _activity;
		closeListener = _closeListener;
		// Views shown over an earlier activity are not in this one.
		featureView = null;
		fullScreenSmall = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				timeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
			}
		});
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * 2 more games; 5 shows the feature view at the Rect in obj, 6 hides it; 9 shows the small full
	 * screen, 17 its exit variant, 16 hides it.
	 */
	public static Handler getHandler(final Activity _activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:DoodleMobile"));
					try {
						_activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "no market to show more games");
					}
					break;
				case 5:
					showFeatureView(_activity, (Rect) msg.obj);
					break;
				case 6:
					removeView(featureView);
					featureView = null;
					break;
				case 9:
				case 17:
					showFullScreenSmall(_activity);
					break;
				case 16:
					hideFullScreenSmall();
					break;
				}
			}
		};
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmall != null;
	}

	public static boolean isFullScreenSmallReady() {
		return activity != null;
	}

	private static void showFeatureView(Activity _activity, Rect rect) {
		removeView(featureView);
		TextView view = new TextView(_activity);
		view.setText("Featured");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(21, 101, 192));
		view.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.TOP | Gravity.LEFT);
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		_activity.addContentView(view, params);
		featureView = view;
	}

	/**
	 * A box over the activity rather than a dialog, so the back key still reaches the activity.
	 */
	private static void showFullScreenSmall(Activity _activity) {
		if (fullScreenSmall != null) {
			return;
		}
		LinearLayout box = new LinearLayout(_activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(Color.rgb(46, 125, 50));
		int pad = (int) (24 * _activity.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(_activity);
		text.setText("More Games");
		text.setTextColor(Color.WHITE);
		text.setTextSize(24);
		box.addView(text);
		Button close = new Button(_activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFullScreenSmall();
			}
		});
		box.addView(close);
		_activity.addContentView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		fullScreenSmall = box;
	}

	private static void hideFullScreenSmall() {
		if (fullScreenSmall == null) {
			return;
		}
		removeView(fullScreenSmall);
		fullScreenSmall = null;
		if (closeListener != null) {
			closeListener.onFullSCreenClosed();
		}
	}

	private static void removeView(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
