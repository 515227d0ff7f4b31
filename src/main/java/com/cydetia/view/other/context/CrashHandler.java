package com.cydetia.view.other.context;

import android.content.Context;
import android.util.Log;

/**
 * The app's handler of uncaught exceptions: it logs the crash, then hands it on to the handler that
 * was in place before (the system's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** Becomes the default handler, keeping the current one to hand crashes on to. */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the earlier handler. Otherwise previous would become this handler,
		// and a crash would be handed back to itself.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + (context == null ? "?" : context.getPackageName()), ex);
		// With no earlier handler the crash is only logged here.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
