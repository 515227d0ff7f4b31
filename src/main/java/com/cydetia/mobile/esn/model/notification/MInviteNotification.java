package com.cydetia.mobile.esn.model.notification;

/** A request notification (an invitation or a request to join). */
public class MInviteNotification {
}
