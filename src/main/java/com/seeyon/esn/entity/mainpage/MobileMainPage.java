package com.seeyon.esn.entity.mainpage;

import java.util.List;

/** A mobile main page made of rows. */
public class MobileMainPage {

	private List<MobileMainPageRow> portalRowList;

	/**
	 * Returns the held list, not a copy, so changes to it reach this page.
	 */
	public List<MobileMainPageRow> getPortalRowList() {
		return portalRowList;
	}
}
