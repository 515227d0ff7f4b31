// Stand-in for the RongCloud IMKit SDK (not served by any registry): a row of a conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * A conversation as a list shows it: type, target and title.
 */
public class UIConversation {

	private final Conversation.ConversationType type;
	private final String targetId;
	private final String title;

	public UIConversation(Conversation.ConversationType type, String targetId, String title) {
		this.type = type;
		this.targetId = targetId;
		this.title = title;
	}

	public Conversation.ConversationType getConversationType() {
		return type;
	}

	public String getConversationTargetId() {
		return targetId;
	}

	public String getUIConversationTitle() {
		return title;
	}
}
