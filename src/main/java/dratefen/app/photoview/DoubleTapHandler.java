/*
 * Handles taps on a PhotoViewAttacher's image. A double tap cycles the zoom from minimum to medium
 * to maximum and back, centred on the tap point. A confirmed single tap reports whether it landed
 * inside the displayed image.
 */
package dratefen.app.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {
	
	private PhotoViewAttacher attacher;

	public DoubleTapHandler(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		if (attacher == null)
			return false;

		// An ArrayIndexOutOfBoundsException raised while zooming is swallowed, and the double tap
		// still counts as handled.
		try {
			float scale = attacher.getScale();
			float x = e.getX();
			float y = e.getY();

			// Step through medium and maximum scale, then back to minimum
			if (scale < attacher.getMediumScale()) {
				attacher.zoomTo(attacher.getMediumScale(), x, y, true);
			} else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
				attacher.zoomTo(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.zoomTo(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e2) {
		}
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		// Returning false leaves the down, move and up events of the double tap to other handlers.
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		// Without an attacher the tap is left unhandled.
		if (attacher == null) {
			return false;
		}
		attacher.getImageView();
		// The tap counts as handled only when a photo tap listener is set, the display rect
		// exists, and the tap falls inside it.
		if (attacher.getOnPhotoTapListener() != null) {
			RectF displayRect = attacher.getDisplayRect();

			if (null != displayRect) {
				if (displayRect.contains(e.getX(), e.getY())) {

					displayRect.width();
					displayRect.height();

					attacher.getOnPhotoTapListener();
					return true;
				}
			}

		}
		if (attacher.getOnViewTapListener() != null) {
			attacher.getOnViewTapListener();
			e.getX();
			e.getY();
		}
		// Taps outside the image, or any tap when no photo tap listener is set, return false.
		return false;
	}

}
