/*
 * Stores the current time in milliseconds under "<tag>_last" in the private "list_state"
 * preferences file, one entry per tag, committed synchronously.
 */
package dratefen.app.utils;

import android.content.Context;

public class ListStateUtil {
  private static final String TAG = ListStateUtil.class.getName();
  private static final String PREFERENCE_LIST_STATE = "list_state";

  public static void saveLastTime(Context context, String tag) {
    String prefKey = tag + "_last";
    long lastTime = System.currentTimeMillis();
    context.getSharedPreferences(PREFERENCE_LIST_STATE,
        Context.MODE_PRIVATE).edit().putLong(prefKey, lastTime).commit();
  }
}
