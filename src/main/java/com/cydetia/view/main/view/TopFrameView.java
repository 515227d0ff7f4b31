/*
 * A root frame that, after inflation, caches its top bar, content container, blank placeholder and
 * web error view, and hands them to screens that fill or toggle them. The setters replace only the
 * cached reference and leave the view tree as it is.
 */
package com.cydetia.view.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.BlankView;
import com.cydetia.view.other.view.CydetiaRootView;

public class TopFrameView extends CydetiaRootView {

	private TopbarView topbarView;
	private RelativeLayout contentRL;
	private BlankView blankView;
	private View web_error;

	public TopFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopFrameView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The getters return null until these lookups have run, so they must not be used before
		// inflation finishes.
		contentRL = (RelativeLayout) findViewById(R.id.contentRL);
		blankView = (BlankView) findViewById(R.id.blankView);
		contentRL = (RelativeLayout) findViewById(R.id.contentRL);
		topbarView = (TopbarView) findViewById(R.id.topbarView);
		web_error = findViewById(R.id.webErrorView);
	}

	public RelativeLayout getContentRL() {
		return contentRL;
	}

	public void setContentRL(RelativeLayout contentRL) {
		this.contentRL = contentRL;
	}

	public TopbarView getTopbarView() {
		return topbarView;
	}

	/**
	 * This changes only the field, so setTopbarShow then acts on the new view while the old one
	 * stays in the layout.
	 */
	public void setTopbarView(TopbarView topbarView) {
		this.topbarView = topbarView;
	}

	public void setTopbarShow(boolean toShow) {
		// GONE rather than INVISIBLE, so a hidden top bar takes no layout space at all.
		topbarView.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}

	public BlankView getBlankView() {
		return blankView;
	}

	public void setBlankView(BlankView blankView) {
		this.blankView = blankView;
	}

	public View getWeb_error() {
		return web_error;
	}

}
