package com.cydetia.view.other.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends its text with an ellipsis when it runs past its last line.
 */
public class EllipsizingTextView extends TextView {

	/**
	 * Each constructor sets END after the superclass has read the layout attributes, so any
	 * ellipsize attribute given in the layout is replaced.
	 */
	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
