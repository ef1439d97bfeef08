// Stand-in for the Unity engine's host activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; the real one hosts the running Unity player.
 */
public class UnityPlayerActivity extends Activity {
}
