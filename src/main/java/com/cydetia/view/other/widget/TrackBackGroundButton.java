/*
 * Dims the background on touch-down and restores full opacity on up or cancel, then always hands
 * the event to Button, so clicks and pressed states behave as usual.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button whose background dims while a finger is on it.
 */
public class TrackBackGroundButton extends Button {

	public TrackBackGroundButton(Context context) {
		super(context);
	}

	public TrackBackGroundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackBackGroundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled buttons and buttons without a background are left unchanged.
		if (isEnabled() && getBackground() != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// mutate gives this button its own drawable state, so the alpha change does not
				// spread to other users of the same drawable; 160 out of 255 is about 63% opacity.
				getBackground().mutate().setAlpha(160);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				getBackground().mutate().setAlpha(255);
			}
		}
		return super.onTouchEvent(event);
	}
}
