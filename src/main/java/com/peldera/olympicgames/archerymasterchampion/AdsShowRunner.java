/*
 * Runnable posted to the UI thread that shows a Unity Ads video on the activity when one is ready,
 * logging and swallowing any exception.
 */
package com.peldera.olympicgames.archerymasterchampion;

import com.unity3d.ads.UnityAds;

class AdsShowRunner implements Runnable  {

	private final MainActivity activity;
	
	AdsShowRunner(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try{
	    	// Check if UnityAds ready
	    	if (UnityAds.isReady()) {
	    		UnityAds.show(activity);
	    	}			
		}catch(Exception e){e.printStackTrace();}
	}

}
