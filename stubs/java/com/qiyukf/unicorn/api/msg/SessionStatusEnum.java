// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): state of a session.
package com.qiyukf.unicorn.api.msg;

/**
 * State of a service session.
 */
public enum SessionStatusEnum {
	/** Opened by the user. */
	IN_SESSION
}
