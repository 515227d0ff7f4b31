/*
 * Feeds the sign-in face picker, a Gallery, with one square image per big face in Expression.
 * getCount counts bigFaceIcons, getView draws the icon at a position, and getItem gives the
 * bigFaceStrs entry at that same position, so the two arrays must line up by index.
 */
package com.cydetia.view.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cydetia.view.feed.util.Expression;

/**
 * The faces of the sign-in picker, one per big face of {@link Expression} (same order).
 */
@SuppressWarnings("deprecation")
public class SigninAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return Expression.bigFaceIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return Expression.bigFaceStrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
		// 120 dp converted to pixels, so a density of 2.0 gives a 240 px square.
		int size = (int) (120 * parent.getResources().getDisplayMetrics().density);
		face.setLayoutParams(new Gallery.LayoutParams(size, size));
		face.setScaleType(ImageView.ScaleType.FIT_CENTER);
		face.setImageResource(Expression.bigFaceIcons[position]);
		return face;
	}
}
