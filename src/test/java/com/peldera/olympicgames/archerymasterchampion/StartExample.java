/*
 * Runs a walk-through rather than a check. The single test starts the local ad server, points the
 * SDK at it, launches MainActivity, initializes the ad SDK, then makes a show, a banner, a toast
 * and a dialog call. It prints every callback, the Unity messages, the started activity, the toast
 * and the dialog instead of asserting anything. It calls no TestSupport.reset and starts its own
 * server, which it stops at the end. Time moves only through run(), which steps the main looper's
 * clock while real sleeps let the SDK's threads answer.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: Android starts MainActivity, then the calls that the game's Unity scripts
 * make. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		AdServer server = new AdServer(new File("stubs/adserver-data"));
		server.start();
		System.setProperty("gp.server", server.getUrl());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdSDKApi.initAd(activity);
		// Polls for ad data for at most 300 steps of 20 ms, which is 6 s of looper clock; if none
		// arrives, the example goes on anyway.
		for (int i = 0; i < 300 && !AdController.getInstance().HasData(PushType.AD); i++) {
			run(20);
		}
		// Two more seconds of looper clock before the first ad is shown.
		run(2000);

		AdSDKApi.Show(1, new AdResultCallback() {
			public void OnSuccess(int type) { System.out.println("Show(1) -> OnSuccess " + type); }
			public void OnVIPSkip(int type) { System.out.println("Show(1) -> OnVIPSkip " + type); }
			public void OnFail(int type) { System.out.println("Show(1) -> OnFail " + type); }
			public void OnNoData(int type) { System.out.println("Show(1) -> OnNoData " + type); }
			public void OnPlaying(int type) { System.out.println("Show(1) -> OnPlaying " + type); }
			public void OnLimit(int type) { System.out.println("Show(1) -> OnLimit " + type); }
			public void OnCD(float cdRemain, int type) { System.out.println("Show(1) -> OnCD " + type); }
		});
		run(500);
		AdSDKApi.ShowBanner(4, "BannerCallback");
		run(500);
		activity.ShowToast(101);
		activity.ShowOriginalDialog(501);
		run(500);

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity message: " + item.msg);
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity gives null when no activity was started.
		System.out.println("Started: " + (started == null ? "nothing" : started.getComponent()));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Dialog: " + dialog.getClass().getSimpleName() + ", showing " + dialog.isShowing()
				+ ", buttons " + ((TextView) dialog.findViewById(R.id.dialog_send_msg_button_yes)).getText()
				+ " / " + ((TextView) dialog.findViewById(R.id.dialog_send_msg_button_no)).getText());
		server.stop();
	}

	// Lets the main looper run what is due within the next ms milliseconds, while the SDK's
	// threads (config, images, log upload) answer.
	private static void run(int ms) throws InterruptedException {
		// ms is rounded up to whole 20 ms steps, so run(30) advances 40 ms; each step also sleeps
		// 5 ms of real time.
		for (int t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}
}
