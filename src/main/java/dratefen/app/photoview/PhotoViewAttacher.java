/*
 * Every gesture ends on one path. onTouch feeds each event to both detectors, their callbacks post
 * a translate or scale onto suppMatrix, and checkAndDisplayMatrix re-centres or clamps the result
 * and pushes base times supp to the view. updateBaseMatrix needs a sized view and a drawable, so
 * update and onLayoutChange both run it before displaying. Each display pass writes atLeft and
 * atRight for onDrag to read, and scrollX and scrollY carry a fling's last offset from one frame
 * to the next.
 */
package dratefen.app.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView.ScaleType;

import dratefen.app.photoview.gestures.OnGestureListener;
import dratefen.app.photoview.gestures.ScaleGestureHelper;
import dratefen.app.photoview.scroller.ScrollerApi14;
import dratefen.app.photoview.scroller.ScrollerBase;

/**
 * Zoom and pan of a PhotoView through its image matrix: the base matrix fits the drawable by the
 * scale type (CENTER_CROP fills the view, any other type fits it centred), the supp matrix holds
 * the zoom and pan on top. ScaleGestureHelper reports drags, flings and pinches; a GestureDetector
 * gives double taps to DoubleTapHandler and long presses to the long-click listener. A pinch stops
 * at the maximum scale and a release under the minimum zooms back to it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		View.OnLayoutChangeListener {

	private final PhotoView imageView;
	/**
	 * Fits the drawable into the view and is rebuilt only by updateBaseMatrix.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Applied after baseMatrix, so getScale reads the zoom relative to the fitted size, where 1
	 * means just fitted.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch result of base then supp, reused by getDrawMatrix so that no frame allocates a new
	 * matrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, so the returned rect is overwritten on the next call and callers
	 * must not keep it.
	 */
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private float minScale = 1.0f, midScale = 1.75f, maxScale = 3.0f;
	private boolean zoomable = true;
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private final ScaleGestureHelper scaleDragDetector;
	private final GestureDetector gestureDetector;
	private View.OnLongClickListener longClickListener;
	private final ScrollerBase scroller;
	/**
	 * The offset the scroller last reported, kept so each fling frame translates only by the
	 * change since the previous frame.
	 */
	private int scrollX, scrollY;
	/** Whether the image's left / right edge is in the view: a drag towards it goes to the parent. */
	private boolean atLeft, atRight;

	/**
	 * Registers itself for touch and layout on the view. The drawable is first fitted when the
	 * view's size changes from zero or when update is called.
	 */
	public PhotoViewAttacher(PhotoView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDragDetector = new ScaleGestureHelper(imageView.getContext());
		scaleDragDetector.setListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
				}
			}
		});
		// Double taps go to a DoubleTapHandler built around this attacher, while long presses come
		// from the anonymous listener above.
		gestureDetector.setOnDoubleTapListener(new DoubleTapHandler(this));
		scroller = new ScrollerApi14(imageView.getContext());
	}

	public final PhotoView getImageView() {
		return imageView;
	}

	public final Drawable getDrawable() {
		return imageView.getDrawable();
	}

	/** No tap listeners are set in this app. */
	public final Object getOnPhotoTapListener() {
		return null;
	}

	public final Object getOnViewTapListener() {
		return null;
	}

	public final void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	public final float getMinimumScale() {
		return minScale;
	}

	public final float getMediumScale() {
		return midScale;
	}

	public final float getMaximumScale() {
		return maxScale;
	}

	public final void setMinimumScale(float scale) {
		minScale = scale;
	}

	public final void setMediumScale(float scale) {
		midScale = scale;
	}

	public final void setMaximumScale(float scale) {
		maxScale = scale;
	}

	public final void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	public final ScaleType getScaleType() {
		return scaleType;
	}

	/** A new type refits the image at scale 1; the mode is not used. */
	public final void setScaleType(ScaleType scaleType, int mode) {
		// Setting the same type again is ignored and keeps the current zoom.
		if (scaleType != this.scaleType) {
			this.scaleType = scaleType;
			update();
		}
	}

	/** The zoom on top of the fitted image. */
	public final float getScale() {
		// Only the X scale is read, because every scale applied here is uniform and X and Y stay
		// equal.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms about the view's centre. */
	public final void setScale(float scale) {
		// setScale replaces the whole supp matrix, so any pan is dropped, unlike the postScale
		// calls elsewhere.
		suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		checkAndDisplayMatrix();
	}

	/** Zooms to scale about (focusX, focusY) over 200 ms (every caller animates). */
	public final void zoomTo(final float scale, final float focusX, final float focusY, boolean animate) {
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		imageView.post(new Runnable() {
			public void run() {
				// t runs from 0 to 1 over 200 ms of uptime and is clamped, so the last frame lands
				// exactly on the target.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 200f);
				// postScale multiplies, so the step is the wanted scale divided by the current
				// one. For example, going from 1 to 3 at t 0.5 wants 2, and with the current scale
				// at 1.6 the step is 1.25.
				float step = (from + (scale - from) * t) / getScale();
				suppMatrix.postScale(step, step, focusX, focusY);
				checkAndDisplayMatrix();
				if (t < 1f) {
					imageView.postDelayed(this, 16);
				}
			}
		});
	}

	/** Where the image is drawn in the view, or null without an image. */
	public final RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		// Maps the drawable's intrinsic bounds through base and then supp, giving view
		// coordinates.
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	/** Refits a new image at scale 1. */
	public final void update() {
		updateBaseMatrix();
		suppMatrix.reset();
		checkAndDisplayMatrix();
	}

	/** Stops a fling when the view leaves its window. */
	public final void cleanup() {
		scroller.forceFinished(true);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// An attacher replaced by PhotoView.setAttacher leaves the matrix to the new one.
		if (imageView.getAttacher() == this && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
			// Only a size change refits the base, and unlike update the supp zoom and pan are
			// kept.
			updateBaseMatrix();
			checkAndDisplayMatrix();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false lets the view handle the touch itself when zooming is off or nothing is
		// shown.
		if (!zoomable || getDrawable() == null) {
			return false;
		}
		// Masking drops the pointer index, so only the first finger's down and the final up or
		// cancel match the cases below.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// The pager may take the touch back when a drag reaches the image's edge (onDrag).
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any running fling so the finger takes over at once.
			scroller.forceFinished(true);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
			RectF rect = getDisplayRect();
			zoomTo(minScale, rect.centerX(), rect.centerY(), true);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this listener.
		scaleDragDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Pans are ignored during a pinch so that the pinch focus alone moves the image.
		if (scaleDragDetector.isInProgress()) {
			return;
		}
		// Translates first and clamps afterwards, so any drag past an edge is undone by
		// checkAndDisplayMatrix.
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		ViewParent parent = imageView.getParent();
		// A move of at least 1 px towards an edge that is already in view releases the touch to
		// the parent. For example, a rightward drag (dx of 1 or more) with the left edge showing
		// lets the pager take over.
		if (parent != null && ((atLeft && dx >= 1f) || (atRight && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	/** velocityX/Y move the scroll offset (minus the image's left / top) within the image. */
	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		int width = imageView.getWidth(), height = imageView.getHeight();
		// The offset is how far the image's left or top lies beyond the view's, for example a left
		// edge at -300 gives 300.
		scrollX = Math.round(-rect.left);
		scrollY = Math.round(-rect.top);
		// maxX is the offset at which the right edge meets the view's right edge. For example, an
		// image 1500 wide in a 1000 wide view gives 500, widened if needed so the start offset
		// stays within bounds.
		int maxX = Math.max(scrollX, Math.round(rect.width() - width));
		int maxY = Math.max(scrollY, Math.round(rect.height() - height));
		scroller.fling(scrollX, scrollY, (int) velocityX, (int) velocityY, Math.min(scrollX, 0), maxX,
				Math.min(scrollY, 0), maxY, 0, 0);
		imageView.post(new Runnable() {
			public void run() {
				if (scroller.computeScrollOffset()) {
					// Each frame moves the image by the last offset minus the current one, so a
					// growing offset shifts the image left or up.
					suppMatrix.postTranslate(scrollX - scroller.getCurrX(), scrollY - scroller.getCurrY());
					checkAndDisplayMatrix();
					scrollX = scroller.getCurrX();
					scrollY = scroller.getCurrY();
					// Reposting stops once computeScrollOffset reports the fling done, including
					// after cleanup or a new touch forces it finished.
					imageView.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// At or above maxScale only shrinking factors pass, so one step can overshoot. For
		// example, at 2.9 a factor of 1.1 gives 3.19, after which further growth is refused.
		if (getScale() < maxScale || scaleFactor < 1f) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		float width = imageView.getWidth(), height = imageView.getHeight();
		// Without a drawable or before layout gives a size, the old base is kept, and
		// onLayoutChange reruns this once the size is known.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth(), imageHeight = drawable.getIntrinsicHeight();
		// For example, a 400x300 image in a 1000x500 view fits at min(2.5, 1.67) = 1.67, while
		// CENTER_CROP uses 2.5.
		float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(width / imageWidth, height / imageHeight)
				: Math.min(width / imageWidth, height / imageHeight);
		baseMatrix.setScale(scale, scale);
		// Centres the scaled image. In the 1.67 case the image becomes about 667x500, giving
		// offsets of about 167 and 0.
		baseMatrix.postTranslate((width - imageWidth * scale) / 2f, (height - imageHeight * scale) / 2f);
	}

	/** Centres an image smaller than the view, keeps a larger one over it, and shows the result. */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int width = imageView.getWidth(), height = imageView.getHeight();
		// For example, in a view 1000 wide, a 600 wide rect at left 100 moves by (1000 - 600) / 2
		// - 100 = 100, while a 1500 wide rect at left 50 moves by -50 so its left edge is pinned.
		float dx = rect.width() <= width ? (width - rect.width()) / 2f - rect.left
				: rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
		float dy = rect.height() <= height ? (height - rect.height()) / 2f - rect.top
				: rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
		suppMatrix.postTranslate(dx, dy);
		// Uses the corrected edges, so an image no wider than the view sets both flags.
		atLeft = rect.left + dx >= 0;
		atRight = rect.right + dx <= width;
		imageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		// Base comes first and supp second, so zoom and pan act in view coordinates on the already
		// fitted image.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}
}
