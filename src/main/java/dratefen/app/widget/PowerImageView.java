/*
 * ImageView that draws a play icon over its image when the path given to setSource or
 * setSourceBounded contains ".gif" and gifStopped is false. The icon is centred in the viewWidth
 * by viewHeight box passed with the path. setSourceBounded can also set a smaller height for
 * vertical centring.
 */
package dratefen.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import dratefen.app.R;

public class PowerImageView extends ImageView {
	private Bitmap playIcon = null;
	/**
	 * Stay 10 until a setSource call sets them.
	 */
	private int viewWidth = 10;
	private int viewHeight = 10;

	/**
	 * -1 means no bound, so the icon is centred in the full viewHeight.
	 */
	private float boundHeight = -1;
	/**
	 * Define if the gif has been stopped or not
	 */
	private boolean gifStopped = false;
	private String imagePath= null;

	public PowerImageView(Context context) { 
		super(context);
	}

	public PowerImageView(final Context context, String path) {
		super(context);
	}

	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param imagePath
	 *            the imagePath to set
	 */
	public final void setSource(final String imagePath, final int viewWidth, final int viewHeight) {
		this.imagePath = imagePath;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	public final void setSourceBounded(final String imagePath, final int viewWidth, final int viewHeight, final float boundHeight) {
		this.imagePath = imagePath;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.boundHeight = boundHeight;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// A RuntimeException from the image draw is printed, not rethrown, so the icon is still
		// drawn.
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// draw a play icon centered over gif images
		if (imagePath != null && imagePath.contains(".gif") && !gifStopped) {
			// The icon is decoded once, on first need, and reused on later draws.
			if(playIcon == null){
				playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.start_play);
			}
			// For a viewWidth of 200 and an icon 60 wide, x = (200 - 60) / 2 = 70.
			int playIconX = (viewWidth - playIcon.getWidth()) / 2;
			int playIconY = (viewHeight - playIcon.getHeight()) / 2;
			// For a boundHeight of 150, a viewHeight of 300 and an icon 60 high, y = (150 - 60) /
			// 2 = 45 instead of 120.
			if(boundHeight > 0 && boundHeight < viewHeight){
				playIconY = (int) ((boundHeight - playIcon.getHeight()) / 2);
			}
			canvas.drawBitmap(playIcon, playIconX, playIconY, null);
		} 
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
