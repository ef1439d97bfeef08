/*
 * Robolectric tests for lower-level SDK rules, each with the SDK already initialised on a fresh
 * MainActivity. The log test runs its own HttpServer, which answers a chosen status and counts
 * requests. The sprinkle tests serve a gmgADIssue2 file from the temporary folder through
 * AdServer. Both point the SDK at their server through "gp.server", then wait on background
 * threads by polling with Thread.sleep. The ReverseItem and JsonUtils tests parse JSON objects
 * directly without any server.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.log.LogBiz;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.JsonUtils;
import com.peldera.olympicgames.archerymasterchampion.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the log upload, the sprinkle channel, the position config and the JsonUtils
 * readers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdSDKApi.initAd(activity);
	}

	@Test
	public void logStoreIsClearedOnlyOnStatusOne() throws Exception {
		// {answered status, requests}
		final int[] state = {0, 0};
		final SharedPreferences store = activity.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				state[1]++;
				if (state[0] == 1) {
					// A record saved while the batch is on its way.
					store.edit().putString("log_key", "[{\"sendType\":4},{\"sendType\":5}]").commit();
				}
				// Answers with the current status as {"status":N}.
				byte[] body = ("{\"status\":" + state[0] + "}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		System.setProperty("gp.server", "http://127.0.0.1:" + http.getAddress().getPort());
		// One record waits in the store before the first upload.
		store.edit().putString("log_key", "[{\"sendType\":4}]").commit();
		try {
			LogApi.exitLog();
			waitForUpload();
			assertEquals(1, state[1]);
			// With status 0 the upload is made, but the store is left as it was.
			assertEquals("[{\"sendType\":4}]", store.getString("log_key", ""));

			state[0] = 1;
			LogApi.exitLog();
			waitForUpload();
			// With status 1 only the sent record is removed; the one added during the upload is
			// kept.
			assertEquals(2, state[1]);
			assertEquals("[{\"sendType\":5}]", store.getString("log_key", null));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void reverseItemParse() throws Exception {
		// The blank piece in '3| |-1' is skipped, leaving two items, and the text "250" is read as
		// a number.
		List<ReverseItem> items = ReverseItem.Parse(new JSONObject("{\"position\":\"3| |-1\",\"ad_type\":2,"
				+ "\"push_rate\":\"250\",\"max_play_time\":4,\"sign_channel\":\"Vungle\"}"));
		assertEquals(2, items.size());
		assertEquals(3, items.get(0).position);
		ReverseItem item = items.get(1);
		assertEquals(-1, item.position);
		assertEquals(PushType.Video, item.mPushType);
		assertEquals(250, item.mPushRate);
		assertEquals(4, item.maxPlayTime);
		// The sign_channel 'Vungle' still matches vungle despite its capital letter.
		assertEquals(ChannelType.vungle, item.signChannel);

		item = ReverseItem.Parse(new JSONObject("{\"position\":\"5\",\"sign_channel\":\"nope\"}")).get(0);
		assertEquals(PushType.Null, item.mPushType);
		// With no ad_type, push_rate or max_play_time given, the defaults are Null, 1000 and 0,
		// and an unknown channel becomes Null.
		assertEquals(1000, item.mPushRate);
		assertEquals(0, item.maxPlayTime);
		assertEquals(ChannelType.Null, item.signChannel);
		// With no position there is nothing to make, so the list is empty.
		assertTrue(ReverseItem.Parse(new JSONObject("{\"ad_type\":1}")).isEmpty());
	}

	@Test
	public void sprinkleBannerOnceADayAndNotForInstalledGames() throws Exception {
		File dir = tmp.getRoot();
		String list = "";
		for (String name : new String[] {"a", "b", "c"}) {
			Files.copy(new File("stubs/adserver-data/sprinkle_banner_1.png").toPath(), new File(dir, name + ".png").toPath());
			list += (list.isEmpty() ? "" : ",")
					+ "{\"img_url\":\"https://ads.example/" + name + ".png\",\"pack_name\":\"com.example." + name + "\"}";
		}
		// Three banners whose image URLs end in the names of files copied into the served folder.
		Files.write(new File(dir, "gmgADIssue2").toPath(),
				("{\"status\":1,\"data\":{\"banner_image\":[" + list + "]}}").getBytes("UTF-8"));
		AdServer server = new AdServer(dir);
		server.start();
		System.setProperty("gp.server", server.getUrl());
		try {
			SprinkleBiz biz = SprinkleBiz.getInstance();
			// A null listener is accepted here.
			biz.init(activity, null);
			// c.png is fetched last.
			for (int i = 0; i < 1000 && !ImageDownloader.getInstance(activity).hasPic("https://ads.example/c.png"); i++) {
				Thread.sleep(10);
			}

			// a is marked as shown today, and b becomes installed, so c is the only candidate.
			biz.addTodayShow("a.png");
			PackageInfo installed = new PackageInfo();
			installed.packageName = "com.example.b";
			shadowOf(activity.getPackageManager()).installPackage(installed);
			assertEquals("com.example.c", biz.showBanner(activity).getPackageName());
			// Showing c records it as shown today.
			assertTrue(biz.isTodayShow("c.png"));
			// Every game not installed was shown today, so the round starts again.
			assertEquals("com.example.a", biz.showBanner(activity).getPackageName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void sprinkleWithoutImagesReportsNoData() throws Exception {
		File dir = tmp.getRoot();
		// Neither f.png nor b.png exists in the served folder, so both downloads fail.
		Files.write(new File(dir, "gmgADIssue2").toPath(), ("{\"status\":1,\"data\":{"
				+ "\"full_screen\":[{\"img_url\":\"https://ads.example/f.png\",\"pack_name\":\"com.example.f\"}],"
				+ "\"banner_image\":[{\"img_url\":\"https://ads.example/b.png\",\"pack_name\":\"com.example.b\"}]}}").getBytes("UTF-8"));
		AdServer server = new AdServer(dir);
		server.start();
		System.setProperty("gp.server", server.getUrl());
		try {
			final int[] noData = {0};
			SprinkleBiz biz = SprinkleBiz.getInstance();
			biz.init(activity, new SprinkleListener() {
				public void noData() { noData[0]++; }
				public void onShow(String type, String imageName) { }
				public void onSuccess(String type) { }
				public void onLoadDataError() { }
				public void onClick(String type, String imageName) { }
				public void onClose(String type) { }
			});
			// Waits up to about ten seconds for the banner list to be filled.
			for (int i = 0; i < 1000 && (biz.getBannerSprinkleAdList() == null || biz.getBannerSprinkleAdList().isEmpty()); i++) {
				Thread.sleep(10);
			}
			// Neither image could be fetched, so there is nothing to show.
			biz.showAd(activity);
			assertNull(biz.showBanner(activity));
			// showAd and showBanner each report noData once.
			assertEquals(2, noData[0]);
		} finally {
			server.stop();
		}
	}

	@Test
	public void getIntParsesTextWhileLGetIntAlsoTruncates() throws Exception {
		JSONObject json = new JSONObject("{\"s\":\"5\",\"d\":5.0,\"x\":\"x\"}");
		// GetInt reads a numeric string but returns the fallback for 5.0.
		assertEquals(5, JsonUtils.GetInt(json, "s", -1));
		assertEquals(-1, JsonUtils.GetInt(json, "d", -1));
		// Text that is not a number gives the fallback from both readers, without an exception.
		assertEquals(-1, JsonUtils.GetInt(json, "x", -1));
		assertEquals(5, JsonUtils.LGetInt(json, "s", -1));
		assertEquals(5, JsonUtils.LGetInt(json, "d", -1));
		assertEquals(-1, JsonUtils.LGetInt(json, "x", -1));
	}

	/** Waits until LogBiz's upload thread has finished. */
	private static void waitForUpload() throws Exception {
		// LogBiz.instance keeps isSendLog true while its upload thread runs.
		Field sending = LogBiz.class.getDeclaredField("isSendLog");
		sending.setAccessible(true);
		// Polls every 10 ms for up to about ten seconds, then returns even if the upload is still
		// running.
		for (int i = 0; i < 1000 && (Boolean) sending.get(LogBiz.instance); i++) {
			Thread.sleep(10);
		}
	}
}
