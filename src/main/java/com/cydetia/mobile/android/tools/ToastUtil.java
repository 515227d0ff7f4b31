package com.cydetia.mobile.android.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetia.view.htcd.R;

/**
 * Toasts: a plain text message, and an image toast (an icon above the text) that replaces the one
 * before it.
 */
public class ToastUtil {

	private static Toast imageToast;
	private static Context imageToastContext;

	public static void showMessage(Context context, String msg) {
		// The application context keeps the toast from holding an Activity.
		Toast.makeText(appContext(context), msg, Toast.LENGTH_SHORT).show();
	}

	/** The one toast that image toasts share. */
	public static Toast getImageToast(Context context) {
		Context app = appContext(context);
		// The shared toast is remade when the application context differs from the one it was made
		// with.
		if (imageToast == null || imageToastContext != app) {
			imageToast = new Toast(app);
			imageToastContext = app;
		}
		return imageToast;
	}

	/**
	 * Shows msg under the drawable, centred. seconds is how long it stays: 0 gives the short
	 * duration and 3 or more the long one.
	 */
	public static void showImageToast(Context context, String msg, int drawable, int seconds) {
		// With no parent, the layout's root layout_ attributes are ignored.
		View view = LayoutInflater.from(appContext(context)).inflate(R.layout.fw_toast_image, null);
		((ImageView) view.findViewById(R.id.fw_toast_icon)).setImageResource(drawable);
		((TextView) view.findViewById(R.id.fw_toast_text)).setText(msg);
		Toast toast = getImageToast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Only two lengths exist: 1 and 2 seconds give the short one too.
		toast.setDuration(seconds >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	private static Context appContext(Context context) {
		// When there is no application context, the given context is used.
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
