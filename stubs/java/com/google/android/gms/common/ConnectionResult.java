// Stand-in for the Google Play services ConnectionResult: a failed connection with no resolution
// (the PlusClient stand-in gives it when no test account is set), so resolving does nothing.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
