/*
 * Runs a short-lived activity that checks for the READ_PHONE_STATE permission and hands the
 * subscriber id to a caller's Delegate. requestIMSI stores the delegate in a static field and
 * starts the activity. onCreate reports at once when the permission is already held; otherwise it
 * asks for it, and the permission result reports only if access is granted.
 */
package com.games.gp.sdks.ad.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

/**
 * 权限的申请及回调
 */
public class PermissionActivityUtils extends Activity {

	public static Delegate delegate; // 回调代理

	/**
	 * Left at its default of 0, which is both the code sent with the request and the code matched
	 * in the result.
	 */
	static int imsiRequestCode;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		if (ActivityCompat.checkSelfPermission(PermissionActivityUtils.this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(PermissionActivityUtils.this,
					new String[] { Manifest.permission.READ_PHONE_STATE },
					imsiRequestCode);
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) PermissionActivityUtils.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			delegate.callback(telephonyManager.getSubscriberId());
			finish();
		}
	}

	/**
	 * 申请IMSI的权限
	 * 
	 * @param _delegate 回调代理
	 */
	public static void requestIMSI(Activity _activity, Delegate _delegate) {
		// The field is static, so a second call before the first finishes replaces the delegate
		// that receives the result.
		delegate = _delegate;
		Intent intent = new Intent(_activity, PermissionActivityUtils.class);
		_activity.startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestcode, String[] permmision,
			int[] grantResults) {

		if (requestcode == imsiRequestCode) {
			// On denial the delegate is never called, but the activity still finishes.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager telephonyManager = (TelephonyManager) this
						.getSystemService(TELEPHONY_SERVICE);
				delegate.callback(telephonyManager.getSubscriberId());
			}
		}

		finish();
	}
}
