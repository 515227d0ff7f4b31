package com.cydetia.view.other.view.base;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydetia.view.other.component.skin.SkinManager;

/**
 * Base of the app's compound views: each constructor keeps the context and the skin manager,
 * then calls initView. buildView finishes a view once its owner has configured it.
 */
public abstract class MRelativeLayout extends RelativeLayout {

	protected Context mContext;
	protected SkinManager skinManager;

	public MRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// mContext and skinManager are set before initView, so initView overrides can use them.
		skinManager = SkinManager.getInstance(context);
		// This runs inside the superclass constructor, so a subclass's own field initializers have
		// not run yet when its initView executes.
		initView();
	}

	/** Builds the view's own content; runs from the constructor. */
	protected void initView() {
	}

	/** Finishes the view after its owner has set it up. */
	public void buildView() {
	}

	/** A result of an activity that this view started through its host. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
