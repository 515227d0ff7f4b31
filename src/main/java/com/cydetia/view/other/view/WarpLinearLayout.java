/*
 * Places children in wrapping rows. onMeasure and onLayout run the same walk: they skip GONE
 * children, start a new row when a child would pass the content width, and advance x by the
 * child's width plus spacing. Both passes must break rows at the same children, so a change to one
 * must go to the other. The measured height is the sum of the row heights, plus spacing between
 * rows and the vertical padding.
 */
package com.cydetia.view.other.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit; children are spaced 8 dp apart.
 */
public class WarpLinearLayout extends ViewGroup {

	private int spacing;

	public WarpLinearLayout(Context context) {
		this(context, null);
	}

	public WarpLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WarpLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8 dp in pixels. It is used both between children in a row and between rows.
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec's size is taken whatever its mode, so the view always claims the full offered
		// width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int lineWidth = width - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child may be at most the content width; the parent's height spec is passed
			// through unchanged.
			measureChild(child, MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test keeps a child wider than the line on its own row instead of opening
			// an empty row first.
			if (x > 0 && x + w > lineWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			// x already includes the gap after the previous child. With lineWidth 300, spacing 16
			// and two 140 px children, x becomes 156, and 156 + 140 = 296 still fits.
			x += w + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row adds its height without a trailing spacing.
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the content height within an AT_MOST limit, or uses an EXACTLY size.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The line width is rebuilt from the layout bounds and should match the width that
		// onMeasure wrapped against.
		int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > lineWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			// Children are offset by the left padding; y starts at the top padding.
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
