package dratefen.app.utils.task;

import dratefen.app.exception.DratefenException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executes a {@link TaskCallback#call() call()} method in a background
 * thread and reports the result or error on that same thread.
 */
public final class TaskExecutor {

	/**
	 * Singleton instance
	 */
	private static TaskExecutor instance = null;

	/**
	 * Single background thread running the tasks
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * @return
	 *		Object singleton instance
	 */
	public static TaskExecutor getInstance() {
		// Created on the first call; every later call returns the same instance and so the same
		// background thread.
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	/**
	 * Submits a task for background execution.
	 * 
	 * @param task
	 *		the task to run
	 * @return true if task has been submitted for background execution.
	 */
	public final boolean execute(final TaskCallback task) {
		// Rejected here so the failure surfaces on the caller's thread, not inside the background
		// thread.
		if (task == null) {
			throw new NullPointerException("task must not be null");
		}

		// Do not execute if executor was shutdown or is terminated
		if (executor.isShutdown()
				|| executor.isTerminated()) {
			// A task refused here is never run, and neither onResult nor onError is called for it.
			return false;
		}

		// The single thread runs tasks one at a time, in submission order.
		executor.submit(new TaskRunnable(task));
		return true;
	}

	/** 
	 * Reports the result of an executed task on callback method {@link #onResult(Object)}
	 * 
	 */
	public interface TaskCallback {
		/**
		 * Executed in background thread, once {@link TaskExecutor#execute(TaskCallback)} is
		 * called.
		 * 
		 * @return
		 *		result of the execution
		 */
		public Object call() throws DratefenException;

		/**
		 * Reports the result of {@link #call()}
		 * 
		 * @param result
		 *		result of task
		 */
		public void onResult(final Object result);

		/**
		 * Called when an exception is thrown inside {@link #call()} or {@link #onResult(Object)}
		 * 
		 * @param exception
		 *		thrown exception
		 */
		public void onError(final Throwable exception);
	}

	/** Runs a task and reports its result or error */
	final class TaskRunnable implements Runnable {
		private final TaskCallback callback;

		TaskRunnable(final TaskCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void run() {
			try {
				// onResult runs inside the try, so its exceptions also reach onError. Only
				// Exception is caught; an Error is not reported.
				Object result = callback.call();
				callback.onResult(result);
			} catch (final Exception ex) {
				callback.onError(ex);
			}
		}
	}
}
