package com.cydetia.mobile.android.framework.handler;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.mobile.android.tools.log.Logger;

/**
 * Runs {@link #doBackground} off the main thread and hands its result, or the AppException it
 * threw, to the {@link DataCallbackHandler} on the main thread (onSuccess or onError, then
 * onHandleFinal). Any other runtime exception reaches onError as an AppException with
 * {@link ErrorCode#e0000}.
 */
public abstract class MAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

	private final DataCallbackHandler<P, G, R> callback;
	/**
	 * Set on the pool thread, then read in onPostExecute, which runs on the main thread after
	 * finish posts it.
	 */
	private AppException error;

	public MAsyncTask(DataCallbackHandler<P, G, R> callback) {
		this.callback = callback;
	}

	protected abstract R doBackground(P... params);

	@Override
	protected void onPreExecute() {
		if (callback != null && !callback.onPreExecute()) {
			// A cancelled job calls only onHandleFinal, never onSuccess or onError.
			cancel(false);
		}
	}

	@Override
	protected R doInBackground(P... params) {
		try {
			return doBackground(params);
		} catch (AppException e) {
			setError(e);
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught; an Error goes past finish, so no callback runs.
			Logger.E("MAsyncTask", "background work failed", e);
			setError(new AppException(ErrorCode.e0000, e));
		}
		// With an error recorded, null is never handed to onSuccess.
		return null;
	}

	/** Records the error that onPostExecute hands to onError. */
	protected void setError(AppException e) {
		this.error = e;
	}

	@Override
	protected void onProgressUpdate(G... values) {
		if (callback != null) {
			callback.onProgressUpdate(values);
		}
	}

	@Override
	protected void onPostExecute(R result) {
		if (callback == null) {
			return;
		}
		try {
			if (error != null) {
				callback.onError(error);
			} else {
				callback.onSuccess(result);
			}
		} finally {
			// In finally, so onHandleFinal runs even when onSuccess or onError throws; the
			// exception still goes on.
			callback.onHandleFinal();
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onHandleFinal();
		}
	}
}
