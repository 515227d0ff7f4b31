package com.cydetia.mobile.android.framework.handler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shaped like android.os.AsyncTask: {@link #onPreExecute()} runs on the calling thread,
 * {@link #doInBackground} on a pool thread, then {@link #onPostExecute} (or {@link #onCancelled()}
 * when cancelled) and {@link #onProgressUpdate} on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * A cached pool starts a thread whenever none is idle, so the number of tasks running together
	 * has no limit. Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			// synchronized keeps the thread numbers unique.
			Thread thread = new Thread(r, "AsyncTask #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Every callback after onPreExecute is posted here, so it runs on the main thread whatever
	 * thread called execute.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so a pool thread sees a cancel made on the main thread.
	 */
	private volatile boolean cancelled = false;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	/** Marks the task cancelled: onCancelled replaces onPostExecute, and a task not yet run is skipped. */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Returns true only for the first call. A running doInBackground is not interrupted; it
		// runs to the end, and only its result is dropped.
		boolean wasCancelled = cancelled;
		cancelled = true;
		return !wasCancelled;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/** Sends values to onProgressUpdate on the main thread; call it from doInBackground. */
	protected final void publishProgress(final Progress... values) {
		// Values published after cancel are dropped; updates already posted still run.
		if (cancelled) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		// Runs on the calling thread, so the main thread only if execute is called there.
		onPreExecute();
		// A cancel inside onPreExecute, as MAsyncTask does, skips the pool but still delivers
		// onCancelled.
		if (cancelled) {
			finish(null);
			return this;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// Checked again because the task may be cancelled while it waits for a thread.
				if (!cancelled) {
					result = doInBackground(params);
				}
				finish(result);
			}
		});
		return this;
	}

	private void finish(final Result result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Decided at delivery time, so a cancel that comes after doInBackground has
				// finished still gives onCancelled and drops the result.
				if (cancelled) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
