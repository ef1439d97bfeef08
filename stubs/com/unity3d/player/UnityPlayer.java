// Stand-in for the Unity engine's bridge from Java to the game's scripts.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * There are no scripts here, so each message goes to the log (tag "Unity") for a run or a test
	 * to read.
	 */
	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("Unity", object + "." + method + ": " + arg);
	}
}
