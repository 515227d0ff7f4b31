// Stand-in for the RongCloud IMLib SDK (not served by any registry): conversation types.
package io.rong.imlib.model;

/**
 * A conversation is named by its type and its target id (user, group or service).
 */
public final class Conversation {

	private Conversation() {
	}

	/**
	 * The SDK has more types.
	 */
	public enum ConversationType {
		PRIVATE("private"),
		GROUP("group"),
		CUSTOMER_SERVICE("customer_service");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		/** Lower-case name, as used in rong:// URIs. */
		public String getName() {
			return name;
		}
	}
}
