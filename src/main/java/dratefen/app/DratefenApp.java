/*
 * Keeps the app's process-wide state as statics: the Activity list that resetState finishes,
 * per-screen image loaders keyed by class name, the viewer's page list and index, vote maps and
 * assorted flags. onCreate records the running Application as instance and appContext, and screens
 * fill and read everything else directly. The analytics trackers are the only per-instance state,
 * made lazily, one per TrackerName.
 */
package dratefen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dratefen.app.activity.RegisterActivity;
import dratefen.app.model.FunnyBean;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.download.ImageFetcher;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application: shared state of the screens, the image loaders and the analytics trackers.
 */
public class DratefenApp extends Application {
	public enum TrackerName {
		APP_TRACKER
	}

	private static DratefenApp instance;
	/**
	 * Each Activity is added at most once by addActivity. resetState finishes them all and then
	 * empties the list.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Keyed by the screen's class name, so two instances of the same Activity class share one
	 * loader.
	 */
	private static final Map<String, ImageFetcher> imageFetchers = new HashMap<String, ImageFetcher>();
	/**
	 * A 1x1 bitmap made on the first getPlaceholderBitmap call and dropped by clearCache.
	 */
	private static Bitmap placeholderBitmap;
	/**
	 * Only touched inside the synchronized getTracker, which guards it.
	 */
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public static Context appContext;
	public static Activity currentActivity;
	public static Activity auditActivity;
	public static RegisterActivity registerActivity;
	public static UserInfo userInfo;

	/** the list a viewer pages through, the page shown, and the list the share popup reads */
	public static List<FunnyBean> funnyBeans = new ArrayList<FunnyBean>();
	public static List<FunnyBean> cachedBeans = new ArrayList<FunnyBean>();
	public static int currentIndex;
	public static int downloadProgress;
	/** votes: "<articleId>_up" / "<articleId>_dn" */
	public static HashMap<String, Object> votes = new HashMap<String, Object>();
	public static HashMap<String, Object> userVotes = new HashMap<String, Object>();
	/** downloaded file sizes by md5 of the url (table files) */
	public static Map<String, String> fileSizes = new HashMap<String, String>();
	public static HashMap<String, View> viewCache = new HashMap<String, View>();
	/** the comment just posted, handed back to the article page */
	public static JSONObject postedComment;
	public static PopupWindow popupWindow;
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	/** set when the login screen was left without a login, so no parked action replays */
	public static boolean loginCancelled;
	public static boolean versionChecked;
	public static boolean votesChanged;
	public static boolean initialized;
	public static int pushCount;
	public static int retryCount;
	public static int screenWidth;
	public static int screenHeight;
	public static String linkId;
	public static String pageToken;
	public static String updateLogs;

	/**
	 * Returns false for every event, so it never consumes a touch and the view's own handling
	 * still runs.
	 */
	public static View.OnTouchListener emptyTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set as the system creates the Application, before any Activity runs, so screens can rely
		// on appContext.
		instance = this;
		appContext = this;
	}

	/**
	 * Returns the instance set by onCreate. It constructs a new one only when onCreate has not run
	 * yet.
	 */
	public static DratefenApp createInstance() {
		if (instance == null) {
			instance = new DratefenApp();
		}
		return instance;
	}

	/**
	 * Synchronized so two threads asking for the same TrackerName at once cannot both create a
	 * tracker. Each tracker is made with AppConfig.buildTag as its tracking id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(AppConfig.buildTag));
		}
		return trackers.get(trackerId);
	}

	public static void addActivity(Activity activity) {
		// contains compares with equals, so registering the same Activity twice keeps a single
		// entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Finishes every group screen and forgets the shared lists, as on exit. */
	public static void resetState() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after the loop, not inside it, because removing from an ArrayList
		// while iterating it throws ConcurrentModificationException.
		activities.clear();
		funnyBeans.clear();
		cachedBeans.clear();
		votes.clear();
		// Goes back to 0 along with the emptied lists, so the index does not point past them after
		// a reset.
		currentIndex = 0;
		// Also drops every image loader and the placeholder, so the next getImageFetcher builds
		// fresh ones.
		clearCache();
	}

	/** The image loader of a screen, made on first use. */
	public static ImageFetcher getImageFetcher(Context context) {
		String key = context.getClass().getName();
		ImageFetcher fetcher = imageFetchers.get(key);
		if (fetcher == null) {
			// Sized to the display width in pixels of this context, for example 1080 on a
			// 1080-pixel-wide screen.
			fetcher = new ImageFetcher(context, context.getResources().getDisplayMetrics().widthPixels);
			imageFetchers.put(key, fetcher);
		}
		return fetcher;
	}

	/**
	 * Only creates the loader or finds the existing one. The returned loader is discarded.
	 */
	public static void initImageFetcher(Context context) {
		getImageFetcher(context);
	}

	/**
	 * Returns the live map itself, so any change the caller makes alters the shared cache.
	 */
	public static Map<String, ImageFetcher> getImageFetchers() {
		return imageFetchers;
	}

	public static void clearCache() {
		imageFetchers.clear();
		placeholderBitmap = null;
	}

	public static float getDefaultTextSize() {
		return 16f;
	}

	public static Bitmap getPlaceholderBitmap() {
		if (placeholderBitmap == null) {
			// Created once and then reused until clearCache sets it back to null.
			placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return placeholderBitmap;
	}
}
