package com.cydetia.mobile.android.framework.component.onActivityForResult;

import android.content.Intent;

/**
 * Gets the result of an activity started through {@link OnActivityForResultUtils}.
 */
public abstract class SimpleOnActivityForResultCallback {

	/** Called with whatever result code the started activity set, and its data (may be null). */
	public abstract void success(Integer resultCode, Intent data);
}
