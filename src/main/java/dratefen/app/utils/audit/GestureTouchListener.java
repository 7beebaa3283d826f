package dratefen.app.utils.audit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for gestures; it currently consumes no touch events.
 */
public class GestureTouchListener implements View.OnTouchListener {
	private static final String TAG = GestureTouchListener.class.getName();
	private boolean consumed  = false;
	/** Callback interface that listeners can implement. */
	public interface GestureCallback {
	}

	/**
	 * @param context
	 *            context used to read the view configuration.
	 * @param callback
	 *            the callback.
	 */
	public GestureTouchListener(final Context context,
			final GestureCallback callback) {
		// The context must not be null; it is used immediately.
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		float densityInPx = context.getResources().getDisplayMetrics().density;

		int scaledMaximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Does not consume the touch event.
	 * 
	 * @param view
	 *            the touched view.
	 * @param event
	 *            the touch event.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Returning false leaves every event unconsumed, so the view's own touch handling still
		// receives it.
		return false;
	}
}
