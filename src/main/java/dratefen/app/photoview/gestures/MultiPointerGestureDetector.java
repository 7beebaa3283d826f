/*
 * Extends the drag and fling detector to multitouch by following one active pointer id. Before
 * each event goes to the base class, onTouchEvent updates that id and resolves its current index.
 * The id is the first pointer on down, is cleared on up or cancel, and passes to another pointer
 * when the active one lifts. The overridden getX and getY read coordinates at that index.
 */
package dratefen.app.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import dratefen.app.utils.CommonUtil;

@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

  /**
   * Marks that no pointer is active; findPointerIndex then looks up id 0 instead.
   */
  private static final int INVALID_POINTER_ID = -1;

  private int activePointerId = INVALID_POINTER_ID;
  private int activePointerIndex = 0;

  public MultiPointerGestureDetector(Context context) {
    super(context);
  }

  @Override
  final float getX(MotionEvent e) {
    float x;
    
    // If reading at the active index throws, for example when the index lookup failed, the event's
    // default coordinate is used instead.
    try {
    	x = e.getX(activePointerIndex);
    } catch (Exception exception) {
    	x = e.getX();
    }
    
    return x;
  }

  @Override
  final float getY(MotionEvent e) {
	    float y;
	    
	    try {
	    	y = e.getY(activePointerIndex);
	    } catch (Exception exception) {
	    	y = e.getY();
	    }
	    
	    return y;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      activePointerId = ev.getPointerId(0);
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      activePointerId = INVALID_POINTER_ID;
      break;
    case MotionEvent.ACTION_POINTER_UP:
      final int pointerIndex = CommonUtil.secondByte(ev.getAction());
      final int pointerId = ev.getPointerId(pointerIndex);
      if (pointerId == activePointerId) {
        // This was our active pointer going up. Choose a new
        // active pointer and adjust accordingly.
        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
        activePointerId = ev.getPointerId(newPointerIndex);
        // The last position is reset to the replacement pointer, so the next move delta starts
        // from where that finger is and does not jump.
        lastX = ev.getX(newPointerIndex);
        lastY = ev.getY(newPointerIndex);
      }
      break;
    }

    // This runs after the switch so the index matches the id chosen for this event, before the
    // base class reads coordinates with it.
    activePointerIndex = ev
        .findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);

    return super.onTouchEvent(ev);
  }
}
