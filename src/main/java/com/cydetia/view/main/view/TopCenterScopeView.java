/*
 * Shows one detail line in the top bar's center, keeping a reference to its text view once
 * inflation finishes.
 */
package com.cydetia.view.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.base.MRelativeLayout;

public class TopCenterScopeView extends MRelativeLayout {

	private TextView top_title;

	public TopCenterScopeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopCenterScopeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopCenterScopeView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onFinishInflate() {
		// Must run before either setDetail overload is used, since both write to this view. One
		// overload takes a string and the other a resource id.
		top_title = (TextView) findViewById(R.id.top_title);
		super.onFinishInflate();
	}

	public void setDetail(String content) {
		top_title.setText(content);
	}

	public void setDetail(int contentRes) {
		top_title.setText(contentRes);
	}

}
