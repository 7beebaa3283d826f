/*
 * ViewPager whose paging can be switched off. While swipeEnabled is false, both touch hooks return
 * false, so the pager neither intercepts nor handles drags. While it is on, the superclass handles
 * touches, and the exceptions caught here are logged and reported as unhandled.
 */
package dratefen.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import dratefen.app.utils.CommonUtil;

/**
 * A ViewPager whose swiping can be turned off by calling setSwipeEnabled(boolean enable)
 */
public class FunnyViewPager extends ViewPager {
	private boolean swipeEnabled ;

	public FunnyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 // Both constructors start with swiping on.
		 swipeEnabled = true;
	}

	public FunnyViewPager(Context context) {
		super(context);
		
		swipeEnabled = true;
	}

	public final void setSwipeEnabled(final boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (swipeEnabled) {
			try {
				// Only IllegalArgumentException and ArrayIndexOutOfBoundsException are caught.
				// Either one falls through to return false, so this event is not intercepted.
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				CommonUtil.logDebugCaller("------IllegalArgumentException");
			} catch (ArrayIndexOutOfBoundsException e1) {
				CommonUtil.logDebugCaller("------onInterceptTouch ArrayIndexOutOfBoundsException");
			}
			return false;
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (swipeEnabled) {
			try {
				// Here only ArrayIndexOutOfBoundsException is caught.
				return super.onTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
				CommonUtil.logDebugCaller("------onTouchEvent ArrayIndexOutOfBoundsException");
			}
			return false;
		}
		return false;
	}

}
