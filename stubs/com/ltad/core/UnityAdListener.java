// Stand-in for the ad union bridge's listener type.
package com.ltad.core;

public interface UnityAdListener {
}
