// Stand-in for the RongCloud IMLib SDK (not served by any registry): a text message.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A message of plain text.
 */
public class TextMessage extends MessageContent {

	private final String content;

	public TextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
		@Override
		public TextMessage createFromParcel(Parcel in) {
			TextMessage message = new TextMessage(in.readString());
			message.setUserInfo(in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};
}
