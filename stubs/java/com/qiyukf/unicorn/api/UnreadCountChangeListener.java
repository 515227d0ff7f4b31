// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): unread count changes.
package com.qiyukf.unicorn.api;

/**
 * Told when the number of unread service messages changes.
 */
public interface UnreadCountChangeListener {
	void onUnreadCountChange(int count);
}
