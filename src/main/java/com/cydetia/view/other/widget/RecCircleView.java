/*
 * Paints a filled circle behind the TextView's own text: onDraw draws the circle first, then lets
 * TextView draw the centred white text over it. Every constructor calls init, which sets grey as
 * the starting colour, and setCirclePaintColor recolours the circle and invalidates so the new
 * colour shows on the next draw.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An icon glyph in white on a filled circle of the colour given to setCirclePaintColor.
 */
public class RecCircleView extends TextView {

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RecCircleView(Context context) {
		super(context);
		init();
	}

	public RecCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		circlePaint.setColor(Color.GRAY);
	}

	public void setCirclePaintColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50, 30), touching the top and bottom edges.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.onDraw(canvas);
	}
}
