/*
 * Shows a vertical strip of index labels and reports which one the finger is over. setB stores the
 * section keys and resolves the label to draw for each. onDraw splits the height evenly among the
 * labels and highlights the chosen one. onTouchEvent maps the finger's Y to the same cells and
 * sets choose, which onDraw reads. The listener gets the key, not the drawn label, and hears
 * nothing when the finger lifts.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydetia.view.htcd.R;

/**
 * The index bar beside a person list: its sections (set with setB) top to bottom; touching or
 * sliding over one tells the listener that section. A section named by a string resource (such as
 * "icon_limit") shows that string.
 */
public class AtoZSlidingView extends View {

	/** Told the section under the finger each time it changes. */
	public interface OnTouchingLetterChangedListener {
		/**
		 * s is the section key exactly as passed to setB, not the resolved label.
		 */
		void onTouchingLetterChanged(String s);
	}

	/**
	 * sections and labels always have the same length; index i in one matches index i in the
	 * other.
	 */
	private String[] sections = new String[0];
	private String[] labels = new String[0];
	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no highlighted section. Set while touching, reset on release or cancel.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AtoZSlidingView(Context context) {
		super(context);
		init();
	}

	public AtoZSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AtoZSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		// scaledDensity makes the 12-unit size follow the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The sections, top to bottom. */
	public void setB(String[] sections) {
		// null becomes an empty array, so onDraw and onTouchEvent only ever see a length of zero.
		this.sections = sections == null ? new String[0] : sections;
		labels = new String[this.sections.length];
		for (int i = 0; i < this.sections.length; i++) {
			String s = this.sections[i];
			// Only keys longer than one character are looked up as string resource names, so
			// single letters show as themselves. getIdentifier gives 0 when no such resource
			// exists, and then the key itself is shown.
			int id = s.length() > 1 ? getResources().getIdentifier(s, "string", getContext().getPackageName()) : 0;
			labels[i] = id != 0 ? getResources().getString(id) : s;
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels.length == 0) {
			return;
		}
		// Equal cells, e.g. a 540 px bar with 27 sections gives 20 px each.
		float cell = (float) getHeight() / labels.length;
		for (int i = 0; i < labels.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.topbar_blue : R.color.color_666666));
			// Puts the text baseline so the glyphs sit centred in cell i.
			float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(labels[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sections.length == 0) {
			return false;
		}
		int action = event.getActionMasked();
		// Release or cancel only clears the highlight; the listener is not told.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// Proportional mapping, e.g. Y 250 on a 540 px bar with 27 sections gives 12.5, truncated
		// to 12. The clamp keeps a finger dragged past either end on the first or last section.
		int index = (int) (event.getY() / getHeight() * sections.length);
		index = Math.max(0, Math.min(sections.length - 1, index));
		// Only a change of cell fires the listener, so moving within one cell does not repeat the
		// callback.
		if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(sections[index]);
			}
			invalidate();
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
