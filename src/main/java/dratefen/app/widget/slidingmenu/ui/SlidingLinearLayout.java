/*
 * A LinearLayout that intercepts every touch while the shared menuOpened flag is set, so its
 * children receive none. When the flag is clear, it falls back to LinearLayout's normal
 * interception.
 */
package dratefen.app.widget.slidingmenu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
	private float lastTouchX = -1.0f;
	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = (int) ev.getRawX();
		}
		if (MenuHorizontalScrollView.menuOpened) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
    }
}
