/*
 * Shows the image at the picpath extra in a plain ImageView. A tap finishes the screen and, when a
 * path was given, returns RESULT_OK with that URI as the result data.
 */
package dratefen.app.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture attached to a post (extra picpath); a tap closes it and hands the picture back.
 */
public class Publish_Image extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra("picpath");
		ImageView image = new ImageView(this);
		// Without a path the view stays empty, and a tap finishes with no result set, which the
		// caller receives as RESULT_CANCELED.
		if (path != null) {
			image.setImageURI(Uri.parse(path));
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (path != null) {
					setResult(RESULT_OK, new Intent().setData(Uri.parse(path)));
				}
				finish();
			}
		});
		setContentView(image);
	}
}
