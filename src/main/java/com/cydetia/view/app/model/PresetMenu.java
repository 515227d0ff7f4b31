/*
 * Describes one preset menu of a community and travels both as JSON and as a Serializable object.
 * TopicReceiveProvider stores the whole menu as JSON in its menu column, keyed by community and
 * mID. On load it replaces unReadNum and unreadUpdateTime with the table's own columns, so those
 * two fields reflect the table rather than the JSON copy.
 */
package com.cydetia.view.app.model;

import com.cydetia.mobile.esn.model.topic.MTopicPreset;

import java.io.Serializable;

/** A preset menu of the app: what it opens, how, and its unread count. */
public class PresetMenu implements Serializable {

	/**
	 * Fixed at 1 so the serialized form doesn't depend on a hash computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	private String mID;
	private String mName;
	private String code;
	private String icon;
	private Integer status;
	private String openType;
	private String content;
	private String subMainPageCompanyID;
	private String unreadUpdateTime;
	/**
	 * MTopicPreset is Serializable too, which serializing the whole menu requires.
	 */
	private MTopicPreset topicPreset;
	/**
	 * Null when the table's unreadCount column is null; TopicReceiveProvider.updateUnreadCount
	 * sets that column.
	 */
	private Integer unReadNum;

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubMainPageCompanyID() {
		return subMainPageCompanyID;
	}

	public void setSubMainPageCompanyID(String subMainPageCompanyID) {
		this.subMainPageCompanyID = subMainPageCompanyID;
	}

	public String getUnreadUpdateTime() {
		return unreadUpdateTime;
	}

	public void setUnreadUpdateTime(String unreadUpdateTime) {
		this.unreadUpdateTime = unreadUpdateTime;
	}

	public MTopicPreset getTopicPreset() {
		return topicPreset;
	}

	public void setTopicPreset(MTopicPreset topicPreset) {
		this.topicPreset = topicPreset;
	}

	public Integer getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(Integer unReadNum) {
		this.unReadNum = unReadNum;
	}
}
