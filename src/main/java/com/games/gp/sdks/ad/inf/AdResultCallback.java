package com.games.gp.sdks.ad.inf;

/**
 * Result of one show request. type is the PushType value of the request.
 */
public interface AdResultCallback {

	void OnSuccess(int type);

	void OnVIPSkip(int type);

	void OnFail(int type);

	void OnNoData(int type);

	void OnPlaying(int type);

	void OnLimit(int type);

	/**
	 * Called instead of a show while a cooldown is running, with the time still left.
	 */
	void OnCD(float cdRemain, int type);
}
