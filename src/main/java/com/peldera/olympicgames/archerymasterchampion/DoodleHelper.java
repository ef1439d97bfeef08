/*
 * Keeps an ads-free flag and a daily bonus streak, both persisted in the private SharedPreferences
 * file named adsFree and loaded once in the constructor. The bonus logic counts whole days between
 * the activity's server time, in seconds, and the stored streak start. GetBonusCount only reports
 * the state; SetBonusGet records a claim, either restarting the streak or extending it by one day.
 * The static helpers report the device's raw time zone offset, which ignores daylight saving.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class DoodleHelper{
	private MainActivity activity;
	private static final String BONUS_TIME = "BonusTime";
	private static final String BONUS_COUNT = "BonusCount";
	private SharedPreferences prefs;
	private boolean adsFree;

	private int bonusCount;
	private long bonusTime;
	/**
	 * HOUR is in milliseconds to match getRawOffset, while DAY is in seconds to match
	 * MainActivity.serverTime.
	 */
	private static final int HOUR = 60 * 60 * 1000;
	static final long DAY = 60 * 60 * 24;
	
	
	public static int GetTimeZone()
	{
		// Integer division truncates toward zero, so an offset of +5:30 yields 5 and -3:30 yields
		// -3.
		int time_zone = TimeZone.getDefault().getRawOffset() / HOUR;
		System.out.println("time_zone: " + time_zone + "  Unix TimeStamp: " + System.currentTimeMillis());
		
		return time_zone;
	}
	
	public static int GetTimeZoneOffsetSecond()
	{
		return TimeZone.getDefault().getRawOffset() / 1000;
	}
	
	public static int GetTimeZoneOffsetMills()
	{
		return TimeZone.getDefault().getRawOffset();
	}
	
    public DoodleHelper(MainActivity activity)    {
    	this.activity = activity;
    	prefs = activity.getSharedPreferences("adsFree", Context.MODE_PRIVATE);    	
    	adsFree = prefs.getBoolean("adsFree", false);
    	
    	bonusCount = prefs.getInt(BONUS_COUNT, 0);
    	bonusTime = prefs.getLong(BONUS_TIME, 0);
    }

    public int GetBonusAlreadyGet()
    {
    	return bonusCount;
    }
    
	/**
	 * Returns -1 when no claim is due or server time is unknown, 0 when the streak has lapsed or
	 * never began, and otherwise the next streak day modulo 7.
	 */
	public int GetBonusCount()
	{
		if(activity != null)
		{
			long timeNow = activity.internalGetServerTime();
			
			if(timeNow != -1)
			{
				// Example: streak started on day 100 with bonusCount 2; day 103 gives span 3,
				// equal to 3, so 3 is returned; day 104 gives 4 > 3, so 0; day 102 gives 2, so -1
				// because today's bonus was already taken.
				long daySpan = timeNow / DAY - bonusTime / DAY;
			
				if(daySpan > bonusCount + 1)
					return 0;
				else if(daySpan == bonusCount + 1)
					return (bonusCount+ 1) % 7;
				else
					return -1;
			}else
				return -1;
		}else
			return -1;
	}
	
	public void SetBonusGet()
	{
		if(activity != null)
		{
			long timeNow = activity.internalGetServerTime();
			
			if(timeNow != -1)
			{
				long daySpan = timeNow / DAY - bonusTime / DAY;

				if(daySpan > bonusCount + 1)
				{
					// A lapsed or first claim restarts the streak; bonusTime is rewritten only
					// here, so later spans count from this new start.
					bonusCount = 0;
					bonusTime = timeNow;
					
					prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
					prefs.edit().putLong(BONUS_TIME, bonusTime).commit();
				}else if(daySpan == bonusCount + 1)
				{
					// Extending leaves bonusTime at the streak start, so bonusCount tracks days
					// elapsed since it; a call when no claim is due changes nothing.
					bonusCount++;
					prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
				}
			}
		}
	}

    public void setAdsFree(boolean adsFree) {
    	// Writes only on a change, so repeated calls with the same value skip the commit.
    	if(this.adsFree != adsFree) {
    		this.adsFree = adsFree;
    		prefs.edit().putBoolean("adsFree", adsFree).commit();    	
    	}
    }
    
    public boolean isAdsFree() {
    	return adsFree;
    }
}
