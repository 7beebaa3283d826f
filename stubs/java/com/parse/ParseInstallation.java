// Stand-in for the Parse SDK ParseInstallation: nothing is registered or saved.
package com.parse;

public class ParseInstallation {

	private static final ParseInstallation current = new ParseInstallation();

	private ParseInstallation() {
	}

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	/**
	 * Saves nothing, unlike Parse.
	 */
	public void saveInBackground() {
	}
}
