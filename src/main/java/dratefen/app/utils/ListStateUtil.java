package dratefen.app.utils;

import android.content.Context;

public class ListStateUtil {
  private static final String TAG = ListStateUtil.class.getName();
  private static final String PREFERENCE_LIST_STATE = "list_state";

  public static void saveLastTime(Context lvContext, String tag) {
    String lvPrefTag = tag + "_last";
    long lvLastTime = System.currentTimeMillis();
    lvContext.getSharedPreferences(PREFERENCE_LIST_STATE,
        Context.MODE_PRIVATE).edit().putLong(lvPrefTag, lvLastTime).commit();
  }
}
