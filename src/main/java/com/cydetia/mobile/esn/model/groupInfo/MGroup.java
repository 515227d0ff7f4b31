/*
 * Describes a group of a community and the current user's relation to it. Every field has a
 * setter, so a group can be built or updated locally. Unlike MCommunity, it is not Serializable.
 */
package com.cydetia.mobile.esn.model.groupInfo;

/** A group of a community, with the user's join type and status. */
public class MGroup {

	private String gID;
	private String gName;
	private String cID;
	private String logo;
	private String desc;
	/**
	 * joinType and userStatus are boxed, so null means no value was given; check before unboxing.
	 */
	private Integer joinType;
	private Integer userStatus;

	public String getgID() {
		return gID;
	}

	public void setgID(String gID) {
		this.gID = gID;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getcID() {
		return cID;
	}

	public void setcID(String cID) {
		this.cID = cID;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getJoinType() {
		return joinType;
	}

	public void setJoinType(Integer joinType) {
		this.joinType = joinType;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}
}
