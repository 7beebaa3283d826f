/*
 * Holds everything one row needs to fetch its large image. A click, or a later direct retry, hides
 * the action view, clears the target and asks the ImageFetcher to load the URL into it. It passes
 * a main-looper DownloadProgressHandler built around this listener, so the handler can reach these
 * package-visible fields.
 */
package dratefen.app.adapter;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dratefen.app.utils.download.ImageFetcher;

/**
 * Downloads a row's large image (or GIF) with progress; DownloadProgressHandler shows the
 * progress, and the retry action on failure.
 */
final class DownloadClickListener implements View.OnClickListener {
	ImageView icon;
	View actionView;
	View progressContainer;
	ProgressBar progressBar;
	ImageView target;
	String url;
	/**
	 * The size and loaded counters sit beside the progress bar for whoever tracks the download,
	 * since nothing in this class writes them.
	 */
	int size;
	int loaded;
	private final ImageFetcher loader;

	DownloadClickListener(ImageFetcher loader, String url, ImageView target, ImageView icon, View actionView,
			View progressContainer, ProgressBar progressBar) {
		this.loader = loader;
		this.url = url;
		this.target = target;
		this.icon = icon;
		this.actionView = actionView;
		this.progressContainer = progressContainer;
		this.progressBar = progressBar;
	}

	@Override
	public final void onClick(View v) {
		retry();
	}

	final void retry() {
		actionView.setVisibility(View.GONE);
		// the view's failed task for this url would make loadImage wait for it instead of starting
		target.setImageDrawable(null);
		loader.loadImage(url, target, new DownloadProgressHandler(this, Looper.getMainLooper()), 0);
	}
}
