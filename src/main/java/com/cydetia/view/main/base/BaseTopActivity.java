package com.cydetia.view.main.base;

import android.view.View;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.view.TopFrameView;
import com.cydetia.view.main.view.TopbarView;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.view.BlankView;

/**
 * A screen with the top bar: setContentView(int) puts the page's layout into the content area of
 * a TopFrameView (view_top_frame), so topbarView and blankView are usable right after it.
 */
public abstract class BaseTopActivity extends CydetiaBaseActivity {

	protected TopFrameView topFrameView;
	protected TopbarView topbarView;
	protected BlankView blankView;

	@Override
	public void setContentView(int layoutResID) {
		// The frame is inflated with no parent, so it becomes the root passed to
		// super.setContentView below.
		topFrameView = (TopFrameView) getLayoutInflater().inflate(R.layout.view_top_frame, null);
		topbarView = topFrameView.getTopbarView();
		blankView = topFrameView.getBlankView();
		// attachToRoot is true, so the page's layout goes inside the content area and its root
		// layout params are honoured.
		getLayoutInflater().inflate(layoutResID, topFrameView.getContentRL(), true);
		// Calls the View overload, so this override is not entered again.
		super.setContentView(topFrameView);
	}

	/** Shows the title in the top bar. */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (topbarView != null) {
			// A null title shows as empty text.
			topbarView.setTitle(title == null ? "" : title.toString());
		}
	}

	/**
	 * The top-bar helpers need setContentView(int) to have run first; before that topbarView is
	 * null.
	 */
	public void setLeftImage(int resID) {
		topbarView.setLeftImage(resID);
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		topbarView.setLeftClickListener(listener);
	}

	public void setRightTV(String content) {
		topbarView.setRightTV(content);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		topbarView.setRightClickListener(listener);
	}

	/** Paints the top bar in the current theme's colours. */
	protected void refreshTheme() {
		// Returns quietly when called before setContentView has built the top bar.
		if (topbarView == null) {
			return;
		}
		ThemeEngine theme = ThemeEngine.getInstance();
		topbarView.setBackgroundColor(theme.getColor("titleBackGroundColor", R.color.topbar_blue));
		topbarView.setTitleTextColor(theme.getColor("themeTitleColor", io.rong.imkit.R.color.color_white));
		topbarView.setLeftIcColor(theme.getColor("themeIconColor", io.rong.imkit.R.color.color_white));
	}
}
