package dratefen.app.utils.audit;

import java.util.concurrent.BlockingQueue;

/**
 * Dispatcher thread owned by a {@link RequestQueue}.
 */
public final class DispatcherThread extends Thread {

	/**
	 * Creates a new dispatcher thread, ready for running.
	 * 
	 * @param queue
	 *            The request queue (not used).
	 */
	public DispatcherThread(BlockingQueue<LoadRequest> queue) {
		
	}

	/** Attempts quit the dispatcher thread. */
	public final void quit() {
		// Only sets the interrupt flag; it does not wait for the thread to end.
		this.interrupt();
	}

	@Override
	public final void run() {
	}
}
