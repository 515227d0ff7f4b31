package com.cydetia.view.main.model;

/** A stored notification: its kind (0 notice, 1 request), ID and JSON. */
public class NotificationBean {

	public int notificationType;
	public String notificationID;
	/**
	 * The notification kept as raw JSON text.
	 */
	public String notificationJson;
}
