/*
 * Holds a person's basic details as read-only fields. Sex is a boxed Integer that may be null.
 * Birth is plain text, not a parsed date, so callers must parse it.
 */
package com.cydetia.mobile.esn.model.personInfo;

/** Basic information about a person. */
public class MPersonBasic {

	private String pID;
	private String pName;
	private Integer sex;
	private String birth;
	private String desc;
	private String roomNum;
	private String dep;

	public String getpID() {
		return pID;
	}

	public String getpName() {
		return pName;
	}

	public Integer getSex() {
		return sex;
	}

	public String getBirth() {
		return birth;
	}

	public String getDesc() {
		return desc;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public String getDep() {
		return dep;
	}
}
