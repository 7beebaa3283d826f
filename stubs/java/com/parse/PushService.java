// Stand-in for the Parse SDK PushService: subscribes to nothing; no push arrives through it.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	/**
	 * Subscribes nothing, unlike Parse.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}
}
