/*
 * Backs a grid of faces in which each cell is an ImageView showing faceIcons at that position.
 * faceStrs at the same position serves as both the item and the content description. Both arrays
 * are indexed by the same position, and the count comes from faceStrs, so faceIcons must be at
 * least as long.
 */
package com.cydetia.view.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The face grid: one icon per cell. Item n is the face token faceStrs[n], drawn with faceIcons[n].
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private String[] faceStrs;
	private int[] faceIcons;

	public GridAdapter(Context context, String[] faceStrs, int[] faceIcons) {
		this.mContext = context;
		this.faceStrs = faceStrs;
		this.faceIcons = faceIcons;
	}

	@Override
	public int getCount() {
		return faceStrs.length;
	}

	@Override
	public Object getItem(int position) {
		return faceStrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; only a new cell gets its size and scale type.
		ImageView face = (ImageView) convertView;
		if (face == null) {
			// Converts 40 density-independent pixels to pixels; for example, a density of 2.0
			// gives 80 px, truncated to an int.
			int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
			face = new ImageView(mContext);
			face.setLayoutParams(new AbsListView.LayoutParams(size, size));
			face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		face.setImageResource(faceIcons[position]);
		face.setContentDescription(faceStrs[position]);
		return face;
	}
}
