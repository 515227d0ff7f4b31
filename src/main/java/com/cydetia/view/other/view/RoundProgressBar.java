/*
 * Draws a circular progress indicator. onDraw strokes a light-grey full circle, then an arc in
 * progressColor running clockwise from the top in proportion to progress/max, then the percentage
 * as filled text in the centre. setProgress and setProgressColor only store a value and ask for a
 * redraw through postInvalidate.
 */
package com.cydetia.view.other.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydetia.view.htcd.R;

/**
 * A round progress: a grey ring, the done part as an arc over it and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int progressColor;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Default arc colour from the app's resources; setProgressColor replaces it.
		progressColor = getResources().getColor(R.color.topbar_blue);
	}

	/** progress out of 100, kept within 0..100. */
	public synchronized void setProgress(int progress) {
		// Clamps the value before storing it, e.g. 150 becomes 100 and -5 becomes 0, so the arc
		// never sweeps past a full turn or backwards.
		this.progress = Math.max(0, Math.min(max, progress));
		// postInvalidate queues the redraw on the UI thread, so progress may be set from a worker
		// thread.
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public void setProgressColor(int color) {
		progressColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 4 * getResources().getDisplayMetrics().density;
		// The ring sits inside the smaller side less one stroke width, e.g. a 200x150 view at
		// density 2 has stroke 8 and radius 75 - 8 = 67.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees is the top. The sweep is computed in float, so 25 of 100 gives exactly 90
		// degrees, a clockwise quarter.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		// The text needs FILL; the stroke style still set from the arc would draw only glyph
		// outlines.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// (descent + ascent) / 2 is minus half the glyph height, so subtracting it centres the
		// text vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
