/*
 * Keeps one Logger, created at class load, and hands it out from getInstance.
 */
package dratefen.app.photoview.log;

public final class LoggerHolder {

  private static Logger instance = new Logger();

  public static Logger getInstance() {
    return instance;
  }

}
