package com.cydetia.view.other.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows one icon glyph (a plain Unicode symbol from the icon_* strings), with an
 * optional ring drawn around it in the colour given to setCirclePaintColor.
 */
public class IconView extends TextView {

	private Paint circlePaint;

	public IconView(Context context) {
		super(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Draws a ring of this colour around the glyph. */
	public void setCirclePaintColor(int color) {
		// The paint is created on the first colour. Until this is called, onDraw draws no ring.
		if (circlePaint == null) {
			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (circlePaint != null) {
			// The ring is inset by a whole stroke width so it stays within the view.
			float radius = Math.min(getWidth(), getHeight()) / 2f - circlePaint.getStrokeWidth();
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
		}
		// The ring is drawn first, so the glyph paints over it.
		super.onDraw(canvas);
	}
}
