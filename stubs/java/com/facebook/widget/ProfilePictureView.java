// Stand-in for the Facebook SDK 3.x ProfilePictureView: a FrameLayout that shows the profile's
// picture, fetched from graph.facebook.com/<id>/picture on a background thread; none for a null id.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ProfilePictureView extends FrameLayout {

	private final ImageView image;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final void setProfileId(final String profileId) {
		image.setImageDrawable(null);
		// A null id leaves the view blank, while the SDK view shows its default blank-profile
		// image.
		if (profileId == null) {
			return;
		}
		new Thread("profile-picture") {
			@Override
			public void run() {
				try (InputStream in = new URL("http://graph.facebook.com/" + profileId + "/picture").openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable() {
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
