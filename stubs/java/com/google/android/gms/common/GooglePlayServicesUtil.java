// Stand-in for the Google Play services GooglePlayServicesUtil: no error is user-recoverable and
// there is no error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		return null;
	}
}
