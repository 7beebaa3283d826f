package dratefen.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that masks its drawable with the bitmap returned by
 * {@link #createMask()}, using the DST_IN transfer mode.
 */
public abstract class MaskedImage extends ImageView {
	private Paint paint;

	private Bitmap maskBitmap;

	private static final Xfermode maskXfermode;

	/**
	 * @return The mask bitmap for this view.
	 */
	public abstract Bitmap createMask();

	public MaskedImage(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaskedImage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(final Context context) {
		super(context);
	}

	static {
		// DST_IN keeps the already drawn pixels only where the mask is opaque, scaled by the
		// mask's alpha.
		maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final Drawable drawable = getDrawable();
		// With no drawable, nothing is drawn, not even the mask.
		if (drawable != null) {
			// Created once on the first draw. Filtering is off, so the mask is not smoothed when
			// scaled.
			if (paint == null) {
				paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setXfermode(maskXfermode);
			}

			// Here we get the height and width of the view
			final float width = getWidth();
			// The drawable is stretched to the full view size, regardless of scale type or
			// padding.
			final float height = getHeight();

			// create new layer with the width and the height
			final int layerId = canvas
					.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
			drawable.setBounds(0, 0, (int) width, (int) height);
			drawable.draw(canvas);

			// The cached mask is rebuilt only when missing or recycled, not when the view size
			// changes.
			if (maskBitmap == null || maskBitmap.isRecycled()) {
				maskBitmap = createMask();
			}

			// Drawn into the layer opened above, so DST_IN clips only the drawable, not what lies
			// beneath the view.
			canvas.drawBitmap(maskBitmap, 0, 0, paint);
			// Restoring composites the masked layer back onto the canvas.
			canvas.restoreToCount(layerId);
		}
	}

}
