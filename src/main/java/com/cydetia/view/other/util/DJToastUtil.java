/*
 * Adds ToastUtil helpers for icon and crouton toasts. showErrorToast and showHintToast ignore null
 * messages and pass a fixed drawable to the inherited showImageToast. showCrouton inflates
 * view_crouton, puts the text in its android.R.id.message view, and shows it through the toast
 * from getImageToast at the top of the screen.
 */
package com.cydetia.view.other.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.htcd.R;

public class DJToastUtil extends ToastUtil {

	private static Toast imageToast = null;
	/**
	 * Read on each showCrouton call as the vertical offset from the top; the default 0 puts the
	 * crouton at the top edge.
	 */
	public static int noticeYOffSet = 0;

	public static void showErrorToast(Context ctx, String msg) {
		if (msg != null)
			showImageToast(ctx, msg, R.drawable.prompt_error, 0);
	}
	
	public static void showHintToast(Context ctx, String msg) {
		if (msg != null)
			showImageToast(ctx, msg, R.drawable.voice_to_short, 0);
	}
	
	public static void showCrouton(Context ctx, String croutonText) {

		LayoutInflater inflater = LayoutInflater.from(ctx);

		// Inflate the Layout
		View toastView = inflater.inflate(R.layout.view_crouton, null);

		// Set the text in the TextView of our layout
		TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
		toastMessage.setText(croutonText);

		// The returned toast is kept in the static imageToast field and reconfigured on every
		// call.
		imageToast = getImageToast(ctx);
		imageToast.setGravity(Gravity.TOP, 0, noticeYOffSet);
		imageToast.setDuration(Toast.LENGTH_SHORT);
		imageToast.setView(toastView);
		imageToast.show();
	}

}
