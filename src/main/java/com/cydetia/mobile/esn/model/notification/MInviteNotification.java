package com.cydetia.mobile.esn.model.notification;

/** A request notification (an invitation or a request to join): who asks, and for which group. */
public class MInviteNotification {

	/**
	 * Either name may be null; check both before building display text.
	 */
	private String inviterName;
	private String groupName;

	public String getInviterName() {
		return inviterName;
	}

	public String getGroupName() {
		return groupName;
	}
}
