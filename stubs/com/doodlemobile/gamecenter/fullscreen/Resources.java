// Stand-in for the DoodleMobile game center's listener types.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}
}
