/*
 * A ViewFlipper subclass with only the constructors for code and for XML inflation; it changes
 * none of ViewFlipper's behaviour.
 */
package dratefen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The groups' content area, where the embedded screens' windows are shown.
 */
public class MyViewFlipper extends ViewFlipper {
	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
