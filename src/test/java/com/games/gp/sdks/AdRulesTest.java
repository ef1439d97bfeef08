/*
 * Robolectric tests for the rules beneath the ad jobs, all run against one MainActivity with the
 * SDK initialised in setUp. Each config test writes JSON into the temporary folder, which a local
 * AdServer serves at the URL stored in the "gp.server" property. It then drives AdController or
 * AdSDKApi on the test thread and checks what the shared callback recorded in got. Work posted to
 * the main looper only runs when the test advances it, through TestSupport.run or the shadow
 * looper's idle calls, so assertions come after such a step. Daily play counts are seeded straight
 * into the "ad_info_file" preferences.
 */
package com.games.gp.sdks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ltad.core.Adunion4Unity;
import com.peldera.olympicgames.archerymasterchampion.MainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the ad jobs: Show's checks, the channel choice and its daily counts, the config
 * parsing and lookup, the channels' init chain, error limit and banner ownership. Each test serves
 * its own ad config from a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

	/**
	 * A fresh root for each test, so an ios_ad_config written by one test is never served to
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity activity;
	private AdServer server;
	/**
	 * Results of the shared callback, one string per result such as "OnSuccess 0"; show clears it
	 * first, so its string covers a single Show.
	 */
	private final List<String> got = new ArrayList<String>();
	private final AdResultCallback callback = TestSupport.recorder(got);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdSDKApi.initAd(activity);
		server = new AdServer(tmp.getRoot());
		server.start();
		// The server's URL is set only after it starts, and before any test body calls load.
		System.setProperty("gp.server", server.getUrl());
	}

	@After
	public void tearDown() {
		// Stops the per-test server so its port does not stay bound into the next test.
		server.stop();
	}

	@Test
	public void showChecksPositionLimitRateSignedChannelAndVip() throws Exception {
		// Positions: 2 allows one play, 3 has rate 0, 4 is signed to unity, 6 to admob, and 7 is a
		// video; interstitials come only from facebook and videos only from vungle.
		load("{'status':1,'coverParam':["
				+ "{'position':'2','ad_type':1,'max_play_time':1},"
				+ "{'position':'3','ad_type':1,'push_rate':0},"
				+ "{'position':'4','ad_type':1,'sign_channel':'unity'},"
				+ "{'position':'6','ad_type':1,'sign_channel':'admob'},"
				+ "{'position':'7','ad_type':2}],'data':["
				+ "{'pop_type':1,'ad_type':1,'ad_detail':['facebook_1_100']},"
				+ "{'pop_type':1,'ad_type':2,'ad_detail':['vungle_1_100']}]}");
		// Gives the channels 500 ms of looper time to load before the first Show.
		TestSupport.run(500);

		// Position 5 has no coverParam entry and is not negative, so Show fails at once.
		assertEquals("[OnFail 0]", show(5));
		// A negative position without an entry is a video request.
		assertEquals("[OnSuccess 1]", show(-5));
		// A push_rate of 0 never passes the rate check, so this position always fails.
		assertEquals("[OnFail 0]", show(3));
		// With max_play_time 1 the first show at 2 plays, and the second reports OnLimit instead
		// of OnFail.
		assertEquals("[OnSuccess 0]", show(2));
		assertEquals("[OnLimit 0]", show(2));
		// unity has no interstitial, and admob is at its error limit: both fall back to facebook.
		assertEquals("[OnSuccess 0]", show(4));
		// Three load failures put a channel at its error limit (see
		// errorLimitAfterErrorsAndNoFillUntilLoaded), so admob can't take the signed show.
		ChannelType.admob.Manager().GetStatus(PushType.AD).loadFailTimes = 3;
		assertEquals("[OnSuccess 0]", show(6));

		// For a VIP, an interstitial position gives no callback at all, while a video position
		// still plays.
		Adunion4Unity.isVip = true;
		assertEquals("[]", show(4));
		assertEquals("[OnSuccess 1]", show(7));
	}

	@Test
	public void nextChannelByRateAndByOrderWithinDailyMax() throws Exception {
		// Each entry reads channel_rate_dailyMax; pop_type 0 picks in order and pop_type 1 draws
		// by rate. For example, facebook_2_1 has rate 2 and a daily max of 1.
		load("{'status':1,'data':["
				+ "{'pop_type':0,'ad_type':1,'ad_detail':['facebook_2_1','admob_1_100']},"
				+ "{'pop_type':1,'ad_type':2,'ad_detail':['admob_0_100','vungle_5_1']}]}");
		// Lets the channels load for 500 ms before getNextShowChannel is asked.
		TestSupport.run(500);

		// In order mode facebook comes first while its count is below its daily max of 1.
		assertEquals(ChannelType.facebook, next(PushType.AD, ChannelType.Null));
		// A signed channel that is available is returned as signed.
		assertEquals(ChannelType.admob, next(PushType.AD, ChannelType.admob));
		// One facebook show stored for today puts it at its daily max of 1.
		count("facebook_AD", today(), 1);
		// With facebook full, order mode moves on to admob.
		assertEquals(ChannelType.admob, next(PushType.AD, ChannelType.Null));
		// A signed channel at its daily max gives way to the others.
		assertEquals(ChannelType.admob, next(PushType.AD, ChannelType.facebook));

		// Rate 0 is never drawn.
		assertEquals(ChannelType.vungle, next(PushType.Video, ChannelType.Null));
		// vungle now sits at its max of 1, and admob's rate of 0 can't be drawn, so no video
		// channel is left.
		count("vungle_Video", today(), 1);
		assertEquals(ChannelType.Null, next(PushType.Video, ChannelType.Null));
	}

	@Test
	public void channelCountStartsAgainOnANewDay() {
		// A count of 5 stored under an old date.
		count("admob_Video", "2000-01-01", 5);
		// The stale date makes getChannelTimes report 0 and rewrite both keys, as the next two
		// asserts show.
		assertEquals(0, AdController.getInstance().getChannelTimes(ChannelType.admob, PushType.Video));
		SharedPreferences sp = activity.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
		assertEquals(today(), sp.getString("ad_info_time_admob_Video", ""));
		assertEquals(0, sp.getInt("ad_info_admob_Video", -1));
		// On today's date the stored count is returned unchanged.
		count("admob_Video", today(), 5);
		assertEquals(5, AdController.getInstance().getChannelTimes(ChannelType.admob, PushType.Video));
	}

	@Test
	public void loadNetDataKeepsOnlyStatusOneAndFirstControlValues() throws Exception {
		AdController ac = AdController.getInstance();
		// Status 0: none of ad_control, coverParam or data may be kept.
		load("{'status':0,'ad_control':['a@k=v'],'coverParam':[{'position':'1','ad_type':1}],"
				+ "'data':[{'ad_type':1,'ad_detail':['admob_1_1']}]}");
		assertFalse(ac.HasData(PushType.Null));
		assertNull(ac.CheckTypeOfPosition(1));
		assertTrue(DataCenter.serverControl.isEmpty());

		// Both ad_control entries set bannerPos, and the first one read ('3') is kept. Each entry
		// is name@key=value, with pairs joined by '|'.
		load("{'status':1,'ad_control':['a@bannerPos=3|k=v','b@bannerPos=5'],"
				+ "'coverParam':[{'position':'1|2','ad_type':1},{'position':'2','ad_type':2}],"
				+ "'data':[{'ad_type':1,'ad_cd':30,'ad_detail':['admob_1_1']}]}");
		assertEquals("3", DataCenter.serverControl.get("bannerPos"));
		assertEquals("v", DataCenter.serverControl.get("k"));
		// Position '1|2' splits into 1 and 2; for 2, the lookup gives the later entry's ad_type 2.
		assertEquals(PushType.AD, ac.CheckTypeOfPosition(1).mPushType);
		assertEquals(PushType.Video, ac.CheckTypeOfPosition(2).mPushType);
		assertTrue(ac.HasData(PushType.AD));
		// No interstitial has stood in for a video yet, so this adds back the 30 s cooldown.
		long cd = ac.GetReverseBannerInCD() + System.currentTimeMillis();
		// ad_cd 30 is in seconds; the upper bound allows up to one second between loadNetData and
		// this line.
		assertTrue("cooldown " + cd, cd >= 30000 && cd < 31000);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emptyConfigValueCountsAsMissing() throws Exception {
		// An empty value in cha.chg counts as missing: cha2.chg, then the default.
		DataCenter.loadCha(false);
		// The parsed config files as maps keyed by file number, 1 for cha.chg and 2 for cha2.chg,
		// read by reflection.
		Map<Integer, HashMap<String, String>> files =
				(Map<Integer, HashMap<String, String>>) TestSupport.get(DataCenter.class, "propertyMaps");
		// An empty value under file 1 with no file 2 present.
		files.get(1).put("blank", "");
		assertEquals("d", DataCenter.GetStringFromConfig("blank", "d"));
		// Once file 2 holds the key, its value is used in place of file 1's empty one.
		files.put(2, new HashMap<String, String>());
		files.get(2).put("blank", "two");
		assertEquals("two", DataCenter.GetStringFromConfig("blank", "d"));
	}

	@Test
	public void channelsInitOneAfterAnotherWithTimeout() {
		// vungle has no interstitial, so it never answers its init.
		ChannelManager.AddChannel(PushType.AD, ChannelType.vungle);
		// facebook is queued after vungle, so it may only start once vungle's init ends.
		ChannelManager.AddChannel(PushType.AD, ChannelType.facebook);
		// StartInit walks the queue one channel at a time.
		ChannelManager.StartInit();
		BaseChannel vungle = ChannelType.vungle.Manager();
		BaseChannel facebook = ChannelType.facebook.Manager();
		assertTrue(vungle.GetStatus(PushType.AD).mIsIntializing);

		// At 29 s vungle has not timed out, so facebook is still waiting its turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(facebook.NeedInitialize(PushType.AD));

		// At 30 s vungle's init times out and is not marked a success, and the chain moves on to
		// facebook, which does succeed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(vungle.GetStatus(PushType.AD).isIntializedTimeout);
		assertFalse(vungle.GetStatus(PushType.AD).isInitializedSuccess);
		assertTrue(facebook.GetStatus(PushType.AD).isInitializedSuccess);
	}

	@Test
	public void loadingGetsACloseButtonAfter20sThenTimesOut() throws Exception {
		// Lets setup work drain before the loading dialog goes up.
		TestSupport.run(20);
		// Opens the loading dialog for vungle videos and marks DataCenter.isPlaying.
		AdSDKApi.ShowLoading(ChannelType.vungle, PushType.Video);
		// Another channel's or another type's load leaves the dialog.
		AdSDKApi.HideLoading(ChannelType.unity, PushType.AD);
		AdSDKApi.HideLoading(ChannelType.vungle, PushType.AD);
		// At 19 s the plain loading dialog is still up and a play is still in progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing() && DataCenter.isPlaying);

		// Past 20 s, the first dialog is replaced by a new one whose positive button is labelled
		// "close".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ProgressDialog closable = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertEquals("close", closable.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// By 31 s the dialog has closed and isPlaying is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(closable.isShowing() || DataCenter.isPlaying);
		// The timeout is the loading channel's error.
		assertEquals(1, ChannelType.vungle.Manager().GetStatus(PushType.Video).loadFailTimes);
	}

	@Test
	public void admobBannerNeedsNoInterstitialAndCountsOneClick() throws Exception {
		// Banners come only from admob; there is no interstitial entry, yet the banner still
		// shows.
		load("{'status':1,'data':[{'ad_type':3,'ad_detail':['admob_1_100']}]}");
		TestSupport.run(300);
		AdSDKApi.ShowBanner(4, callback);
		TestSupport.run(300);
		assertTrue(AdSDKApi.HasBannerShow());

		// A click opens the ad, and closing it is no second click.
		FrameLayout box = (FrameLayout) TestSupport.get(BaseChannel.class, "layout");
		// The AdView's listener is read by reflection so the test can fire open and close events
		// directly.
		Field listener = AdView.class.getDeclaredField("adListener");
		listener.setAccessible(true);
		AdListener banner = (AdListener) listener.get(box.getChildAt(0));
		banner.onAdOpened();
		banner.onAdClosed();
		// Logged records sit as a JSON array under log_key in "log_file".
		JSONArray logs = new JSONArray(activity.getSharedPreferences("log_file", Context.MODE_PRIVATE).getString("log_key", ""));
		int clicks = 0;
		for (int i = 0; i < logs.length(); i++) {
			// A send_type of 5 counts as a click; open followed by close must add exactly one.
			clicks += logs.getJSONObject(i).getInt("send_type") == 5 ? 1 : 0;
		}
		assertEquals(1, clicks);
	}

	@Test
	public void errorLimitAfterErrorsAndNoFillUntilLoaded() {
		Probe probe = new Probe();
		// Two errors stay below the limit, and the third reaches it.
		probe.error();
		probe.error();
		assertFalse(probe.IsErrorMax(PushType.AD));
		probe.error();
		assertTrue(probe.IsErrorMax(PushType.AD));
		// A successful load clears the error state.
		probe.loaded();
		assertFalse(probe.IsErrorMax(PushType.AD));
		// A single no-fill reaches the limit at once, until the next successful load.
		probe.noFill();
		assertTrue(probe.IsErrorMax(PushType.AD));
		probe.loaded();
		assertFalse(probe.IsErrorMax(PushType.AD));
	}

	@Test
	public void secondChannelTakesTheBannerFromTheFirst() {
		// Two channels share the static banner slot in mCurrentBannerChannel.
		Probe first = new Probe();
		Probe second = new Probe();
		// A second ShowBanner from the channel that already holds the slot must not destroy its
		// own banner.
		first.ShowBanner(1);
		first.ShowBanner(1);
		second.ShowBanner(1);
		// Runs the posted banner work, during which second takes over the slot and destroys
		// first's banner once.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(second, BaseChannel.mCurrentBannerChannel);
		assertEquals(1, first.destroyed);
		assertEquals(0, second.destroyed);
	}

	/** A channel whose protected events the tests raise by hand. */
	static class Probe extends BaseChannel {
		/**
		 * Number of OnDestroyBanner calls on this instance, read by the banner-ownership test.
		 */
		int destroyed;

		/**
		 * The minimum needed to be concrete; the tests use only the status and banner bookkeeping
		 * inherited from BaseChannel.
		 */
		public ChannelType GetChannel() { return ChannelType.Null; }
		public boolean CanPlay(PushType type) { return false; }
		public boolean HasAdType(PushType type) { return false; }

		public void OnDestroyBanner() {
			// BaseChannel's own destroy step still runs before the count goes up.
			super.OnDestroyBanner();
			destroyed++;
		}

		/**
		 * Each helper raises one protected event for interstitials, which IsErrorMax(PushType.AD)
		 * then reflects.
		 */
		void error() { OnError(PushType.AD, "test"); }
		void noFill() { OnNoFill(PushType.AD); }
		void loaded() { OnLoaded(PushType.AD, "test"); }
	}

	/** Serves the config (single quotes stand for double ones) and loads it on this thread. */
	private void load(String json) throws Exception {
		// Stored as ios_ad_config in the served folder, in UTF-8 with double quotes.
		Files.write(new File(tmp.getRoot(), "ios_ad_config").toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		// Runs on the test thread, so the parsed config is in place when load returns.
		AdController.getInstance().loadNetData();
	}

	private String show(int position) throws Exception {
		got.clear();
		AdSDKApi.Show(position, callback);
		// 300 ms of looper time lets posted callbacks arrive before the list is read, giving, for
		// example, "[OnSuccess 0]".
		TestSupport.run(300);
		return got.toString();
	}

	private static ChannelType next(PushType type, ChannelType sign) throws Exception {
		// The result's channel field is public and is read by reflection; setAccessible covers the
		// result's class not being public.
		Object data = AdController.getInstance().getNextShowChannel(type, sign);
		Field f = data.getClass().getField("channel");
		f.setAccessible(true);
		return (ChannelType) f.get(data);
	}

	/** Stores a channel's play count for one day, as AdController keeps it. */
	private void count(String name, String day, int times) {
		// Keys are ad_info_time_<name> for the day and ad_info_<name> for the count; commit writes
		// at once, so the next read sees them.
		activity.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE).edit()
				.putString("ad_info_time_" + name, day).putInt("ad_info_" + name, times).commit();
	}

	private static String today() {
		// Same yyyy-MM-dd form the SDK stores, in the default time zone, as
		// channelCountStartsAgainOnANewDay checks against the stored day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
