/*
 * Renders option strings as plain TextViews and marks one of them as selected. changeSelected
 * stores the position and redraws the list, and getView compares each row's position with it to
 * set the selected state and the colour. selected starts at -1, so no row is marked until
 * changeSelected is called.
 */
package com.cydetia.view.feed.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;

import java.util.List;

/**
 * The rows of a drop-down list of options; the selected one is shown in the theme colour.
 */
public class OptionAdapter extends MBaseAdapter {

	private List<String> options;
	/**
	 * -1 matches no position, and a position past the end of the list likewise marks no row.
	 */
	private int selected = -1;

	public OptionAdapter(Context context, List<String> options) {
		super(context);
		this.options = options;
	}

	/** Marks the option at this position as the selected one. */
	public void changeSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView option = (TextView) convertView;
		// Padding (12 dp) and text size (16 sp) are set only on new rows; recycled rows keep them.
		if (option == null) {
			option = new TextView(mContext);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mContext.getResources().getDisplayMetrics());
			option.setPadding(padding, padding, padding, padding);
			option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		option.setText(options.get(position));
		// The selected state and the colour are set again on every bind, because a recycled row
		// may have been the selected one.
		option.setSelected(position == selected);
		option.setTextColor(mContext.getResources().getColor(
				position == selected ? R.color.topbar_blue : R.color.color_333333));
		return option;
	}
}
