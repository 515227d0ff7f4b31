package com.cydetia.mobile.android.framework.service;

import android.content.Context;

/**
 * Base of the services, which run provider calls in the background and report to callbacks.
 */
public abstract class BaseService {

	/**
	 * Kept for the subclasses to hand to their providers.
	 */
	protected Context mContext;

	public BaseService(Context context) {
		this.mContext = context;
	}
}
