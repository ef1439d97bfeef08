/*
 * One-method callback that hands back a result string.
 */
package com.games.gp.sdks.ad.util;

/**
 * 回调代理
 */
public interface Delegate {

	void callback(String result);
}
