/*
 * One entry of the portal group list, parsed from the server's answer by
 * PortalHttpProvider.loadPortalGroup and kept as JSON by PortalService for its cached loader.
 */
package com.cydetia.view.app.model;

/** A group as the portal page lists it. */
public class MPortalGroup {

	private String groupID;
	private String groupName;
	private String groupLogo;
	private String content;

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
