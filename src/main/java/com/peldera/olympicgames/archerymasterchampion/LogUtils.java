/*
 * Logs messages at warning level, under tag "tag" for general output or "billing" for purchases.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.util.Log;

public class LogUtils {
	public static void out( String xx ) {
		Log.w("tag", xx); 
	}	
	public static void purchase( String xx ) {
		Log.w("billing", xx); 
	}	
}
