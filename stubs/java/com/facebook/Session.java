// Stand-in for the Facebook SDK 3.x Session: there is no session (signed out) until a login
// through the ParseFacebookUtils stand-in with a test account opens one for that account.
package com.facebook;

public class Session {

	private static Session activeSession;

	final String userId;
	final String userName;

	/** An opened session for this account (made by the ParseFacebookUtils stand-in). */
	public Session(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public final boolean isOpened() {
		// Always true, while the SDK's Session answers by its current state.
		return true;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
