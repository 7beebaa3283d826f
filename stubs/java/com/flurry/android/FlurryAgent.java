// Stand-in for the Flurry analytics FlurryAgent: sessions and page views are not sent anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}
}
