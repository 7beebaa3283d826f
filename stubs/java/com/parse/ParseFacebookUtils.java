// Stand-in for the Parse SDK ParseFacebookUtils (login with Facebook): a login is cancelled
// (the callback gets a null user) unless a test has set an account with setTestAccount; then it
// opens a Facebook Session for that account and makes a ParseUser linked to it the current user.
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import java.util.Collection;

public final class ParseFacebookUtils {

	private static String testFacebookId;
	private static String testName;

	private ParseFacebookUtils() {
	}

	/** For tests: the Facebook account later logins sign in with; a null id makes them cancelled again. */
	public static void setTestAccount(String facebookId, String name) {
		testFacebookId = facebookId;
		testName = name;
	}

	/**
	 * Finishes within the call, with no Facebook dialog, unlike Parse.
	 */
	public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
		if (testFacebookId == null) {
			callback.done(null, null);
			return;
		}
		Session.setActiveSession(new Session(testFacebookId, testName));
		ParseUser user = new ParseUser(testFacebookId);
		ParseUser.setCurrentUser(user);
		callback.done(user, null);
	}

	/**
	 * Does nothing; Parse passes the result on to Facebook.
	 */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

	public static boolean isLinked(ParseUser user) {
		return user.facebookId != null;
	}

	public static Session getSession() {
		return Session.getActiveSession();
	}
}
