/*
 * Describes one preset menu from a community's configuration: ID, name, code, icon, status, how it
 * opens, its content, a company ID and a nested topic preset. All fields are read-only.
 */
package com.cydetia.mobile.esn.model.topic;

/** A preset menu as the community configuration lists it. */
public class MPresetMenuMini {

	private String mID;
	private String mName;
	private String code;
	private String icon;
	/**
	 * Boxed, so a menu without a status gives null; compare it with equals.
	 */
	private Integer status;
	private String openType;
	private String content;
	private String subMainPageCompanyID;
	private MTopicPreset topicPreset;

	public String getmID() {
		return mID;
	}

	public String getmName() {
		return mName;
	}

	public String getCode() {
		return code;
	}

	public String getIcon() {
		return icon;
	}

	public Integer getStatus() {
		return status;
	}

	public String getOpenType() {
		return openType;
	}

	public String getContent() {
		return content;
	}

	public String getSubMainPageCompanyID() {
		return subMainPageCompanyID;
	}

	public MTopicPreset getTopicPreset() {
		return topicPreset;
	}
}
