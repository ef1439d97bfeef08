/*
 * Robolectric tests that build MainActivity, make the calls its host makes, and check the results
 * through what the activity leaves behind: log lines under the Unity and Flurry tags, toasts,
 * dialogs, started intents and shared preferences. Work the activity posts to the main looper is
 * only seen after idle(), so most steps are followed by it. setUp clears the SDK's statics before
 * each test. The billing test restores its static paid flag in a finally block, and the video test
 * waits for the SDK's last answers, so nothing spills into a later test.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.BillingClient;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.ad.AdSDKApi;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Statics outlive a test in the same JVM, so without this an earlier test's initialized
		// SDK, channels and logs would carry over.
		TestSupport.reset();
	}

	@Test
	public void startSetsUpTheGame() {
		// The controller is kept so that stop() can later be driven and produce the Flurry
		// end-session line.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
		AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals("Disclaimer", shadowOf(disclaimer).getTitle());
		assertFalse(activity.internalIsAdsFree());
		assertTrue(activity.internalIsFulScreenSmallReady());
		controller.stop();
		// setup() runs create, start and resume, which log the Flurry init and session start; stop
		// logs the session end, in that order.
		assertEquals(Arrays.asList("flurryInit MainActivity", "onStartSession MainActivity", "onEndSession MainActivity"),
				messages("Flurry"));
	}

	@Test
	public void fakeLoadingCountsDownAndHides() throws Exception {
		long begin = System.currentTimeMillis();
		MainActivity activity = start();
		long left = activity.internalGetTimeLeft();
		// The 5400 ms countdown starts inside start(), so by now it can have lost at most the time
		// spent since begin.
		assertTrue(left <= 5400 && left >= 5400 - (System.currentTimeMillis() - begin));
		Thread.sleep(10);
		// Only real time passed here, with no looper idling, and the remaining time still fell.
		assertTrue(activity.internalGetTimeLeft() < left);
		activity.internalHideFakeLoading();
		// The hide goes through the main looper, so the view is only GONE after idling it.
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void deviceFacts() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 300 << 20 bytes is 300 MiB, which GetMemoryInfo is expected to report as 300.
		info.availMem = 300L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		MainActivity activity = start();

		assertEquals(android.os.Build.MODEL, activity.getModel());
		assertEquals(35, activity.GetSDKLevel());
		assertEquals(300, activity.GetMemoryInfo());
		assertTrue(activity.isNetworkAccess());
		// Once there is no active network info, isNetworkAccess turns false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.isNetworkAccess());
	}

	@Test
	public void toastsShowTheirText() {
		// Toast ids start at 101: texts[i] is the text for id 101 + i, so the ids run from 101 to
		// 113.
		String[] texts = {"opponent left room, you win!", "opponent left room.", "rematch request send success.",
				"match failed, please try again.", "change name success.", "name change failed.", "message send success.",
				"message send failed.", "login success.", "connecting failed. try again later",
				"Sorry, I'am busy now, can't play any more.", "connection lost", "no internet access, please check it."};
		MainActivity activity = start();
		for (int i = 0; i < texts.length; i++) {
			activity.ShowToast(101 + i);
			idle();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void chatSendsFilteredMessages() {
		MainActivity activity = start();
		Dialog dialog = openDialog(activity, 501);
		assertTrue(dialog instanceof DialogSendMessage);
		ListView list = (ListView) dialog.findViewById(R.id.message_listview);
		// Picking the preset at position 3 and pressing yes sends it as the first Unity message
		// and closes the dialog.
		list.performItemClick(null, 3, 3);
		dialog.findViewById(R.id.dialog_send_msg_button_yes).performClick();
		assertFalse(dialog.isShowing());

		// Typed text is trimmed, filtered and cut to 36 characters; a blank text and the no button
		// send nothing, so only two messages reach Unity.
		sendTyped(activity, " Shit, what a shot, the best one of the whole game ", R.id.dialog_send_msg_button_yes);
		sendTyped(activity, "   ", R.id.dialog_send_msg_button_yes);
		sendTyped(activity, "Good game", R.id.dialog_send_msg_button_no);
		assertEquals(Arrays.asList("_Platform.TextMessage: You're awesome!",
				"_Platform.TextMessage: ****, what a shot, the best one of t"), TestSupport.unityMessages());
	}

	@Test
	public void changeNameSendsTheName() {
		MainActivity activity = start();
		Dialog dialog = openDialog(activity, 502);
		((EditText) dialog.findViewById(R.id.dialog_edit_name_text)).setText(" Robin of the Long Bow ");
		dialog.findViewById(R.id.dialog_edit_name_button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("_Platform.TextUserName: Robin of the Lon"), TestSupport.unityMessages());
	}

	@Test
	public void ratingOpensTheMarketPage() {
		MainActivity activity = start();
		activity.internalRating();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.peldera.olympicgames.archerymasterchampion", intent.getDataString());

		// From here Robolectric throws when no activity resolves a started intent, and the
		// activity answers with the Market Not Work toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void platformExtras() {
		MainActivity activity = start();
		activity.internalShowFeatureView();
		idle();
		ArrayList<View> featured = new ArrayList<View>();
		// The feature view is found by its visible text; after hiding, its parent is null because
		// it has been removed from the window.
		activity.getWindow().getDecorView().findViewsWithText(featured, "Featured", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, featured.size());
		activity.internalHideFeatureView();
		idle();
		assertNull(featured.get(0).getParent());

		activity.internalMoreGames();
		idle();
		assertEquals("market://search?q=pub:DoodleMobile", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.internalShowFullScreenSmall();
		idle();
		assertTrue(activity.internalIsFullScreenSmallShowing());
		// While the small full screen shows, the back key is consumed (true) and closes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// One from the back key, one from the closed full screen.
		assertEquals(2, TestSupport.unityMessages().size());

		activity.internalShowFullScreenExitSmall();
		idle();
		assertTrue(activity.internalIsFullScreenSmallShowing());
		activity.internalHideFullScreenSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// Three messages in all: the two from the back-key close, plus one from hiding the exit
		// full screen.
		assertEquals(Arrays.asList("PanelExitGame.Hide: ", "PanelExitGame.Hide: ", "PanelExitGame.Hide: "),
				TestSupport.unityMessages());
	}

	@Test
	public void serverTimeIsShiftedToLocal() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			long before = System.currentTimeMillis() / 1000;
			MainActivity activity = start();
			idle();
			long after = System.currentTimeMillis() / 1000;
			long time = activity.internalGetServerTime();
			// The expected value is the wall-clock seconds shifted by +28800 s (GMT+8), bounded by
			// readings taken on either side of start().
			assertTrue(time >= before + 28800 && time <= after + 28800);
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void adsFreeIsKeptAcrossStarts() {
		start().setAdsFree(true);
		// The second activity reads the flag back from the adsFree preferences file, where the
		// first one stored it.
		assertTrue(start().internalIsAdsFree());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("adsFree", 0).getBoolean("adsFree", false));
	}

	@Test
	public void billingResultReachesUnity() {
		MainActivity activity = start();
		activity.internalCreateBilling();
		idle();
		// Per the expected messages, this dialog's purchase of coin_pack_3 fails, since
		// BillingClient answers not paid by default.
		activity.ShowOriginalDialog(100003);
		idle();
		// The paid flag is static in BillingClient, so finally clears it even if the purchase
		// throws, which keeps purchases in later tests unpaid.
		BillingClient.setTestPurchasesPaid(true);
		try {
			activity.internalBilling("coin_pack_8");
			idle();
		} finally {
			BillingClient.setTestPurchasesPaid(false);
		}
		activity.internalEndBilling();
		idle();
		// This purchase is made after internalEndBilling and is expected to fail as well.
		activity.internalBilling("coin_pack_1");
		idle();
		assertEquals(Arrays.asList("_Platform.BillingFailed: coin_pack_3", "_Platform.BillingSuccess: coin_pack_8",
				"_Platform.BillingFailed: coin_pack_1"), TestSupport.unityMessages());
	}

	@Test
	public void unityRewardVideoPlays() throws Exception {
		// Points the SDK at the local server and clears its recorded posts before the activity
		// starts.
		TestSupport.startServer();
		final MainActivity activity = start();
		assertFalse(activity.IsUnityAdsReady());
		AdSDKApi.initAd(activity);
		// Waits for the last channel too, so that none answers into a later test.
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String log = storedLog(activity);
				// storedLog holds the SDK's JSON event log, so the check matches escaped JSON
				// fragments.
				return UnityAds.isReady() && log.contains("\"sprinkle\",\"ad_type\":\"full\"")
						&& log.contains("\"sprinkle\",\"ad_type\":\"banner\"");
			}
		}));
		assertTrue(activity.IsUnityAdsReady());
		activity.ShowRewardVideoUnityAds();
		idle();
		// The SDK's listener logs the shown (4) and the finished (6) video.
		String log = storedLog(activity);
		// The whole log is passed as the assertion message, so a failure shows what was stored.
		assertTrue(log, log.contains("{\"send_type\":4,\"ad_company\":\"unity\""));
		assertTrue(log, log.contains("{\"send_type\":6,\"ad_company\":\"unity\""));
	}

	@Test
	public void flurryEventsAreLogged() {
		start().flurryLogEvent(7);
		assertTrue(messages("Flurry").contains("logEvent 7"));
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		// Runs every task already due on the paused main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog openDialog(MainActivity activity, int id) {
		activity.ShowOriginalDialog(id);
		idle();
		// ShowOriginalDialog shows the dialog through the looper, so after idling, the latest
		// dialog is the one just opened.
		return ShadowDialog.getLatestDialog();
	}

	private static void sendTyped(MainActivity activity, String text, int button) {
		// Each send opens a fresh send-message dialog (id 501) and types into its free-text field.
		Dialog dialog = openDialog(activity, 501);
		((EditText) dialog.findViewById(R.id.dialog_send_message_text)).setText(text);
		dialog.findViewById(button).performClick();
	}

	// Like TestSupport.runUntil, but gives the SDK's threads more real time on slow machines.
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of 20 ms of looper time (10 s of its clock), each with about 22 ms of
		// real sleep, stopping as soon as the condition holds.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			TestSupport.run(20);
			Thread.sleep(20);
		}
		// Checked once more, so a condition met during the last round still counts.
		return condition.call();
	}

	private static String storedLog(MainActivity activity) {
		// The SDK's stored event log, or an empty string before anything has been stored.
		return activity.getSharedPreferences("log_file", 0).getString("log_key", "");
	}

	private static List<String> messages(String tag) {
		List<String> result = new ArrayList<String>();
		// The Flurry calls are checked through the lines they log under their tag, which ShadowLog
		// captures.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			result.add(item.msg);
		}
		return result;
	}
}
