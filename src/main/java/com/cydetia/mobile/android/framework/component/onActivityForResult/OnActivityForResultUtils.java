package com.cydetia.mobile.android.framework.component.onActivityForResult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * Starts an activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult. A headless fragment added to the activity receives it.
 */
public class OnActivityForResultUtils {

	private static final String TAG = "OnActivityForResultFragment";

	public static void startActivityForResult(final Activity activity, final int requestCode, final Intent intent,
			final SimpleOnActivityForResultCallback callback) {
		// fragment work belongs on the main thread, whatever thread calls (a page's bridge calls come on their own)
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResultFragment fragment = new ResultFragment();
				fragment.callback = callback;
				FragmentManager fm = activity.getFragmentManager();
				// commitAllowingStateLoss does not throw after the activity has saved its state.
				fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
				// Runs the add now, because fragment.startActivityForResult needs a fragment that
				// is already attached.
				fm.executePendingTransactions();
				fragment.startActivityForResult(intent, requestCode);
			}
		});
	}

	/** Receives one result, passes it on and removes itself. */
	public static class ResultFragment extends Fragment {

		/**
		 * Held in a field, not in arguments: a fragment the system recreates has a null callback,
		 * and its result is dropped.
		 */
		SimpleOnActivityForResultCallback callback;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (callback != null) {
				// Called for RESULT_CANCELED too; data may be null.
				callback.success(resultCode, data);
			}
			if (getFragmentManager() != null) {
				// Removed after each result. Every call adds under the same TAG, so several can be
				// attached at once.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
