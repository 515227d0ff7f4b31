// Stand-in for the RongCloud IMKit SDK (not served by any registry): the IM context.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context as the IM kit holds it; set by RongIM.init.
 */
public class RongContext extends ContextWrapper {

	private static RongContext sInstance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		sInstance = new RongContext(context.getApplicationContext());
	}

	/** The context, or null before RongIM.init. */
	public static RongContext getInstance() {
		return sInstance;
	}
}
