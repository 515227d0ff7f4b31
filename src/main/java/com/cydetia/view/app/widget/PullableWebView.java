package com.cydetia.view.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The portal's WebView inside a {@link PullToRefreshLayout}: it may be pulled down when it shows
 * the top of its page and pulling is on (the page turns it off while it handles drags itself).
 */
public class PullableWebView extends WebView {

	/**
	 * Starts on, so the layout can be pulled until the page turns pulling off.
	 */
	private boolean canPull = true;

	public PullableWebView(Context context) {
		super(context);
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The colour also becomes the view's background drawable, which the portal fades through getBackground(). */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		setBackground(new ColorDrawable(color));
	}

	public void setCanPull(boolean canPull) {
		this.canPull = canPull;
	}

	/** Whether a downward drag now pulls the layout rather than scrolling the page. */
	public boolean canPullDown() {
		// A scroll of 0 means the page shows its top. Any scroll down lets the page scroll instead
		// of pulling.
		return canPull && getScrollY() == 0;
	}
}
