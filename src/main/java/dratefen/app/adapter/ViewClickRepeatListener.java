/*
 * Mirrors the up-vote listener but sends "dn" to the adapter's vote with a main-looper
 * ViewClickRepeatHandler built around this listener. The list is refreshed only when vote returns
 * true.
 */
package dratefen.app.adapter;

import android.os.Looper;
import android.view.View;

/**
 * A row's down-vote button; logged out, the click is parked and replayed after a login.
 */
final class ViewClickRepeatListener implements View.OnClickListener {
	View anchor;
	private final ArticleListAdapter adapter;
	private final int position;

	ViewClickRepeatListener(ArticleListAdapter adapter, int position, View anchor) {
		this.adapter = adapter;
		this.position = position;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.vote(position, "dn", new ViewClickRepeatHandler(this, Looper.getMainLooper()))) {
			adapter.notifyDataSetChanged();
		}
	}
}
