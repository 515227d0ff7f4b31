package com.cydetia.mobile.android.framework.handler.def;

import android.os.Handler;

import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;

/**
 * The usual callback: errors go to {@link BaseActivity#errorHandler} (which shows them) unless
 * another handler is given, and the progress dialog is hidden when the job ends.
 */
public class DefaultDataCallbackHandler<P, G, R> extends DataCallbackHandler<P, G, R> {

	public DefaultDataCallbackHandler() {
		// The shared handler shows the error as a toast with the application context.
		super(BaseActivity.errorHandler);
	}

	public DefaultDataCallbackHandler(Handler errorHandler) {
		super(errorHandler);
	}

	@Override
	public void onHandleFinal() {
		// This hides the shared normal dialog, even one that another running job showed.
		ProgressLoading.progressHide();
	}
}
