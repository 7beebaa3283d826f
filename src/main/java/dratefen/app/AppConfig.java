/*
 * Holds mutable static settings shared across the app: download message codes, service keys,
 * locale values sent with feed requests, the installed version, and values copied from the
 * server's version answer. Nothing here is synchronized, and every field is a plain static that
 * callers read and write directly.
 */
package dratefen.app;

/**
 * App-wide settings. Some are filled at start (SplashGroup), others from the server's version
 * answer (UpdateChecker).
 */
public class AppConfig {
	/** download message codes the progress handlers switch on */
	public static final int msgDownloadFailed = -1;
	public static final int msgDownloadProgress = 1;
	public static final int msgDownloadDone = 2;

	public static String buildTag = "dratefen";
	public static String bugSenseApiKey = "YOUR_BUGSENSE_API_KEY";
	public static String tapjoyAppId = "YOUR_TAPJOY_APP_ID";
	public static String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";

	/**
	 * Sent as the language parameter of every feed URL built in
	 * GroupChildBaseListViewActivity.buildPageUrl.
	 */
	public static String language = "en";
	/** the device's country, sent with every feed request */
	public static String country = "";
	/** ad sections switched on, e.g. "index_1,index_3" */
	public static String adSections = "";
	public static String featuredTags = "featured,hot,fresh,random";
	public static String deviceToken;
	/**
	 * Sent as the v parameter that always ends a feed URL's query.
	 */
	public static String version = "1";

	/** installed versionCode and versionName */
	public static int installedVersionCode;
	public static String versionName;

	/** from the server's version answer */
	public static int latestVersionCode;
	public static String latestVersionName;
	/**
	 * Starts at -1 and keeps that value until something assigns it.
	 */
	public static int debugBuild = -1;
	public static String changeLog;
	public static int inmobiStep;
	public static int inmobiStart;
	public static String inmobiButton;
	public static int revmobStep;
	public static String revmobType;
	public static String updateUrl;
}
