/*
 * These tests run MAsyncTask under Robolectric. They check that doBackground runs off the calling
 * thread and that the handler's callbacks arrive on the main looper in order: onSuccess or
 * onError, then onHandleFinal. Recorder logs each callback with a thread tag, and await blocks
 * until the final callback is logged, so the assertions see the whole sequence. A thrown
 * AppException arrives unchanged; any other runtime exception arrives wrapped.
 */
package com.cydetia.mobile.android.framework.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.view.test.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MAsyncTaskTest {

	/** Records the callbacks in order, each with whether it ran on the main thread. */
	private static class Recorder extends DataCallbackHandler<String, Void, String> {
		final List<String> calls = new ArrayList<String>();
		AppException error;

		private void record(String call) {
			// A worker thread without a looper gets null from myLooper, so it is tagged @other.
			calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
		}

		@Override
		public void onSuccess(String result) {
			record("success:" + result);
		}

		@Override
		public void onError(AppException e) {
			error = e;
			record("error");
		}

		@Override
		public void onHandleFinal() {
			record("final");
		}

		void await() {
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Waits on the final callback in particular, since both tests expect it after
					// onSuccess or onError.
					return calls.contains("final@main");
				}
			});
		}
	}

	@Test
	public void resultReachesOnSuccessOnTheMainThread() {
		final Thread main = Thread.currentThread();
		// A one-element array lets the anonymous task hand back its thread, because captured
		// locals must be final.
		final Thread[] worker = new Thread[1];
		Recorder recorder = new Recorder();
		new MAsyncTask<String, Void, String>(recorder) {
			@Override
			protected String doBackground(String... params) {
				worker[0] = Thread.currentThread();
				// With execute("a", "b") this returns "ab", which the recorder logs as
				// success:ab@main.
				return params[0] + params[1];
			}
		}.execute("a", "b");
		recorder.await();

		assertNotSame(main, worker[0]);
		assertEquals("[success:ab@main, final@main]", recorder.calls.toString());
	}

	@Test
	public void thrownErrorsReachOnErrorOnTheMainThread() {
		final AppException thrown = new AppException(ErrorCode.e1001, 404);
		Recorder recorder = new Recorder();
		new MAsyncTask<String, Void, String>(recorder) {
			@Override
			protected String doBackground(String... params) {
				throw thrown;
			}
		}.execute();
		recorder.await();
		assertSame(thrown, recorder.error);
		assertEquals("[error@main, final@main]", recorder.calls.toString());

		// any other runtime failure arrives as an AppException that wraps it
		Recorder other = new Recorder();
		new MAsyncTask<String, Void, String>(other) {
			@Override
			protected String doBackground(String... params) {
				throw new IllegalStateException("broken");
			}
		}.execute();
		other.await();
		// e0000 marks a wrapped failure that was not an AppException; the original exception stays
		// reachable through getCause.
		assertEquals(ErrorCode.e0000, other.error.getErrorCode());
		assertTrue(other.error.getCause() instanceof IllegalStateException);
		assertEquals("[error@main, final@main]", other.calls.toString());
	}
}
