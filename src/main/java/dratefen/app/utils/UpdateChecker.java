/*
 * Fetches version and ad settings from the server into static AppConfig fields, then reports
 * whether the latest build is newer than the installed version code. checkUpdate fetches on every
 * call over Wi-Fi and at most once per 24 hours otherwise. checkUpdateForced always fetches and
 * skips the logs handling. fetchVersionInfo catches its own errors, so the comparison uses
 * whatever AppConfig holds afterwards.
 */
package dratefen.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import dratefen.app.AppConfig;
import dratefen.app.DratefenApp;

import org.json.JSONObject;

public final class UpdateChecker {
  private static String logs = "";

  /**
   * The keys build, version, debugbuild, change and ads510 are required and throw if missing. That
   * exception is caught below and leaves the fields already set in place; the optional keys
   * override AppConfig only when present.
   */
  private static void fetchVersionInfo(Context context, boolean all) throws Exception {
    CommonUtil.logDebug("VersionUtil", "getServiceVersion");

    try {
      AppConfig.installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      AppConfig.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

      String url = "https://api.jokebox.example/version/info?language=" + AppConfig.language;
      String vi = HttpClientUtil.getInstance().get(url);
      // An empty or null response leaves AppConfig as it was, so the caller compares the earlier
      // values.
      if (!TextUtils.isEmpty(vi)) {
        JSONObject jItem = new JSONObject(vi);

        AppConfig.latestVersionCode = jItem.getInt("build");
        AppConfig.latestVersionName = jItem.getString("version");
        AppConfig.debugBuild = jItem.getInt("debugbuild");
        AppConfig.changeLog = jItem.getString("change");
        AppConfig.adSections = jItem.getString("ads510");
        if (jItem.has("inmobistep")) {
          AppConfig.inmobiStep = jItem.getInt("inmobistep");
        }
        if (jItem.has("inmobistart")) {
          AppConfig.inmobiStart = jItem.getInt("inmobistart");
        }
        if (jItem.has("inmobibtn")) {
          AppConfig.inmobiButton = jItem.getString("inmobibtn");
        }
        if (jItem.has("revmobstep")) {
          AppConfig.revmobStep = jItem.getInt("revmobstep");
        }
        if (jItem.has("revmobtype")) {
          AppConfig.revmobType = jItem.getString("revmobtype");
        }
        PreferenceHelper.putString("ads", AppConfig.adSections);
        if (!jItem.isNull("url")) {
          AppConfig.updateUrl = jItem.getString("url");
        }
        // The static logs field is assigned only when the earlier conditions pass; non-empty logs
        // clear the app cache and are handed to DratefenApp.updateLogs.
        if ((!all) && (!jItem.isNull("logs")) && (!TextUtils.isEmpty(logs = jItem.getString("logs")))) {
          DratefenApp.clearCache();
          DratefenApp.updateLogs = logs;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean checkUpdate(Context context) {
    boolean hasUpdate = false;
    try {
      // With no active network, getActiveNetworkInfo returns null, this line throws, and the catch
      // below returns false.
      String networkType = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo().getTypeName();

      if (networkType.toLowerCase().endsWith("wifi")) {
        fetchVersionInfo(context, false);
        hasUpdate = AppConfig.latestVersionCode > AppConfig.installedVersionCode;
        return hasUpdate;
      }
      long latestCheckUpdateTime = 0L;

      String latestString = PreferenceHelper.getString("latestCheckUpdateTime");

      if (!TextUtils.isEmpty(latestString)) {
        // A stored value that is not a number throws and ends the check with false.
        latestCheckUpdateTime = Long.valueOf(latestString).longValue();
      }

      // Off wifi, check at most once a day.
      boolean needToCheck = false;
      // 86400000 ms is 24 hours; e.g. a last check at 10:00 and a call at 09:00 the next day skip
      // the fetch and return false.
      if (latestCheckUpdateTime + 86400000L < System.currentTimeMillis()) {
        needToCheck = true;
      }

      if (needToCheck) {
        // The time is saved before fetching, so a failed fetch still counts as the day's check.
        PreferenceHelper.putString("latestCheckUpdateTime", String.valueOf(System.currentTimeMillis()));
        fetchVersionInfo(context, false);
        hasUpdate = AppConfig.latestVersionCode > AppConfig.installedVersionCode;
      }
    }
    catch (Exception e)
    {
      CommonUtil.logError("Version update check failed");
      e.printStackTrace();
    }
    return hasUpdate;
  }

  public static boolean checkUpdateForced(Context context)
  {
    boolean hasUpdate = false;
    try {
      fetchVersionInfo(context, true);
      hasUpdate = AppConfig.latestVersionCode > AppConfig.installedVersionCode;
    }
    catch (Exception e) {
      CommonUtil.logError("Version update check failed");
      e.printStackTrace();
    }
    return hasUpdate;
  }
}
