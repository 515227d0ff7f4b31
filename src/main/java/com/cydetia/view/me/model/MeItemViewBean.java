package com.cydetia.view.me.model;

import com.seeyon.esn.entity.mainpage.ApplyElement;

/** An item of the "me" page list: its entry and the counts shown on it. */
public class MeItemViewBean {

	/**
	 * A null or code-less element makes this item a gap in MeNewAdapter.
	 */
	private ApplyElement applyElement;
	/**
	 * When set, this is shown instead of sendNum.
	 */
	private Integer feedNum;
	private Integer sendNum;

	public ApplyElement getApplyElement() {
		return applyElement;
	}

	public void setApplyElement(ApplyElement applyElement) {
		this.applyElement = applyElement;
	}

	public Integer getFeedNum() {
		return feedNum;
	}

	public void setFeedNum(Integer feedNum) {
		this.feedNum = feedNum;
	}

	public Integer getSendNum() {
		return sendNum;
	}

	public void setSendNum(Integer sendNum) {
		this.sendNum = sendNum;
	}
}
