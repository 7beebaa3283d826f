/*
 * Up-votes the stored row through the adapter, handing it a main-looper ViewClickHandler built
 * around this listener. The list is redrawn only when vote returns true.
 */
package dratefen.app.adapter;

import android.os.Looper;
import android.view.View;

/**
 * A row's up-vote button; logged out, the click is parked and replayed after a login.
 */
final class ViewClickListener implements View.OnClickListener {
	View anchor;
	private final ArticleListAdapter adapter;
	private final int position;

	ViewClickListener(ArticleListAdapter adapter, int position, View anchor) {
		this.adapter = adapter;
		this.position = position;
		this.anchor = anchor;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.vote(position, "up", new ViewClickHandler(this, Looper.getMainLooper()))) {
			adapter.notifyDataSetChanged();
		}
	}
}
