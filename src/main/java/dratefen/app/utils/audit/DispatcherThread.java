package dratefen.app.utils.audit;

import android.graphics.BitmapFactory;
import dratefen.app.utils.CommonUtil;

import java.util.concurrent.BlockingQueue;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Dispatcher thread owned by a {@link RequestQueue}.
 */
public final class DispatcherThread extends Thread {

	private final BlockingQueue<LoadRequest> queue;

	/**
	 * Creates a new dispatcher thread, ready for running.
	 * 
	 * @param queue
	 *            The request queue it takes its requests from.
	 */
	public DispatcherThread(BlockingQueue<LoadRequest> queue) {
		this.queue = queue;
	}

	/** Attempts quit the dispatcher thread. */
	public final void quit() {
		// Only sets the interrupt flag; it does not wait for the thread to end.
		this.interrupt();
	}

	/**
	 * Loads each request's image from its key (the image URL) in turn; a load that fails
	 * completes the request, which hides the bar and restores the placeholder.
	 */
	@Override
	public final void run() {
		while (true) {
			LoadRequest request;
			try {
				request = queue.take();
			} catch (InterruptedException e) {
				// quit() ends the thread here.
				return;
			}
			try {
				byte[] data = EntityUtils.toByteArray(CommonUtil.getHttpClient().execute(new HttpGet(request.getKey())).getEntity());
				request.getListener().onLoaded(BitmapFactory.decodeByteArray(data, 0, data.length));
			} catch (Exception e) {
				CommonUtil.logDebug(ImageLoader.TAG, "load failed: " + request.getKey() + " " + e);
				request.complete();
			}
		}
	}
}
