package com.cydetia.mobile.android.framework.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.base.cache.BaseApplication;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.htcd.R;

/**
 * Base of the app's activities. While alive it is listed in the application's activity list; it
 * shows the progress dialog and confirm prompts, and its static {@link #errorHandler} shows the
 * errors that callbacks send it.
 */
public class BaseActivity extends FragmentActivity {

	/** Shows the AppException of each message it gets as a toast saying what failed. */
	public static Handler errorHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Uses the application context, so a toast shows with no activity open. Before the
			// application's onCreate this is null and the error is dropped.
			Context context = BaseApplication.getInstance();
			// A message whose obj is not an AppException shows nothing.
			if (context != null && msg.obj instanceof AppException) {
				ToastUtil.showMessage(context, context.getString(errorText((AppException) msg.obj)));
			}
		}
	};

	/** The string resource that tells the user what kind of failure the exception is. */
	static int errorText(AppException e) {
		// Checked first because a switch on a null enum throws NullPointerException.
		if (e.getErrorCode() == null) {
			return R.string.fw_error_unknown;
		}
		switch (e.getErrorCode()) {
			case e1000:
				return R.string.fw_error_network;
			case e1001:
				return R.string.fw_error_server;
			case e1002:
				return R.string.fw_error_data;
			case e9000:
				return R.string.fw_error_auth;
			// e0000, and any code added later, get the generic text.
			default:
				return R.string.fw_error_unknown;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a BaseApplication keeps the list; under another Application, exitApp never finishes
		// this activity.
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).addActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so exitApp does not finish an activity that is already
		// being destroyed.
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).removeActivity(this);
		}
		super.onDestroy();
	}

	public void progressShow(String msg) {
		// Cancelable by default: the back key closes the dialog.
		progressShow(msg, true);
	}

	public void progressShow(String msg, boolean cancelable) {
		ProgressLoading.progressShow(this, msg, cancelable);
	}

	public void progressHide() {
		// The dialog is static, so this hides it whichever activity showed it.
		ProgressLoading.progressHide();
	}

	/** A prompt with up to two buttons; a button whose text is null is left out. */
	public void showConfirmPrompt(String title, String msg, String negative,
			DialogInterface.OnClickListener negativeListener, String positive,
			DialogInterface.OnClickListener positiveListener) {
		// The prompt itself can always be cancelled with the back key.
		DialogUtil.showAlert(this, title, msg, negative, negativeListener, positive, positiveListener, true);
	}

	public void showConfirmPrompt(String msg, String negative, DialogInterface.OnClickListener negativeListener,
			String positive, DialogInterface.OnClickListener positiveListener) {
		showConfirmPrompt(null, msg, negative, negativeListener, positive, positiveListener);
	}
}
