package com.cydetia.view.main.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters; keeps the context the rows are built with.
 */
public abstract class MBaseAdapter extends BaseAdapter {

	/**
	 * Set once by the constructor; subclasses build their rows against this context.
	 */
	protected Context mContext;

	public MBaseAdapter(Context context) {
		this.mContext = context;
	}
}
