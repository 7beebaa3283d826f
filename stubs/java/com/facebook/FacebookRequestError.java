// Stand-in for the Facebook SDK 3.x FacebookRequestError: the members the code reads; the
// Request stand-in never makes one.
package com.facebook;

public final class FacebookRequestError {

	public enum Category {
		/**
		 * Only two of the SDK's error categories exist here.
		 */
		AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION
	}

	private final Category category;
	private final String errorMessage;

	FacebookRequestError(Category category, String errorMessage) {
		this.category = category;
		this.errorMessage = errorMessage;
	}

	public Category getCategory() {
		return category;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
