package com.cydetia.view.feed.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.cydetia.view.main.base.BaseTopActivity;

/**
 * Base of the composer screens. It keeps the tag text of the persons chosen in the scope picker
 * (ScopeOptionActivity writes and reads it), so reopening the picker shows the same tags. Each new
 * composer starts without tags.
 */
public abstract class BaseNewActivity extends BaseTopActivity {

	public static SpannableStringBuilder spannableString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only a fresh start clears the tags. A screen recreated with saved state keeps them. The
		// field is static, so every composer shares it.
		if (savedInstanceState == null) {
			spannableString = null;
		}
		super.onCreate(savedInstanceState);
	}
}
