// Stand-in for the Facebook SDK 3.x SessionState: the states a Session.StatusCallback is told.
package com.facebook;

public enum SessionState {
	/**
	 * Only two of the SDK's session states exist here.
	 */
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
