// Stand-in for the Google Play services analytics Tracker: sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void setPage(String page) {
	}

	public void send(Map<String, String> params) {
	}
}
