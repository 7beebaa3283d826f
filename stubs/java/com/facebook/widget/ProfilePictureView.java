// Stand-in for the Facebook SDK 3.x ProfilePictureView: an empty FrameLayout that shows no picture.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setProfileId(String profileId) {
	}
}
