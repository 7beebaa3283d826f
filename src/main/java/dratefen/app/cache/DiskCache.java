/*
 * Maps a key to a file inside one directory and decodes that file as a bitmap on read.
 * getDiskCacheDir picks the location, and open must succeed in making the directory before any
 * DiskCache exists.
 */
package dratefen.app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import dratefen.app.utils.CommonUtil;

import java.io.File;

/**
 * Image files in one folder, each named as the fetchers name theirs (CommonUtil.md5 of its URL); that
 * name is the key.
 */
public final class DiskCache {
	private final File directory;
	private CompressFormat compressFormat = CompressFormat.JPEG;
	private int compressQuality = 70;

	private DiskCache(File directory) {
		this.directory = directory;
	}

	/**
	 * Prefers the external app cache and falls back to internal cache storage when that is null,
	 * then appends uniqueName as a child folder of it.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = CommonUtil.getExternalCacheDir(context);
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir.getPath() + File.separator + uniqueName);
	}

	/** Null when the folder cannot be made. */
	public static DiskCache open(File directory, int maxSize, int memoryClass) {
		if (!directory.exists() && !directory.mkdirs()) {
			return null;
		}
		return new DiskCache(directory);
	}

	public void setCompressParams(CompressFormat format, int quality) {
		this.compressFormat = format;
		this.compressQuality = quality;
	}

	/**
	 * A missing file gives null without touching the decoder, and BitmapFactory also returns null
	 * for a file it cannot decode.
	 */
	public Bitmap get(String key) {
		File file = new File(directory, key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
