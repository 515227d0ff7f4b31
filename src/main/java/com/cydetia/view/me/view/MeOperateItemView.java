package com.cydetia.view.me.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.widget.IconView;

/**
 * One item of the toolbar on the "me" page: an icon over its title.
 */
public class MeOperateItemView extends LinearLayout {

	public MeOperateItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// The layout's views become children of this item, which the getters below look up by ID
		// on every call.
		View.inflate(context, R.layout.view_me_operate_item, this);
	}

	public TextView getTextView() {
		return (TextView) findViewById(R.id.operate_text);
	}

	public IconView getIconView() {
		return (IconView) findViewById(R.id.operate_icon);
	}
}
