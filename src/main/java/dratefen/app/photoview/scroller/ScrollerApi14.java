/*
 * An OverScrollerFling whose final computeScrollOffset calls the inherited OverScroller directly.
 */
package dratefen.app.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public final class ScrollerApi14 extends OverScrollerFling {

  public ScrollerApi14(Context context) {
    super(context);
  }

  @Override
  public final boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
  }
}
