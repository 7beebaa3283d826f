package dratefen.app.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A zoomable ImageView. Scaling and gestures are handled by a
 * {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView implements Zoomable {

	private PhotoViewAttacher attacher;
	/**
	 * No initializer on purpose: a value stored while the ImageView constructor runs would be
	 * wiped by one.
	 */
	private ScaleType pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// ImageView's own setter is called because the overridden one would only store a pending
		// type while attacher is still null.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);

		// ImageView's constructor may set a scale type from XML before the attacher exists; apply
		// it now.
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	/**
	 * Get the current {@link PhotoViewAttacher} for this view.
	 * 
	 * @return the attacher.
	 */
	public final PhotoViewAttacher getAttacher() {
		return attacher;
	}

	/**
	 * Returns the attacher's current scale.
	 */
	@Deprecated
	public final float getScale() {
		return attacher.getScale();
	}

	/**
	 * Enables or disables zooming on the attacher.
	 */
	public final void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
	}

	/**
	 * Sets the scale type on the attacher, or keeps it until the attacher
	 * exists. The second argument is ignored.
	 */
	public final void applyScaleType(ScaleType scaleType, int mode) {
		if (attacher != null) {
			attacher.setScaleType(scaleType, 0);
		} else {
			pendingScaleType = scaleType;
		}
	}

	/**
	 * @deprecated Use {@link #setScale(float)} instead.
	 * 
	 * @param scaleCompat
	 *            - The new scale
	 */
	@Deprecated
	public final void setScaleCompat(float scaleCompat) {
		setScale(scaleCompat);
	}

	/**
	 * Set Photo View's scale
	 * 
	 * @param scale
	 *            - The new scale
	 */
	public final void setScale(float scale) {
		attacher.setScale(scale);
	}

	/**
	 * Sets the allowed minimum scale for the image.
	 * 
	 * @param min
	 *            - Minimum allowed scale for the image
	 */
	@Deprecated
	public final void setMinimumScale(float min) {
		attacher.setMinimumScale(min);
	}

	/**
	 * @deprecated Use {@link #setMediumScale(float)} instead.
	 * 
	 * @param mediumScaleCompat
	 *            - new medium scale value
	 */
	@Deprecated
	public final void setMediumScaleCompat(float mediumScaleCompat) {
		setMediumScale(mediumScaleCompat);
	}

	/**
	 * 
	 * @param mediumScale
	 *            - new medium scale value
	 */
	public final void setMediumScale(float mediumScale) {
		attacher.setMediumScale(mediumScale);
	}

	/**
	 * Sets the allowed maximum scale for the image.
	 * 
	 * @param maximumScale
	 *            - Maximum allowed scale for the image
	 */
	public final void setMaximumScale(float maximumScale) {
		attacher.setMaximumScale(maximumScale);
	}

	/**
	 * @return - The current ImageView.ScaleType, as held by the attacher.
	 */
	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	/**
	 * Sets the scale type on the attacher, or keeps it until the attacher
	 * exists.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		if (attacher != null) {
			attacher.setScaleType(scaleType, 0);
		} else {
			pendingScaleType = scaleType;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Called before super. attacher must be non-null here, including after setAttacher.
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The null check matters because ImageView's constructor can set an image from XML before
		// the attacher is created.
		super.setImageDrawable(drawable);
		// Update attached data
		if (null != attacher) {
			attacher.update();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Update attached data
		if (null != attacher) {
			attacher.update();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ImageView#setImageURI(android.net.Uri)
	 */
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// Update attached data
		if (null != attacher) {
			attacher.update();
		}
	}

	/**
	 * Register a callback to be invoked when the Photo is long pressed
	 * 
	 * @param listener
	 *            - Listener to be registered.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// The listener goes to the attacher; the View's own long-click listener is never set.
		attacher.setOnLongClickListener(listener);
	}

	/**
	 * Replaces the attacher without cleaning up the previous one.
	 */
	public final void setAttacher(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}
}
