package dratefen.app.utils.audit;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.LinkedList;
import java.util.List;

/**
 * Queues image load requests for views and shows a progress bar and a
 * loading drawable while a request is pending.
 */
public class ImageLoader {

    /** Hears how a load ends; the code calls none of its members. */
    public interface LoadCallback {
    }
    
    final Handler handler;

    final List<String> pendingKeys;
    
    Runnable hideTask;
    
    // Static fields

	static final String TAG = ImageLoader.class.getName();
	
	/**
	 * Gates the log output in CancelHandler.
	 */
	static boolean debug = false;

	/** Singleton instance */
	private static ImageLoader instance = null;
	
	private int loadingCount;

	/** Request queue. */
	private final RequestQueue queue;

	// Private constructor to avoid multiple same-class instances directly.
	private ImageLoader() {
		// Bound to the main looper, so ShowTask and HideTask reach views on the UI thread
		// whichever thread calls load or cancel.
		handler = new Handler(Looper.getMainLooper());
		loadingCount = 0;
		queue = new RequestQueue();
		// The dispatcher thread is started once, when the singleton is built.
		queue.start();

		new android.support.v4.util.LruCache(349525) {};
		pendingKeys = new LinkedList<String>();
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return ImageLoader singleton instance.
	 */
	public static ImageLoader getInstance() {
		// Created lazily on first use; later calls return the same loader.
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	
	/**
	 * Queues a load request for the given view and shows the progress bar and
	 * loading drawable on the main thread.
	 * 
	 * @param view
	 *            the imageview that used to show the image
	 * @param bar
	 *            the ProgressBar, may be null
	 * @param key
	 *            the request key
	 * @param loadingDrawable
	 *            the drawable shown while loading
	 * @param placeholder
	 *            the drawable shown when the request is canceled
	 * @param width
	 *            the view width
	 * @param resourceId
	 *            resource id passed to the cancel handler
	 * @param callback
	 *            not used
	 * @return the queued request
	 */
	public final LoadRequest load(ImageView view,
			ProgressBar bar, String key, Drawable loadingDrawable,
			Drawable placeholder, int width,  int resourceId,
			LoadCallback callback) {
		
		// Fixed max for every request; ShowTask starts the bar at 8 of 100.
		int maxBarProgress = 100;
		// Posted with zero delay, so it runs on a later pass of the main loop, never inside this
		// call.
		handler.postDelayed(new ShowTask(this, bar, maxBarProgress, view, loadingDrawable), 0);
		LoadRequest request = new LoadRequest(key, new CancelHandler(this, view, bar, placeholder, null, key, width, resourceId, loadingDrawable));
		// add throws IllegalArgumentException for a null handler; the request built above always
		// has one.
		queue.add(request);
		return request;
	}

	/**
	 * Cancels a pending {@link LoadRequest} via this {@link ImageLoader}
	 * that matches the given key.
	 */
	public final void cancel(final String key) {
		queue.cancel(new RequestQueue.RequestFilter() {
			@Override
			public boolean matches(LoadRequest request) {
				// Keys match case-insensitively. A request with a null key throws
				// NullPointerException here.
				return request.getKey().equalsIgnoreCase(key);
			}
		});
	}

	/** Cancels the first pending {@link LoadRequest} via this {@link ImageLoader}. */
	public final void cancelAll() {
		queue.cancel(new RequestQueue.RequestFilter() {
			@Override
			public boolean matches(LoadRequest request) {
				// Matches any request, but queue.cancel stops at the first match, so each call
				// completes at most one request.
				return true;
			}
		});
	}
}
