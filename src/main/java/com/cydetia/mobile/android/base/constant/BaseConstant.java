package com.cydetia.mobile.android.base.constant;

/**
 * Constants shared by the framework and the app.
 */
public class BaseConstant {

	/** Values of the cached "mobile.visit.show.type": a visit, or a browse that is reported. */
	public static final int MOBILE_SHOW_TYPE_VISIT = 1;
	/**
	 * Boxed, unlike the visit value; compared with an int it unboxes.
	 */
	public static final Integer MOBILE_SHOW_TYPE_BROWSE = Integer.valueOf(2);
}
