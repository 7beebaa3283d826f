package dratefen.app.utils;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.b.a_2;

/**
 * Start-up set-up and storage paths.
 */
public final class AppUtils {
	/** Measures the screen for the menu and the viewers (a_2.a, a_2.b). */
	public static void setup(FragmentActivity activity) {
		a_2.a(activity);
	}

	/** The SD card's path, or "" when none is mounted. */
	public static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
