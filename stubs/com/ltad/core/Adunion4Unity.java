// Stand-in for the ad union bridge: only its VIP flag is used.
package com.ltad.core;

public class Adunion4Unity {
	public static boolean isVip = false;
}
