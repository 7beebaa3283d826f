package dratefen.app.utils.audit;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue for load requests. </p> Note: The {@link LoadRequest#equals(Object)} and
 * {@link LoadRequest#hashCode()} methods of the requests are used to determine
 * whether a particular request is already enqueued.
 */
public final class RequestQueue {

	/** All requests currently handled by this queue. */
	private final Set<LoadRequest> pending = new HashSet<LoadRequest>(5);

	/**
	 * Filter for canceling requests.
	 */
	public interface RequestFilter {
		/**
		 * true if the given request should be canceled.
		 */
		public boolean matches(LoadRequest request);
	}

	private DispatcherThread dispatcher;
	
	private BlockingQueue<LoadRequest> queue;

	/**
	 * Create a new RequestQueue.
	 */
	public RequestQueue() {
		// Unbounded, so add never blocks.
		this.queue = new LinkedBlockingQueue<LoadRequest>();
	}

	/**
	 * Starts the dispatcher, quitting a previously started one.
	 */
	public final void start() {
		// Interrupts the previous dispatcher before replacing it; both were given the same queue.
		if(dispatcher != null){
			dispatcher.quit();
		}
		dispatcher = new DispatcherThread(queue);
		dispatcher.start();
	}

	/**
	 * Adds the specified request to this queue.
	 * 
	 * @param request
	 *            The request to add.
	 */
	public final void add(LoadRequest request) {
		// Perform some sanity checks
		if (request.getListener() == null) {
			// Checked before locking, so a rejected request reaches neither collection.
			throw new IllegalArgumentException(
					"Request's listener must not be null");
		}
		// Both collections are updated under one lock, so add and cancel never interleave.
		synchronized (pending) {
				pending.add(request);
				queue.add(request);
		}
	}

	/**
	 * Completes the first request which is matched by the given filter.
	 * 
	 * @param filter
	 *            The filter to be matched.
	 */
	public final void cancel(RequestFilter filter) {
		// HashSet order is unspecified, so the "first" match is whichever request the set yields
		// first.
		synchronized (pending) {
			Iterator<LoadRequest> iterator = pending.iterator();
			while (iterator.hasNext()) {
				LoadRequest request = iterator.next();
				if (filter.matches(request)) {
					// Leaves both collections, so a later cancel goes on to the next request.
					iterator.remove();
					queue.remove(request);
					// complete(), and so the handler's onCancel, runs while this lock is held.
					request.complete();
					return;
				}
			}
		}
	}
}
