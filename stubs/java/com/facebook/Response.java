// Stand-in for the Facebook SDK 3.x Response: the Request stand-in never fails, so no error.
package com.facebook;

public class Response {

	Response() {
	}

	public final FacebookRequestError getError() {
		return null;
	}
}
