/*
 * Small wrappers used at start-up. setup must run before any code reads the CommonUtil width
 * fields, and getSdCardPath checks the mount state before asking for the storage path.
 */
package dratefen.app.utils;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;

/**
 * Start-up set-up and storage paths.
 */
public final class AppUtils {
	/** Measures the screen for the menu and the viewers (CommonUtil.screenWidth, CommonUtil.halfScreenWidth). */
	public static void setup(FragmentActivity activity) {
		CommonUtil.initScreenWidth(activity);
	}

	/** The SD card's path, or "" when none is mounted. */
	public static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
