/*
 * Form tile whose icon, name and detail children come from the XML that inflates it. They are
 * looked up in onFinishInflate, after those children exist, while initView does nothing.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.base.MRelativeLayout;
import com.cydetia.view.other.widget.IconView;

public class FormView extends MRelativeLayout {

	private TextView form_detail;
	private IconView form_image;
	private TextView form_name;

	public FormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FormView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onFinishInflate() {
		// onFinishInflate runs only for XML inflation, so only such instances get this background
		// and non-null child fields.
		setBackgroundResource(R.drawable.bg_form_normal);

		form_image = (IconView) findViewById(R.id.form_image);
		form_name = (TextView) findViewById(R.id.form_name);
		form_detail = (TextView) findViewById(R.id.form_detail);

		super.onFinishInflate();
	}

	public TextView getForm_name() {
		return form_name;
	}

	public IconView getForm_image() {
		return form_image;
	}

	public void setFormDetail(String detail) {
		// A null or empty detail hides the line instead of leaving a blank gap. Any other value is
		// shown.
		if (StringUtil.isEmpty(detail)) {
			form_detail.setVisibility(View.GONE);
		} else {
			form_detail.setVisibility(View.VISIBLE);
			form_detail.setText(detail);
		}
	}
}
