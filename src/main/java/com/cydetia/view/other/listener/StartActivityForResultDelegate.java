package com.cydetia.view.other.listener;

import android.content.Intent;

/**
 * Something that starts an activity for a result on behalf of a helper (an activity, a fragment
 * or a view that hands the result on).
 */
public interface StartActivityForResultDelegate {

	/**
	 * The result comes back through the delegate's onActivityResult, with requestCode to tell it
	 * apart.
	 */
	void startActivityForResult(Intent intent, int requestCode);
}
