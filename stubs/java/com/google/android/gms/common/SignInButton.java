// Stand-in for the Google Play services SignInButton: a plain Button (labelled when the layout
// gives it no text); the code handles its clicks.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

	public static final int SIZE_WIDE = 1;

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Sign in with Google");
		}
	}

	/**
	 * Ignores size, unlike the Play services button.
	 */
	public void setSize(int size) {
	}
}
