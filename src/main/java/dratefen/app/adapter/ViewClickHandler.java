/*
 * Replays a click on the owner's anchor view when a message arrives on the given looper. The
 * message is dropped while DratefenApp.loginCancelled is set.
 */
package dratefen.app.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dratefen.app.DratefenApp;

final class ViewClickHandler extends Handler {
	private ViewClickListener owner;
	ViewClickHandler(ViewClickListener viewClickListener, Looper looper) {
		super(looper);
		this.owner = viewClickListener;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (!DratefenApp.loginCancelled) {
			owner.onClick(owner.anchor);
			super.handleMessage(msg);
		}
	}
}
