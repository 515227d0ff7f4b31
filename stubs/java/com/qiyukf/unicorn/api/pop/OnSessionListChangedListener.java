// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): session list changes.
package com.qiyukf.unicorn.api.pop;

import java.util.List;

/**
 * Told when sessions are opened or updated, and when one is deleted.
 */
public interface OnSessionListChangedListener {
	void onSessionUpdate(List<Session> sessions);

	void onSessionDelete(String contactId);
}
