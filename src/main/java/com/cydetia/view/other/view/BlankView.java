/*
 * Builds an empty-state view in code: init, run by each of the three constructors, stacks a 56sp
 * grey IconView glyph above a 14sp grey TextView, both centred in a vertical LinearLayout.
 * setBlankImageAndText then fills both children from resource IDs.
 */
package com.cydetia.view.other.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.widget.IconView;

/**
 * The empty state of a page or list: a large icon glyph above a line of text, centred.
 */
public class BlankView extends LinearLayout {

	/**
	 * Created in init by every constructor, so it is never null once the view exists.
	 */
	private IconView blankIcon;
	private TextView blankText;

	public BlankView(Context context) {
		super(context);
		init(context);
	}

	public BlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BlankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int grey = getResources().getColor(R.color.color_999999);
		blankIcon = new IconView(context);
		blankIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
		blankIcon.setTextColor(grey);
		blankIcon.setGravity(Gravity.CENTER);
		addView(blankIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		blankText = new TextView(context);
		blankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		blankText.setTextColor(grey);
		blankText.setGravity(Gravity.CENTER);
		addView(blankText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sets the glyph (an icon_* string) and the text (a string resource). */
	public void setBlankImageAndText(int iconStr, int textStr) {
		// Both arguments are resource IDs resolved by setText(int), so a value that names no
		// resource throws Resources.NotFoundException.
		blankIcon.setText(iconStr);
		blankText.setText(textStr);
	}
}
