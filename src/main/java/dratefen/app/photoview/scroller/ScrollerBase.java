/*
 * The fling scroller abstraction: fling sets the start offset, velocity and bounds,
 * computeScrollOffset advances and returns false when done, getCurrX and getCurrY read the offset,
 * and forceFinished stops the fling early.
 */
package dratefen.app.photoview.scroller;

/**
 * The fling scroller PhotoViewAttacher drives: a fling from a start offset within bounds, then
 * the current offset read on each frame until it is finished.
 */
public abstract class ScrollerBase {

	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
			int maxX, int minY, int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean computeScrollOffset();

	public abstract boolean isFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
