package dratefen.app;

/**
 * App-wide settings. Some are filled at start (SplashGroup), others from the server's version
 * answer (UpdateChecker).
 */
public class AppConfig {
	/** download message codes the progress handlers switch on */
	public static final int invalidId = -1;
	public static final int modeList = 1;
	public static final int modeGrid = 2;

	public static String buildTag = "dratefen";
	public static String bugSenseApiKey = "YOUR_BUGSENSE_API_KEY";
	public static String analyticsKey = "YOUR_TAPJOY_APP_ID";
	public static String pushKey = "YOUR_TAPJOY_SECRET_KEY";

	public static String language = "en";
	/** the device's country, sent with every feed request */
	public static String unsetValue = "";
	/** ad sections switched on, e.g. "index_1,index_3" */
	public static String defaultSections = "";
	public static String featuredTags = "featured,hot,fresh,random";
	public static String deviceToken;
	public static String version = "1";

	/** installed versionCode and versionName */
	public static int pageSize;
	public static String versionName;

	/** from the server's version answer */
	public static int versionCode;
	public static String userAgent;
	public static int pageOffset = -1;
	public static String channel;
	public static int imageQuality;
	public static int textZoom;
	public static String shareUrl;
	public static int maxRetries;
	public static String apiBaseUrl;
	public static String locale;
}
