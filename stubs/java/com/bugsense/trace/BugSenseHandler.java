// Stand-in for the BugSense crash reporting BugSenseHandler: sessions and exceptions are not
// reported anywhere.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void closeSession(Context context) {
	}

	public static void sendException(Exception exception) {
	}
}
