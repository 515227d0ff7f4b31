package com.cydetia.mobile.android.framework.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Plain alert dialogs: a message with up to two buttons, and a list of items with a cancel
 * button. Each is shown at once and returned.
 */
public class DialogUtil {

	/** Gets the index of the item the user picked. */
	public interface OnDialogItemClickListener {
		void onDialogItemClick(int which);
	}

	/** A message with a negative and a positive button; a button whose text is null is left out. */
	public static AlertDialog showAlert(Context context, String title, String msg, String negative,
			DialogInterface.OnClickListener negativeListener, String positive,
			DialogInterface.OnClickListener positiveListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// Set even when null, which leaves the body empty.
		builder.setMessage(msg);
		if (negative != null) {
			// A null listener is allowed; the button still closes the dialog.
			builder.setNegativeButton(negative, negativeListener);
		}
		if (positive != null) {
			builder.setPositiveButton(positive, positiveListener);
		}
		builder.setCancelable(cancelable);
		// Builds and shows at once, so the context must be able to show a window, normally an
		// Activity.
		return builder.show();
	}

	public static AlertDialog showAlert(Context context, String msg, String negative,
			DialogInterface.OnClickListener negativeListener, String positive,
			DialogInterface.OnClickListener positiveListener, boolean cancelable) {
		return showAlert(context, null, msg, negative, negativeListener, positive, positiveListener, cancelable);
	}

	/** A list of items; picking one closes the dialog and tells the listener its index. */
	public static AlertDialog showAlert(Context context, String title, List<String> items, String cancel,
			final OnDialogItemClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// which is the index in items, in list order. A null list throws NullPointerException.
		builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the listener runs, so the listener can open another dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onDialogItemClick(which);
				}
			}
		});
		if (cancel != null) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// cancel rather than dismiss, so the OnCancelListener also runs for this
					// button, the same as for the back key.
					dialog.cancel();
				}
			});
		}
		if (cancelListener != null) {
			// Called for the back key and for the cancel button, but not for picking an item.
			builder.setOnCancelListener(cancelListener);
		}
		return builder.show();
	}
}
