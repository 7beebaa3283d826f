/*
 * Adds pinch scaling on top of multi-pointer drag and fling. Each event goes first to a platform
 * ScaleGestureDetector and then to the inherited drag logic. The scale listener passes each finite
 * scale factor and the focus point to the same OnGestureListener used for drags. isInProgress
 * reports whether the platform detector is in the middle of a pinch.
 */
package dratefen.app.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public final class ScaleGestureHelper extends MultiPointerGestureDetector {

  private ScaleGestureDetector scaleDetector;

  public ScaleGestureHelper(Context context) {
    super(context);

    ScaleGestureDetector.OnScaleGestureListener scaleListener = 
      new ScaleGestureDetector.OnScaleGestureListener() {

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // NaN or infinite factors are not reported, and returning false lets the platform detector
        // keep accumulating from its previous span.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
          return false;

        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets every pinch begin without conditions.
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {}
    };
    
    scaleDetector = new ScaleGestureDetector(context, scaleListener);
  }

  @Override
  public final boolean isInProgress() {
    return scaleDetector.isInProgress();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Both detectors see every event, so a two-finger gesture can produce scale and drag callbacks
    // on the same event.
    scaleDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }
}
