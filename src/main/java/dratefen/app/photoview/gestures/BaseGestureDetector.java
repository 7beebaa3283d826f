/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener.
 * onTouchEvent records the down position and waits until movement passes the system touch slop.
 * After that it reports deltas through onDrag. On release it measures velocity with a
 * VelocityTracker and calls onFling when the speed reaches the minimum fling velocity. lastX and
 * lastY carry the last reported position between events, and subclasses override getX and getY to
 * read another pointer. setListener must be called before moves or releases arrive, because
 * listener is used without a null check.
 */
package dratefen.app.photoview.gestures;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector {

	protected OnGestureListener listener;

	/**
	 * Both thresholds come from ViewConfiguration scaled for screen density, so they are in
	 * pixels, like the event coordinates they are compared with.
	 */
	final float touchSlop;
	final float minFlingVelocity;

	private boolean isDragging;
	float lastX;
	float lastY;

	private VelocityTracker velocityTracker;

	public BaseGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getX(MotionEvent e) {
		return e.getX();
	}

	public void setListener(OnGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Always false here; ScaleGestureHelper overrides it to report an ongoing pinch.
	 */
	public boolean isInProgress() {
		return false;
	}

	float getY(MotionEvent e) {
		return e.getY();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The raw action is compared, so pointer down and pointer up actions match none of these
		// cases and change nothing here.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}

			lastX = getX(ev);
			lastY = getY(ev);
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			final float x = getX(ev);
			final float y = getY(ev);
			final float dx = x - lastX, dy = y - lastY;

			// Example: with touchSlop 8, a move of dx 6 and dy 6 from the down point has length
			// about 8.49, so dragging starts and onDrag(6, 6) fires on that same move.
			if (!isDragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				isDragging = (float) Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (isDragging) {
				listener.onDrag(dx, dy);

				// The last position moves only while dragging, so before the slop is crossed each
				// delta is measured from the down point rather than the previous move.
				lastX = x;
				lastY = y;

				// A move that arrives without an earlier down finds no tracker, and the null check
				// skips recording it.
				if (velocityTracker != null) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDragging) {
				if (null != velocityTracker) {
					lastX = getX(ev);
					lastY = getY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					// Units of 1000 give pixels per second, the same unit as minFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					// If the velocity is greater than minVelocity, call
					// listener
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}
}
