/*
 * Runnable posted to the main thread when a load is queued: it shows the progress bar with a small
 * starting value and puts the loading drawable in the view.
 */
package dratefen.app.utils.audit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class ShowTask implements Runnable {
	
	private ImageLoader loader;
	
	private final ProgressBar bar;
	private final int max;
	private final ImageView view;
	private final Drawable loadingDrawable;
	
	ShowTask(final ImageLoader imageLoader, final ProgressBar bar, final int maxBarProgress, final ImageView view, final Drawable loadingDrawable) {
		this.loader = imageLoader;
		this.bar = bar;
		this.max = maxBarProgress;
		this.view = view;
		this.loadingDrawable = loadingDrawable;
	}

	@Override
	public final void run() {
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
			// With a max of 100, as ImageLoader.load passes, this is (int)(7 + 1) = 8.
			bar.setProgress((int) (0.07 * max + 1));
			bar.setMax(max);
		}
		view.setImageDrawable(loadingDrawable);
	}
}
