package com.cydetia.mobile.esn.model.portal;

import java.util.List;

/** The unread counts of the home page menus. */
public class MHomeUnReadObject {

	/**
	 * topicPreset may be null; check it before iterating.
	 */
	private List<MHomeUnReadParam> topicPreset;

	public List<MHomeUnReadParam> getTopicPreset() {
		return topicPreset;
	}
}
