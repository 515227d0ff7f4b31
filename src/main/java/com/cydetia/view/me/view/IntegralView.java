package com.cydetia.view.me.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A score bar: its text (such as "30/100") over a track filled to the progress given.
 */
public class IntegralView extends TextView {

	/**
	 * One paint is reused for both rectangles, so each draw must set its own colour first.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress;

	public IntegralView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The filled part, from 0 to 1. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0x35FFFFFF);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.argb(0x99, 0xFF, 0xA4, 0x14));
		// The fill covers progress of the width: at 0.3 on a 200 px bar it spans 0 to 60.
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
		// The text is drawn last, so it sits over both the track and the fill.
		super.onDraw(canvas);
	}
}
