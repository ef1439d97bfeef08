package com.games.gp.sdks.ad.channel.sprinkle.listener;

/**
 * Events of the sprinkle ads. type is "full" or "banner"; imageName is the file name of the image.
 */
public interface SprinkleListener {

	// No ad of the list is left to show.
	void noData();

	/**
	 * Sent when an ad of that type appears on screen.
	 */
	void onShow(String type, String imageName);

	// The list of that type is loaded and at least one of its images is downloaded.
	void onSuccess(String type);

	/**
	 * The list request failed, so neither type has data.
	 */
	void onLoadDataError();

	void onClick(String type, String imageName);

	void onClose(String type);
}
