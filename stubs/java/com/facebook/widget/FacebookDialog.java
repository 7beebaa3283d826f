// Stand-in for the Facebook SDK 3.x FacebookDialog (native share dialog): no Facebook app is
// installed here, so canPresentShareDialog answers false and the code uses its WebDialog path.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

	private FacebookDialog() {
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	/**
	 * Launches nothing, while the SDK's present() starts the native share activity.
	 */
	public PendingCall present() {
		return new PendingCall();
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		PendingCall() {
		}
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class ShareDialogBuilder {

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
