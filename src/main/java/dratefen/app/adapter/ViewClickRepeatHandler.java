/*
 * Re-sends a click to the owning repeat listener's anchor view for each message on the given
 * looper. Nothing happens while DratefenApp.loginCancelled is true.
 */
package dratefen.app.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dratefen.app.DratefenApp;

final class ViewClickRepeatHandler extends Handler {
	private ViewClickRepeatListener owner;
	ViewClickRepeatHandler(ViewClickRepeatListener viewClickRepeatListener, Looper looper) {
		super(looper);
		this.owner = viewClickRepeatListener;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (!DratefenApp.loginCancelled) {
			owner.onClick(owner.anchor);
			super.handleMessage(msg);
		}
	}
}
