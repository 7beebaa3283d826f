/*
 * Decodes an Android resource, named by its numeric id passed as the load data, into a bitmap
 * scaled toward a square of imageSize pixels per side. It makes two passes: one that reads only
 * the bounds to choose a sample size, and one that decodes from the raw resource stream.
 */
package dratefen.app.utils.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ResourceImageWorker extends ImageWorker {
    public ResourceImageWorker(Context context, int imageSize) {
        super(context);
        // One size sets both sides, so every decode aims at a square target.
        reqWidth = imageSize;
        reqHeight = imageSize;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // The data must be a decimal resource id; any other text throws NumberFormatException.
        int resId = Integer.parseInt(String.valueOf(data));
        Resources res = context.getResources();
        int reqWidth = this.reqWidth;
        int reqHeight = this.reqHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Example with a 400x300 image and size 100: width is larger, so round(300/100) is 3, and
        // 120000/9 stays under 20000, so the sample size is 3.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        InputStream stream = res.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                // The finally block closes the stream even when decoding throws.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
