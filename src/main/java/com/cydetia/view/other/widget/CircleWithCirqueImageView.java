/*
 * Draws the image inside the largest circle that fits the view, then strokes a ring over its edge.
 * The image is clipped; the ring is drawn after the clip is removed. The ring is white until
 * setCircleColor changes it.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round image (an avatar) with a ring around it in the colour given to setCircleColor.
 */
public class CircleWithCirqueImageView extends ImageView {

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clip = new Path();

	public CircleWithCirqueImageView(Context context) {
		super(context);
		init();
	}

	public CircleWithCirqueImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleWithCirqueImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// CENTER_CROP fills the whole view, so the circle has no empty corners.
		setScaleType(ScaleType.CENTER_CROP);
		ringPaint.setStyle(Paint.Style.STROKE);
		// 3 dp ring stroke in pixels.
		ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		ringPaint.setColor(Color.WHITE);
	}

	public void setCircleColor(int color) {
		ringPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the smaller side, e.g. 120x100 gives radius 50.
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the circular clip to the image; the ring drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// Inset by half the stroke so the whole ring lies inside the view, over the image's edge.
		canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
	}
}
