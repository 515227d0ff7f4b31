// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): the sessions with shops, in memory.
package com.qiyukf.unicorn.api.pop;

import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.SessionStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's sessions with shops, newest first, and the listeners told of their changes.
 */
public final class POPManager {

	private static final List<Session> sSessions = new ArrayList<Session>();
	private static final List<OnSessionListChangedListener> sListeners = new ArrayList<OnSessionListChangedListener>();
	private static long sLastTime;

	private POPManager() {
	}

	/** A new list of the sessions, newest first. */
	public static synchronized List<Session> getSessionList() {
		return new ArrayList<Session>(sSessions);
	}

	/** Removes the session with that shop; there is no history to clear. */
	public static void deleteSession(String shopId, boolean clearHistory) {
		Session removed = null;
		synchronized (POPManager.class) {
			for (Session session : sSessions) {
				if (session.getContactId().equals(shopId)) {
					removed = session;
				}
			}
			sSessions.remove(removed);
		}
		if (removed != null) {
			for (OnSessionListChangedListener listener : listeners()) {
				listener.onSessionDelete(shopId);
			}
		}
	}

	public static synchronized void addOnSessionListChangedListener(OnSessionListChangedListener listener, boolean add) {
		if (add) {
			sListeners.add(listener);
		} else {
			sListeners.remove(listener);
		}
	}

	/** Used by Unicorn.openServiceActivity: the session with that shop moves to the top with this content. */
	public static void openSession(String shopId, String content) {
		Session session;
		synchronized (POPManager.class) {
			for (Session old : new ArrayList<Session>(sSessions)) {
				if (old.getContactId().equals(shopId)) {
					sSessions.remove(old);
				}
			}
			// Strictly later than the last one, so the order stays newest first.
			sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
			session = new OpenSession(shopId, content, sLastTime);
			sSessions.add(0, session);
		}
		for (OnSessionListChangedListener listener : listeners()) {
			listener.onSessionUpdate(Collections.singletonList(session));
		}
	}

	private static synchronized List<OnSessionListChangedListener> listeners() {
		return new ArrayList<OnSessionListChangedListener>(sListeners);
	}

	private static final class OpenSession implements Session {

		private final String contactId;
		private final String content;
		private final long time;

		OpenSession(String contactId, String content, long time) {
			this.contactId = contactId;
			this.content = content;
			this.time = time;
		}

		@Override
		public String getContactId() {
			return contactId;
		}

		@Override
		public SessionStatusEnum getSessionStatus() {
			return SessionStatusEnum.IN_SESSION;
		}

		@Override
		public MsgStatusEnum getMsgStatus() {
			return null;
		}

		@Override
		public int getUnreadCount() {
			// No service message ever arrives, so none is unread.
			return 0;
		}

		@Override
		public String getContent() {
			return content;
		}

		@Override
		public long getTime() {
			return time;
		}
	}
}
