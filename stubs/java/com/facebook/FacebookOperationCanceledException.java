// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: what a cancelled dialog reports.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
	}
}
