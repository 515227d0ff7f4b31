/*
 * Centres a fixed-size RoundProgressBar in a frame built in code by every constructor.
 * refreshView, from IRefreshView, recolours the bar from the current theme, so the colour changes
 * only when that method is called; getProgressView hands out the bar for driving its progress.
 */
package com.cydetia.view.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IRefreshView;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.view.RoundProgressBar;

/**
 * The loading state of a page: a round progress in the middle, drawn in the theme colour.
 */
public class NotifyProgressView extends FrameLayout implements IRefreshView {

	private RoundProgressBar progressView;

	public NotifyProgressView(Context context) {
		super(context);
		init(context);
	}

	public NotifyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotifyProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts 56dp to pixels: at density 2.0 the bar is 112 by 112 px, at 3.0 it is 168.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		progressView = new RoundProgressBar(context);
		addView(progressView, new LayoutParams(size, size, Gravity.CENTER));
	}

	public RoundProgressBar getProgressView() {
		return progressView;
	}

	@Override
	public void refreshView() {
		// Asks the theme for titleColor, passing topbar_blue as the default resource.
		progressView.setProgressColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
	}
}
