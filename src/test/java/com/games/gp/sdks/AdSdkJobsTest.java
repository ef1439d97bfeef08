/*
 * End-to-end tests that start the game's MainActivity, initialise the SDK and then use only the
 * public AdSDKApi, LogApi and Utils calls. launch points the SDK either at the shared server from
 * TestSupport.startServer or at a private AdServer. The private server serves a given config
 * together with copies of the sprinkle data and images. launch then waits until the listed
 * channels can play. Results pass through the shared callback into results, and the helpers show
 * and waitPosts poll with TestSupport.runUntil until the asynchronous work settles. Tests then
 * check callbacks, dialogs, started intents, views, AD_Logger lines and the batches posted to the
 * server.
 */
package com.games.gp.sdks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.Delegate;
import com.games.gp.sdks.ad.util.PermissionActivityUtils;
import com.peldera.olympicgames.archerymasterchampion.MainActivity;
import com.peldera.olympicgames.archerymasterchampion.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of the ad SDK, each through the program's own joins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkJobsTest {

	// Order mode everywhere: each channel in turn until its daily max; position 1 never shows,
	// position 2 is signed to facebook and limited to one show a day.
	private static final String CONFIG = ("{'status':1,'ad_control':['a@bannerPos=2','b@bannerPos=7'],'coverParam':["
			+ "{'position':'1','ad_type':1,'push_rate':0},"
			+ "{'position':'2','ad_type':1,'max_play_time':1,'sign_channel':'facebook'},"
			+ "{'position':'5','ad_type':1},{'position':'3','ad_type':2},{'position':'4','ad_type':3}],'data':["
			+ "{'ad_type':1,'ad_detail':['admob_3_1','facebook_2_1','sprinkle_1_100']},"
			+ "{'ad_type':2,'ad_detail':['unity_3_1','vungle_2_1','admob_1_100']},"
			+ "{'ad_type':3,'ad_detail':['sprinkle_1_100']}]}").replace('\'', '"');

	/**
	 * Holds each private server's files; a new folder is made per launch with a config.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set only when launch serves its own config, so tearDown stops it only in that case.
	 */
	private AdServer own;
	private MainActivity activity;
	/**
	 * Shared by every Show in a test; show waits on its total size, not on the size added per
	 * call.
	 */
	private final List<String> results = new ArrayList<String>();
	private final AdResultCallback callback = TestSupport.recorder(results);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		// Logger's openLog is static, and some tests turn it on, so it is switched back off after
		// each test.
		TestSupport.set(Logger.class, "openLog", false);
		if (own != null) {
			own.stop();
		}
	}

	@Test
	public void initLoadsConfigAndStartsEveryChannel() throws Exception {
		// No config given, so the shipped server data is used.
		launch(null);
		AdController c = AdController.getInstance();
		assertEquals(PushType.AD, c.CheckTypeOfPosition(2).mPushType);
		assertEquals(PushType.AD, c.CheckTypeOfPosition(-1).mPushType);
		assertEquals(PushType.Video, c.CheckTypeOfPosition(3).mPushType);
		assertEquals(PushType.Banner, c.CheckTypeOfPosition(4).mPushType);
		// The shipped data's first bannerPos control value is 8.
		assertEquals("8", DataCenter.serverControl.get("bannerPos"));
		assertTrue(AdMobManager.getInstance().CanPlay(PushType.AD) && AdMobManager.getInstance().CanPlay(PushType.Banner)
				&& UnityManager.getInstance().CanPlay(PushType.Video));

		// Clearing the control map and calling LoadData shows a reload fills it again off the test
		// thread; runUntil waits for bannerPos to return.
		DataCenter.serverControl.clear();
		AdSDKApi.LoadData();
		assertTrue(TestSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() { return DataCenter.serverControl.containsKey("bannerPos"); }
		}));
	}

	@Test
	public void testModeReadsTheShippedAsset() throws Exception {
		// Test mode reads the config shipped in the app, so the served '{}' is ignored and
		// position 4 is still a banner.
		AdSDKApi.test = true;
		launch("{}");
		assertEquals(PushType.Banner, AdController.getInstance().CheckTypeOfPosition(4).mPushType);
	}

	@Test
	public void showAppliesServerRulesThenPlays() throws Exception {
		launch(CONFIG);
		// Position 9 has no entry, and position 1 has rate 0: both fail.
		show(9, 1);
		show(1, 2);
		// The first show at 2 plays, and the second hits max_play_time 1.
		show(2, 3);
		show(2, 4);
		show(3, 5);
		assertEquals(Arrays.asList("OnFail 0", "OnFail 0", "OnSuccess 0", "OnLimit 0", "OnSuccess 1"), results);
		// The signed show went to facebook even though admob is first in order mode.
		assertEquals(1, AdController.getInstance().getChannelTimes(ChannelType.facebook, PushType.AD));
		assertEquals(0, AdController.getInstance().getChannelTimes(ChannelType.admob, PushType.AD));
		// At least one loading dialog was shown, and each one is closed by the end.
		boolean loadingShown = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				loadingShown = true;
				assertFalse(d.isShowing());
			}
		}
		assertTrue(loadingShown);
	}

	@Test
	public void vipSkipsInterstitialsButPlaysVideos() throws Exception {
		// is_vip is inserted into the config so the SDK treats the player as VIP from launch.
		launch(CONFIG.replace("\"status\":1,", "\"status\":1,\"is_vip\":1,"));
		// Not waited on: a VIP interstitial gives no result, so the only result expected is the
		// video's.
		AdSDKApi.Show(5, callback);
		show(3, 1);
		assertEquals(Arrays.asList("OnSuccess 1"), results);
		// admob's zero count confirms that no interstitial was played.
		assertEquals(0, AdController.getInstance().getChannelTimes(ChannelType.admob, PushType.AD));
	}

	@Test
	public void bannerShowHideResumeDestroy() throws Exception {
		launch(null);
		// The String overload reports through Unity messages ("Banner.OnSuccess: 2") rather than
		// through an AdResultCallback.
		AdSDKApi.ShowBanner(4, "Banner");
		TestSupport.run(300);
		assertTrue(TestSupport.unityMessages().contains("Banner.OnSuccess: 2"));
		assertTrue(AdSDKApi.HasBannerShow());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerBox().getChildAt(0).getLayoutParams();
		// With the shipped bannerPos of 8 the banner sits bottom-centre; CONFIG's 2 puts it
		// top-centre in sprinkleBannerOpensStore.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

		AdSDKApi.HideBanner();
		TestSupport.run(100);
		assertFalse(AdSDKApi.HasBannerShow());
		// ResumeBanner shows a hidden banner again without a new ShowBanner.
		AdSDKApi.ResumeBanner();
		TestSupport.run(100);
		assertTrue(AdSDKApi.HasBannerShow());
		AdSDKApi.DestroyBanner();
		TestSupport.run(100);
		assertFalse(AdSDKApi.HasBannerShow());
		// Destroy also removes the banner view from the container.
		assertEquals(0, bannerBox().getChildCount());

		// A banner destroyed by the game comes back on the next ShowBanner.
		AdSDKApi.ShowBanner(4, "Banner");
		TestSupport.run(300);
		assertTrue(AdSDKApi.HasBannerShow());
	}

	@Test
	public void interstitialsFromAdmobFacebookThenSprinkle() throws Exception {
		launch(CONFIG);
		// admob and facebook each have a daily max of 1, so the first two shows use one each.
		show(5, 1);
		show(5, 2);
		assertEquals(1, AdController.getInstance().getChannelTimes(ChannelType.admob, PushType.AD));
		assertEquals(1, AdController.getInstance().getChannelTimes(ChannelType.facebook, PushType.AD));

		// The third interstitial falls to sprinkle, which starts SprinkleAdActivity instead of
		// calling back at once.
		AdSDKApi.Show(5, callback);
		TestSupport.run(300);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SprinkleAdActivity.class.getName(), started.getComponent().getClassName());
		SprinkleAdActivity full = Robolectric.buildActivity(SprinkleAdActivity.class, started).setup().get();
		// The page's first child is the ad image, and its second is the control that closes the
		// page.
		ViewGroup page = (ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((ImageView) page.getChildAt(0)).getDrawable() != null);
		// Tapping the image opens the advertised game in the Play Store.
		page.getChildAt(0).performClick();
		assertStore(shadowOf(full).getNextStartedActivity(), "com.example.sprinklegame1");
		// Closing finishes the page and brings the third OnSuccess.
		page.getChildAt(1).performClick();
		TestSupport.run(200);
		assertTrue(full.isFinishing());
		assertEquals(Arrays.asList("OnSuccess 0", "OnSuccess 0", "OnSuccess 0"), results);
	}

	@Test
	public void videosFromUnityVungleThenAdmob() throws Exception {
		launch(CONFIG);
		// Logging is turned on so the Unity start line lands under the AD_Logger tag.
		Logger.openLogging();
		// unity, vungle and admob each allow one video a day, so three shows use each channel once
		// in order.
		show(3, 1);
		show(3, 2);
		show(3, 3);
		assertEquals(Arrays.asList("OnSuccess 1", "OnSuccess 1", "OnSuccess 1"), results);
		// unity plays the configured placement.
		boolean played = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_Logger")) {
			played |= item.msg.equals("Unity onUnityAdsStart=rewardedVideo");
		}
		assertTrue(played);
		AdController c = AdController.getInstance();
		assertEquals(1, c.getChannelTimes(ChannelType.unity, PushType.Video));
		assertEquals(1, c.getChannelTimes(ChannelType.vungle, PushType.Video));
		assertEquals(1, c.getChannelTimes(ChannelType.admob, PushType.Video));
	}

	@Test
	public void sprinkleBannerOpensStore() throws Exception {
		launch(CONFIG);
		// In CONFIG banners come only from sprinkle.
		AdSDKApi.ShowBanner(4, callback);
		TestSupport.run(300);
		assertTrue(AdSDKApi.HasBannerShow());
		ImageView image = (ImageView) bannerBox().getChildAt(0);
		// CONFIG's first bannerPos of 2 places the banner top-centre.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) image.getLayoutParams()).gravity);
		image.performClick();
		assertStore(shadowOf(activity).getNextStartedActivity(), "com.example.sprinklegame1");
	}

	@Test
	public void logsGoInOneBatchOnHomeKeyExitAndInit() throws Exception {
		launch(null);
		show(3, 1);
		// A home-key CLOSE_SYSTEM_DIALOGS broadcast makes the SDK send its stored log records.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitPosts(1);
		// A batch carries gameId and a data field holding a JSON array of records.
		JSONObject batch = new JSONObject(TestSupport.server.getPosts().get(0));
		assertEquals("1", batch.getString("gameId"));
		JSONArray records = new JSONArray(batch.getString("data"));
		String unity = "";
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if ("unity".equals(r.getString("ad_company"))) {
				// unity's send_type values are joined in stored order, so both the set and the
				// order are checked.
				unity += r.getInt("send_type");
			}
		}
		assertEquals("2146", unity);

		// exitLog and initLog each send a further batch of the records made since.
		show(3, 2);
		LogApi.exitLog();
		waitPosts(2);
		show(3, 3);
		LogApi.initLog(activity);
		waitPosts(3);
		assertEquals(3, TestSupport.server.getPosts().size());
	}

	@Test
	public void configLookupAndDailyCounters() throws Exception {
		launch(CONFIG);
		// The server control value '2' wins over the default.
		assertEquals("2", DataCenter.GetStringFromConfig("bannerPos", "9"));
		// unityPlacementId is not in the server controls, so it comes from the config files.
		assertEquals("rewardedVideo", DataCenter.GetStringFromConfig("unityPlacementId", ""));
		assertEquals("none", DataCenter.GetStringFromConfig("missingKey", "none"));

		AdController c = AdController.getInstance();
		// The third argument is the position: one call adds one to unity's Video count and one to
		// position 3's count.
		c.addChannelTimes(ChannelType.unity, PushType.Video, 3);
		assertEquals(1, c.getChannelTimes(ChannelType.unity, PushType.Video));
		assertEquals(1, c.getPositionTimes(3));
	}

	@Test
	public void utilsReadDeviceAppAndAssets() throws Exception {
		TestSupport.startServer();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdSDKApi.initAd(activity);
		// Robolectric's default TelephonyManager reports no SIM operator.
		assertEquals("NOSIM", Utils.getOpName());
		// Once a SIM operator code is set, getOpName returns its mapped name instead.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		assertEquals("CU", Utils.getOpName());

		// getPackage is true only for a package the PackageManager knows.
		assertTrue(Utils.getPackage(activity, activity.getPackageName()));
		assertFalse(Utils.getPackage(activity, "com.example.sprinklegame1"));
		Utils.openGooglePlay(activity, "market://details?id=com.example.sprinklegame2");
		assertStore(shadowOf(activity).getNextStartedActivity(), "com.example.sprinklegame2");

		// These values come from the test app's manifest and build.
		assertEquals("1", Utils.getChannelId(activity));
		assertEquals("1001", Utils.getAppId(activity));
		assertEquals("1.0", Utils.getVersion(activity));
		assertEquals(1, Utils.getVersionCode(activity));
		// Only the requested key's value is checked; for cgId it is "1_1".
		assertEquals("1_1", Utils.getMetaData(activity, activity.getPackageName(),
				new ArrayList<String>(Arrays.asList("cgId", "none"))).get("cgId"));
		List<BasicNameValuePair> pairs = Utils.getPackageInfo(activity, new ArrayList<BasicNameValuePair>());
		// Pairs are added in the order channel, gameId, version.
		assertEquals("[channel=1, gameId=1001, version=1.0]", pairs.toString());

		Utils.Alert(activity, "Saved");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Saved", shadowOf(alert).getMessage().toString());

		// Looks up a string resource by name, falling back to the given default when there is
		// none.
		assertEquals(activity.getString(R.string.app_name), Utils.getString(activity, "app_name", "?"));
		assertEquals("?", Utils.getString(activity, "no_such_name", "?"));
	}

	@Test
	public void requestImsiHandsSubscriberIdToDelegate() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Granted in advance, so requestIMSI needs no permission prompt to read the id.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260000000001");
		final List<String> got = new ArrayList<String>();
		PermissionActivityUtils.requestIMSI(activity, new Delegate() {
			public void callback(String result) { got.add(result); }
		});
		// requestIMSI goes through its own activity; building that activity gives the id to the
		// Delegate and finishes it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PermissionActivityUtils asking = Robolectric.buildActivity(PermissionActivityUtils.class, intent).setup().get();
		assertEquals(Arrays.asList("310260000000001"), got);
		assertTrue(asking.isFinishing());
	}

	@Test
	public void markerFileOrOpenLoggingSwitchesDebugLogOn() throws Exception {
		// The marker path Logger.initLog checks under external storage.
		File marker = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/aaa.txt");
		try {
			TestSupport.set(Logger.class, "openLog", false);
			// Without the marker, "off" is not logged.
			Logger.initLog(RuntimeEnvironment.getApplication());
			Logger.d("off");
			marker.getParentFile().mkdirs();
			assertTrue(marker.createNewFile());
			// Once the marker exists, initLog turns logging on.
			Logger.initLog(RuntimeEnvironment.getApplication());
			Logger.d("marker");
			// Switched off again so "opened" can only come from openLogging.
			TestSupport.set(Logger.class, "openLog", false);
			Logger.openLogging();
			Logger.d("opened");
			List<String> logged = new ArrayList<String>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_Logger")) {
				logged.add(item.msg);
			}
			assertEquals(Arrays.asList("marker", "opened"), logged);
		} finally {
			// Deleted even on failure so later tests start without the marker.
			marker.delete();
			TestSupport.set(Logger.class, "openLog", false);
		}
	}

	// Launches the game and starts the SDK against the shipped server data, or against config
	// served as the ad config, then waits until every channel has loaded.
	private void launch(String config) throws Exception {
		if (config == null) {
			TestSupport.startServer();
		} else {
			File dir = temp.newFolder();
			// The private server must also serve the sprinkle data and images, or sprinkle would
			// never become playable.
			for (String name : new String[] {"gmgADIssue2", "sprinkle_full_1.png", "sprinkle_full_2.png", "sprinkle_banner_1.png"}) {
				Files.copy(new File("stubs/adserver-data", name).toPath(), new File(dir, name).toPath());
			}
			Files.write(new File(dir, "ios_ad_config").toPath(), config.getBytes("UTF-8"));
			own = new AdServer(dir);
			own.start();
			System.setProperty("gp.server", own.getUrl());
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdSDKApi.initAd(activity);
		// Blocks until sprinkle, facebook, vungle and admob can play, so later shows are not
		// failed by loading still in progress.
		assertTrue(TestSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Sprinkle's lists are read only once its loading thread has reported both types.
				SprinkleManager sprinkle = SprinkleManager.getInstance();
				return sprinkle.GetStatus(PushType.AD).mHasInited && sprinkle.GetStatus(PushType.Banner).mHasInited
						&& sprinkle.CanPlay(PushType.AD) && sprinkle.CanPlay(PushType.Banner)
						&& FacebookManager.getInstance().CanPlay(PushType.AD) && VungleManager.getInstance().CanPlay(PushType.Video)
						&& AdMobManager.getInstance().CanPlay(PushType.Video);
			}
		}));
		// A further 300 ms lets any work queued by the loads finish.
		TestSupport.run(300);
	}

	// Shows at the position and waits for the count-th result and the end of any loading.
	private void show(int position, final int count) throws Exception {
		AdSDKApi.Show(position, callback);
		// Waits for the total result count and for isPlaying to clear, so callers pass 1, 2, 3 as
		// their shows add up.
		assertTrue(TestSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() { return results.size() >= count && !DataCenter.isPlaying; }
		}));
		TestSupport.run(100);
	}

	// Waits until the server holds count batches and the log store is empty again.
	private void waitPosts(final int count) throws Exception {
		assertTrue(TestSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An empty log store after a post means the batch was accepted and its records
				// removed.
				return TestSupport.server.getPosts().size() >= count
						&& "".equals(activity.getSharedPreferences("log_file", 0).getString("log_key", ""));
			}
		}));
		TestSupport.run(100);
	}

	// The container the SDK adds over the game for banners.
	private ViewGroup bannerBox() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The SDK's banner container is the last child added to the content view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private static void assertStore(Intent intent, String packageName) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.android.vending", intent.getPackage());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}
}
