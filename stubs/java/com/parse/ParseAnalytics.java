// Stand-in for the Parse SDK ParseAnalytics: nothing is tracked.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	/**
	 * Sends nothing, unlike Parse.
	 */
	public static void trackAppOpened(Intent intent) {
	}
}
