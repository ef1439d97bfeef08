/*
 * Stores the server time from Platform into the activity's serverTime after adding the device's
 * raw time zone offset in seconds, so DoodleHelper's day numbers start at local midnight. It then
 * logs the day number, the second of the day and the current call stack.
 */
package com.peldera.olympicgames.archerymasterchampion;

import com.doodlemobile.gamecenter.fullscreen.Resources;

class ServerTimeReceiver implements Resources.GetServerTimeListener{
	
	private final MainActivity activity;
	ServerTimeReceiver(MainActivity activity){
		this.activity = activity;
	}
	
	public void onServerTimeRecived(long servertime) {
		activity.serverTime = servertime + DoodleHelper.GetTimeZoneOffsetSecond();
		 LogUtils.out("--servertime: " + activity.serverTime / DoodleHelper.DAY + "  " + activity.serverTime % DoodleHelper.DAY); 
		 new RuntimeException().printStackTrace();
	}
	
}
