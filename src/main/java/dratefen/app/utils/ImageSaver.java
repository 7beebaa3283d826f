/*
 * Writes an image into a folder under the SD card root in one of two ways: by copying an existing
 * file byte for byte, or by compressing a Bitmap. Both build the destination through target(). The
 * saved path reaches the caller only as message 1 on its Handler, sent after the output stream is
 * closed. On any exception the error is only logged and no message is sent.
 */
package dratefen.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a viewer's image as dir/name on the SD card; on success the handler gets what 1 with the
 * saved file's path as obj.
 */
public final class ImageSaver {

	/** Copies the downloaded file at path (a GIF keeps its frames). */
	public static void save(String path, String name, String dir, Handler handler) {
		try {
			File file = target(name, dir);
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in chunks of at most 8192 bytes and writes only count bytes each time, so a
			// short last read adds no stale buffer bytes.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			handler.obtainMessage(1, file.getPath()).sendToTarget();
		} catch (Exception e) {
			CommonUtil.logError("ImageSaver save:" + e);
		}
	}

	/** Writes the decoded bitmap, as PNG when name ends with ".png", else as JPEG. */
	public static void save(Bitmap bitmap, String name, String dir, Handler handler) {
		try {
			File file = target(name, dir);
			OutputStream out = new FileOutputStream(file);
			// The suffix check is case-sensitive, so a name ending in ".PNG" is written as JPEG.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			handler.obtainMessage(1, file.getPath()).sendToTarget();
		} catch (Exception e) {
			CommonUtil.logError("ImageSaver save:" + e);
		}
	}

	private static File target(String name, String dir) {
		File folder = new File(AppUtils.getSdCardPath(), dir);
		// The result of mkdirs is not used; it is also false when the folder already exists.
		folder.mkdirs();
		return new File(folder, name);
	}
}
