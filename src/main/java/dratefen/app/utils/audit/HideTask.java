/*
 * Runnable posted to the loader's main-thread handler to end a load: it hides the bar, shows the
 * given drawable and clears the loader's shared hideTask field.
 */
package dratefen.app.utils.audit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class HideTask implements Runnable {
	
	private ImageLoader loader;
	
	private final ProgressBar bar;
	private final ImageView view;
	private final Drawable placeholder;

	HideTask(final ImageLoader imageLoader, final ProgressBar bar,
			final ImageView view, final Drawable placeholder) {
		this.loader = imageLoader;
		this.bar = bar;
		this.view = view;
		this.placeholder = placeholder;
	}

	@Override
	public final void run() {
		if (bar != null) {
			// INVISIBLE keeps the bar's layout space.
			bar.setVisibility(View.INVISIBLE);
		}
		view.setImageDrawable(placeholder);
		loader.hideTask = null;
	}
}
