package com.cydetia.view.other.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of a page's root layout: each constructor keeps the context, then calls initView.
 */
public abstract class CydetiaRootView extends RelativeLayout {

	protected Context mContext;

	public CydetiaRootView(Context context) {
		super(context);
		// mContext is set before initView, so initView can use it.
		mContext = context;
		// initView runs inside the constructor, before a subclass's field initialisers. Those run
		// afterwards and can overwrite what initView set.
		initView();
	}

	public CydetiaRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CydetiaRootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	protected abstract void initView();
}
