// Stand-in for the disclaimer library: a plain dialog that OK closes.
package com.dis.gpdisclaimer;

import android.app.Activity;
import android.app.AlertDialog;

public class ReliefActivity {

	public static void showDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Disclaimer")
				.setMessage("This is an unofficial game. All names and marks belong to their owners.")
				.setPositiveButton("OK", null)
				.show();
	}
}
