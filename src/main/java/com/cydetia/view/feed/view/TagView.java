package com.cydetia.view.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The small tag label of a feed header (the feed's tag name).
 */
public class TagView extends TextView {

	/**
	 * Each constructor ends in init, after any XML attributes are applied. So init overrides a
	 * textSize or singleLine set in a layout.
	 */
	public TagView(Context context) {
		super(context);
		init();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		// Single line, so a long tag name doesn't wrap. The 11sp follows the user's font size
		// setting.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	}
}
