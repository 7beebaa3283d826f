// Stand-in for the Facebook SDK 3.x WebDialog (feed dialog): shows nothing; show() reports a
// cancel to its listener, or a posted story when a test has set a post id with setTestPostId.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	private static String testPostId;

	private final OnCompleteListener listener;

	private WebDialog(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** For tests: later dialogs report a story posted with this id; null (the default) reports a cancel. */
	public static void setTestPostId(String postId) {
		testPostId = postId;
	}

	public void show() {
		if (listener == null) {
			return;
		}
		// The listener hears from inside show(), while the SDK tells it only once the user closes
		// the dialog.
		if (testPostId == null) {
			listener.onComplete(null, new FacebookOperationCanceledException());
		} else {
			Bundle values = new Bundle();
			values.putString("post_id", testPostId);
			listener.onComplete(values, null);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(listener);
		}
	}
}
