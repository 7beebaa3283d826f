/*
 * Adapts android.widget.OverScroller to the ScrollerBase interface used for fling animation. fling
 * starts the motion within the given bounds. Callers then poll computeScrollOffset and read
 * getCurrX and getCurrY until isFinished reports true.
 */
package dratefen.app.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerFling extends ScrollerBase {
	/**
	 * Protected so ScrollerApi14 can call the same OverScroller directly.
	 */
	protected final OverScroller scroller;
	private boolean isFlinging = false;

	public OverScrollerFling(Context context) {
		this.scroller = new OverScroller(context);
	}

	@Override
	public final void fling(int startX, int startY, int velocityX,
			int velocityY, int minX, int maxX, int minY, int maxY, int overX,
			int overY) {
		// Overscroll distances are passed as 0, so the fling stops at the min and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, 0, 0);
	}

	@Override
	public final void forceFinished(boolean finished) {
		scroller.forceFinished(true);
	}

	@Override
	public boolean computeScrollOffset() {
		return this.scroller.computeScrollOffset();
	}

	@Override
	public final boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public final int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public final int getCurrY() {
		return scroller.getCurrY();
	}
}
