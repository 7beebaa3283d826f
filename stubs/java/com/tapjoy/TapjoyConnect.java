// Stand-in for the Tapjoy SDK TapjoyConnect: connects to nothing.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {

	private TapjoyConnect() {
	}

	/**
	 * Contacts nothing, unlike Tapjoy.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
