/*
 * Shows one full screen sprinkle ad from the static sprinkleAd, with its downloaded image filling
 * a black layout. A tap on the image opens the game's store page and reports a click. The Close
 * button or the back key reports the close and finishes the activity. The listener may be null,
 * but sprinkleAd must be set before onCreate, because its image URL is read at once.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.util.FileUtil;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;

/**
 * Full screen sprinkle ad. SprinkleBiz sets sprinkleAd and listener before starting it.
 */
public class SprinkleAdActivity extends Activity {

	/**
	 * Read in onCreate and again on each tap, so replacing it while the activity is open changes
	 * which package a tap opens.
	 */
	public static SprinkleAd sprinkleAd;
	public static SprinkleListener listener;

	private String imageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same file name ImageDownloader stores the image under; it is sent with each click
		// event.
		imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// getBitmap gives null when the image is missing or cannot be decoded, which leaves an
		// empty view on black.
		image.setImageBitmap(ImageDownloader.getInstance(this).getBitmap(sprinkleAd.getImgUrl()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Utils.openGooglePlay(SprinkleAdActivity.this, "market://details?id=" + sprinkleAd.getPackageName());
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
				if (listener != null) {
					listener.onClick("full", imageName);
				}
			}
		});
		layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Shared by the button and the back key, so both report onClose("full") before finishing.
	 */
	private void close() {
		if (listener != null) {
			listener.onClose("full");
		}
		finish();
	}
}
