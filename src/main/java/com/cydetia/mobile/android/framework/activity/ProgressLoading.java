package com.cydetia.mobile.android.framework.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

/**
 * The modal loading dialogs: a spinner with an optional message. Three kinds can be up at once,
 * each with its own show and hide: the normal one on a dark box over a dimmed screen, one with no
 * box and no dimming, and one with the box and no dimming.
 */
public class ProgressLoading extends Dialog {

	/** The normal loading dialog while it is shown, else null. */
	public static ProgressLoading progressDialog;
	private static ProgressLoading noneBgDialog;
	private static ProgressLoading smallBgDialog;

	/** The message below the spinner. */
	public TextView tvMsg;

	private ProgressLoading(Context context, String msg, boolean cancelable, boolean box, boolean dim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fw_progress_loading);
		// A transparent window background, so only the layout's box shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!dim) {
			// Without this flag the screen behind the dialog is not dimmed.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		if (!box) {
			// Clearing the box's colour leaves only the spinner and message visible.
			findViewById(R.id.fw_progress_box).setBackgroundColor(Color.TRANSPARENT);
		}
		tvMsg = (TextView) findViewById(R.id.fw_progress_msg);
		tvMsg.setText(msg);
		// Null hides the text view; "" leaves an empty line showing.
		tvMsg.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		setCancelable(cancelable);
		// Touching outside never closes it; only the back key can, and only when cancelable.
		setCanceledOnTouchOutside(false);
	}

	/** Shows a new dialog in place of old; null when the activity is finishing. */
	private static ProgressLoading show(ProgressLoading old, Context context, String msg, boolean cancelable,
			boolean box, boolean dim) {
		// The old dialog of the same kind is dismissed first, so each kind has at most one window
		// up.
		dismiss(old);
		// No window is made for a finishing activity; the caller's field then becomes null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		ProgressLoading dialog = new ProgressLoading(context, msg, cancelable, box, dim);
		dialog.show();
		return dialog;
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window has already gone with its activity
			}
		}
	}

	public static void progressShow(Context context, String msg, boolean cancelable) {
		progressDialog = show(progressDialog, context, msg, cancelable, true, true);
	}

	public static void progressHide() {
		dismiss(progressDialog);
		// Cleared so a second hide does nothing and a later show does not dismiss a stale dialog.
		progressDialog = null;
	}

	public static void progressNoneBgShow(Context context, String msg, boolean cancelable) {
		noneBgDialog = show(noneBgDialog, context, msg, cancelable, false, false);
	}

	public static void progressNoneBgHide() {
		dismiss(noneBgDialog);
		// Cleared so repeated hides do nothing.
		noneBgDialog = null;
	}

	public static void progressSmallBgShow(Context context, String msg, boolean cancelable) {
		smallBgDialog = show(smallBgDialog, context, msg, cancelable, true, false);
	}

	public static void progresssSmallBgHide() {
		dismiss(smallBgDialog);
		// Cleared so repeated hides do nothing.
		smallBgDialog = null;
	}
}
