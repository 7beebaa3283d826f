/*
 * Groups one row's placeholder, loading view and progress bar with the size and loaded counters,
 * plus a handler bound to the main looper so that progress messages it receives run on the UI
 * thread.
 */
package dratefen.app.adapter;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A row's thumbnail views while the thumbnail loads (driven by ArticleProgressHandler).
 */
final class ArticleProgressHolder {
	View placeholder;
	View loadingView;
	ProgressBar progressBar;
	int size;
	int loaded;
	final ArticleProgressHandler handler;

	ArticleProgressHolder(View placeholder, View loadingView, ProgressBar progressBar) {
		this.placeholder = placeholder;
		this.loadingView = loadingView;
		this.progressBar = progressBar;
		this.handler = new ArticleProgressHandler(this, Looper.getMainLooper());
	}
}
