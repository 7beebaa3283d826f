/*
 * Adapts android.widget.Scroller to the ScrollerBase interface. fling starts a bounded motion, and
 * callers then poll computeScrollOffset and read the current position until isFinished.
 */
package dratefen.app.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

public final class PlainScroller extends ScrollerBase {

  private final Scroller scroller;
 
  public PlainScroller(Context context) {
    scroller = new Scroller(context);
  }

  @Override
  public final void fling(int startX, int startY, int velocityX,
      int velocityY, int minX, int maxX, int minY, int maxY, int overX,
      int overY) {
    // Scroller.fling takes no overscroll arguments, so overX and overY are not passed on.
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
  }

  @Override
  public final void forceFinished(boolean finished) {
    scroller.forceFinished(true);
  }

  @Override
  public final boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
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
