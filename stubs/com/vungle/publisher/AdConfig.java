// Stand-in for the Vungle SDK's ad settings.
package com.vungle.publisher;

public class AdConfig {

	private boolean soundEnabled = true;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}
}
