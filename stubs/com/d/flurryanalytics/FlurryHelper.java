// Stand-in for the Flurry start-up helper: it logs what it is told (tag "Flurry").
package com.d.flurryanalytics;

import android.app.Activity;
import android.util.Log;

public class FlurryHelper {

	public static void flurryInit(Activity activity) {
		Log.i("Flurry", "flurryInit " + activity.getClass().getSimpleName());
	}
}
