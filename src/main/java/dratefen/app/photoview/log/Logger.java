/*
 * Thin instance wrapper over android.util.Log debug and info calls that returns Log's result.
 */
package dratefen.app.photoview.log;

import android.util.Log;

public class Logger {
  public int debug(String tag, String message) {
    return Log.d(tag, message);
  }

  public int info(String tag, String message) {
    return Log.i(tag, message);
  }
}
