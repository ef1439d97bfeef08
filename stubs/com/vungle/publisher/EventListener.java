// Stand-in for the Vungle SDK's listener.
package com.vungle.publisher;

public interface EventListener {
	void onAdUnavailable(String reason);

	void onAdStart();

	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
