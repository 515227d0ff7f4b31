package com.cydetia.mobile.esn.model.portal;

/** The unread count of one preset menu (tag). */
public class MHomeUnReadParam {

	private String tagID;
	/**
	 * Boxed, so null is possible; unboxing an unset count throws.
	 */
	private Integer count;

	public String getTagID() {
		return tagID;
	}

	public Integer getCount() {
		return count;
	}
}
