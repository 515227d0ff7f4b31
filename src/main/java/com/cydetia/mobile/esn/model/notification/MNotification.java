/*
 * Describes one notification: its type and subtype, time and text, plus the person, comment or
 * feed it refers to. All fields are read-only, and any of them may be null.
 */
package com.cydetia.mobile.esn.model.notification;

import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;

/** A notification: its type and subtype, time, content and the comment, feed or person it is about. */
public class MNotification {

	private Integer notificationType;
	private Integer subNotificationType;
	/**
	 * Held as a string, unlike MFeed's numeric createTime, so it needs parsing before comparison.
	 */
	private String notificationTime;
	private String notificationContent;
	private String personID;
	private MComment comment;
	private MFeed feed;

	public Integer getNotificationType() {
		return notificationType;
	}

	public Integer getSubNotificationType() {
		return subNotificationType;
	}

	public String getNotificationTime() {
		return notificationTime;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public String getPersonID() {
		return personID;
	}

	public MComment getComment() {
		return comment;
	}

	public MFeed getFeed() {
		return feed;
	}
}
