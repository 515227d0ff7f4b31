// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): the session list button of the chat screen.
package com.qiyukf.unicorn.api.pop;

/**
 * A button of the chat screen that leads to the session list.
 */
public class SessionListEntrance {

	public enum Position {
		TOP_LEFT
	}

	private int imageResId;
	private Position position;

	public static class Builder {

		private final SessionListEntrance entrance = new SessionListEntrance();

		public Builder setImageResId(int imageResId) {
			entrance.imageResId = imageResId;
			return this;
		}

		public Builder setPosition(Position position) {
			entrance.position = position;
			return this;
		}

		public SessionListEntrance build() {
			return entrance;
		}
	}
}
