/*
 * Holds a community's identity, logo, description and link, together with the user's membership,
 * the community's status and its member-list settings. It is Serializable, so it can be passed
 * whole. Only status and contact set type can be changed after creation.
 */
package com.cydetia.mobile.esn.model.community;

import java.io.Serializable;

/** A community (company space) as the server describes it. */
public class MCommunity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Contact set type of a community whose member list is open to all. */
	public static final Integer CONTACTSETTYPE_OPENED = Integer.valueOf(3);

	private String cID;
	private String cName;
	private String logo;
	private String logoUrl;
	private String desc;
	private String shortChain;
	private Integer membership;
	private Integer status;
	/**
	 * Compare with CONTACTSETTYPE_OPENED using equals, not ==, because both are boxed; a null
	 * value never equals it.
	 */
	private Integer contactSetType;
	private Integer isColInfo;
	private Integer isForceRedirect;
	private Integer isFilledCol;

	public String getcID() {
		return cID;
	}

	public String getcName() {
		return cName;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getShortChain() {
		return shortChain;
	}

	public Integer getMembership() {
		return membership;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Status and contact set type are the only fields with setters; every other field is read-only
	 * here.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getContactSetType() {
		return contactSetType;
	}

	public void setContactSetType(Integer contactSetType) {
		this.contactSetType = contactSetType;
	}

	public Integer getIsColInfo() {
		return isColInfo;
	}

	public Integer getIsForceRedirect() {
		return isForceRedirect;
	}

	public Integer getIsFilledCol() {
		return isFilledCol;
	}
}
