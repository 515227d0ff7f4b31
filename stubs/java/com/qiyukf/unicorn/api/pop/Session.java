// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): a session with one shop.
package com.qiyukf.unicorn.api.pop;

import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.SessionStatusEnum;

/**
 * The conversation with one shop (contact id = shop id).
 */
public interface Session {
	String getContactId();

	SessionStatusEnum getSessionStatus();

	MsgStatusEnum getMsgStatus();

	int getUnreadCount();

	String getContent();

	long getTime();
}
