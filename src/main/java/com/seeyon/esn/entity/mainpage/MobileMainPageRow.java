package com.seeyon.esn.entity.mainpage;

import java.util.List;

/** A row of a mobile main page: its type and its application entries. */
public class MobileMainPageRow {

	private String portalRowType;
	private List<ApplyElement> applyElementList;

	public String getPortalRowType() {
		return portalRowType;
	}

	/**
	 * Returns the held list, not a copy; it is null until one is assigned.
	 */
	public List<ApplyElement> getApplyElementList() {
		return applyElementList;
	}
}
