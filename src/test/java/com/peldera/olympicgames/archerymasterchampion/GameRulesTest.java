/*
 * Robolectric tests of three game rules: the daily bonus streak that DoodleHelper keeps against
 * the activity's serverTime, the local-time shift applied when a server time arrives, and the word
 * filter and trimming in BadWords. Each test builds its own MainActivity. The time-zone test
 * restores the JVM-wide default zone in a finally block so later tests are not shifted.
 */
package com.peldera.olympicgames.archerymasterchampion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * Seconds in a day; serverTime is counted in seconds, so 100 * DAY is the first second of day
	 * 100.
	 */
	private static final long DAY = 86400;

	@Test
	public void bonusStreak() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DoodleHelper helper = new DoodleHelper(activity);

		// With serverTime at -1 no bonus is offered, and a claim stores no BonusTime.
		activity.serverTime = -1;
		assertEquals(-1, helper.GetBonusCount());
		helper.SetBonusGet();
		assertFalse(activity.getSharedPreferences("adsFree", 0).contains("BonusTime"));

		// No streak yet counts as broken; the claim starts one.
		activity.serverTime = 100 * DAY + 500;
		assertEquals(0, helper.GetBonusCount());
		helper.SetBonusGet();
		// Last second of day 100, already claimed: -1 means there is nothing left to claim today.
		activity.serverTime = 100 * DAY + DAY - 1;
		assertEquals(-1, helper.GetBonusCount());

		// Days are calendar days: a second after midnight is the next one.
		for (int day = 1; day <= 6; day++) {
			activity.serverTime = (100 + day) * DAY;
			assertEquals(day, helper.GetBonusCount());
			helper.SetBonusGet();
			// A second claim on the same day changes nothing: the claimed count stays at day.
			helper.SetBonusGet();
			assertEquals(day, helper.GetBonusAlreadyGet());
			assertEquals(-1, helper.GetBonusCount());
		}
		// On day 107 the offer wraps to 0 while the claimed count reaches 7; day 108 then offers 1
		// again.
		activity.serverTime = 107 * DAY;
		assertEquals(0, helper.GetBonusCount());
		helper.SetBonusGet();
		assertEquals(7, helper.GetBonusAlreadyGet());
		activity.serverTime = 108 * DAY;
		assertEquals(1, helper.GetBonusCount());

		// A missed day breaks the streak and the claim starts a new one from today.
		activity.serverTime = 109 * DAY;
		assertEquals(0, helper.GetBonusCount());
		helper.SetBonusGet();
		assertEquals(0, helper.GetBonusAlreadyGet());
		activity.serverTime = 110 * DAY;
		// A fresh DoodleHelper sees the same streak, so the streak is not held in the helper
		// object.
		assertEquals(1, new DoodleHelper(activity).GetBonusCount());
	}

	@Test
	public void serverTimeShiftsByRawOffset() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			new ServerTimeReceiver(activity).onServerTimeRecived(86400);
			// +19800 s is the +5:30 offset; GetTimeZone truncates it to whole hours (5), while the
			// millisecond offset keeps the half hour.
			assertEquals(86400 + 19800, activity.internalGetServerTime());
			assertEquals(5, DoodleHelper.GetTimeZone());
			assertEquals(19800000, DoodleHelper.GetTimeZoneOffsetMills());

			// The raw offset leaves daylight saving out, whatever the date.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			new ServerTimeReceiver(activity).onServerTimeRecived(200 * DAY);
			// Day 200 falls in July, yet the shift is -18000 s (-5 h), not the summer -4 h.
			assertEquals(200 * DAY - 18000, activity.internalGetServerTime());
			assertEquals(-5, DoodleHelper.GetTimeZone());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void badWords() {
		assertEquals("**** it, **** happens to *******!", BadWords.fixString("Damn it, SHIT happens to Bastard!"));
		// Only whole words are masked, case-insensitively and letter for letter, so shitake,
		// Dickens and bitches pass unchanged.
		assertEquals("shitake, Dickens, bitches", BadWords.fixString("shitake, Dickens, bitches"));
		assertNull(BadWords.fixString(null));

		assertEquals("Good game", BadWords.getChangedString("  Good game \n", 36));
		// Trimming comes before the cut: " Good game" cut to 4 gives "Good", not " Goo"; null
		// gives an empty string.
		assertEquals("Good", BadWords.getChangedString(" Good game", 4));
		assertEquals("", BadWords.getChangedString(null, 36));
	}
}
