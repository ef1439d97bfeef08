/*
 * Listener handed to Platform.onCreate; when the full-screen ad closes it tells the Unity object
 * PanelExitGame to run Hide with an empty argument.
 */
package com.peldera.olympicgames.archerymasterchampion;

import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

class FullScreenClosedHandler implements Resources.FullScreenCloseListener{
	
	private final MainActivity activity;
	
	FullScreenClosedHandler(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFullSCreenClosed() {
		UnityPlayer.UnitySendMessage("PanelExitGame", "Hide", "");
	}

}
