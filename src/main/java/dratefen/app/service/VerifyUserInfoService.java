/*
 * Declares a service with no behaviour of its own, and its onBind returns null.
 */
package dratefen.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VerifyUserInfoService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
