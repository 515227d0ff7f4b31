// Stand-in for the RongCloud IMKit SDK (not served by any registry): a message as the conversation screen shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/**
 * A message bound to a row of the conversation screen.
 */
public class UIMessage {

	private final Message message;

	public UIMessage(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
