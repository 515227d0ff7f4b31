package com.cydetia.mobile.android.framework.handler;

import android.os.Handler;

import com.cydetia.android.base.exception.AppException;

/**
 * Callback of a background job ({@link MAsyncTask}), called on the main thread: onPreExecute
 * before the work (false cancels it), onProgressUpdate while it runs, then onSuccess or onError,
 * and onHandleFinal last whatever the outcome. An error is passed on to the error handler given.
 *
 * @param <P> the job's parameter type
 * @param <G> the progress type
 * @param <R> the result type
 */
public abstract class DataCallbackHandler<P, G, R> {

	/** Receives each AppException of onError as the obj of a message. */
	protected Handler errorHandler;

	/**
	 * With no handler, errors are seen only by an onError override.
	 */
	public DataCallbackHandler() {
	}

	public DataCallbackHandler(Handler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/** Runs before the work; returning false cancels the job. */
	public boolean onPreExecute() {
		// true by default, so the job runs.
		return true;
	}

	public void onProgressUpdate(G... values) {
	}

	public void onSuccess(R result) {
	}

	public void onError(AppException e) {
		if (errorHandler != null) {
			// Sent with what 0 and the exception as obj. An override that does not call super
			// sends nothing.
			errorHandler.obtainMessage(0, e).sendToTarget();
		}
	}

	/** Runs last, after onSuccess or onError, or after a cancelled job. */
	public void onHandleFinal() {
	}
}
