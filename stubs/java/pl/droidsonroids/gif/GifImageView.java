// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): an ImageView that shows
// a GIF file's first frame, still, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the first frame of the file at path; false when it cannot be decoded. The size the
	 * caller gives is left to its layout params.
	 */
	public boolean playFromLocalPath(String path, int width, int height) {
		// Decodes one still frame; the library's GifImageView animates GIFs.
		Bitmap frame = BitmapFactory.decodeFile(path);
		if (frame == null) {
			return false;
		}
		setImageBitmap(frame);
		return true;
	}
}
