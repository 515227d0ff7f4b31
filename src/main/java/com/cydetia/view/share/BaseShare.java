package com.cydetia.view.share;

import android.content.Context;

import com.cydetia.view.share.model.ShareMessage;

/**
 * A share platform: whether its app is installed, and sharing a message through it.
 */
public abstract class BaseShare {

	/**
	 * Subclasses use this context for their SDK and their strings.
	 */
	protected Context mContext;

	public BaseShare(Context context) {
		mContext = context;
	}

	/** Prepares the platform's SDK; called before share. */
	public abstract void init();

	/**
	 * This is whether the platform's app is on the device. When it is not, share reports a
	 * failure.
	 */
	public abstract boolean isInstalled();

	/** Shares the message; the result goes to the listener. */
	public abstract void share(ShareMessage message, IShareListener listener);

	/** The platform's name, as the server's forward record and the share event keep it. */
	public abstract String getType();
}
