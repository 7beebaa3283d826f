/*
 * Dialog-style activity that closes on any touch. The finished flag lets finish() dismiss the
 * dialog and call super.finish() only once, however many touches arrive.
 */
package dratefen.app.share;

import android.os.Bundle;
import android.view.MotionEvent;

import dratefen.app.activity.base.CommDialogActivity;

public class ShareActivity extends CommDialogActivity {

	private boolean finished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getBooleanExtra("collect", true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		
		if(!finished){
			
			finished = true;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			super.finish();
		}
	}
}
