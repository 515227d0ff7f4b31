// Stand-in for the RongCloud IMLib SDK (not served by any registry): a link card message.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A card with a text that links to a web page.
 */
public class RichContentMessage extends MessageContent {

	/**
	 * No title or image URL here, unlike the SDK.
	 */
	private final String content;
	private final String url;

	public RichContentMessage(String content, String url) {
		this.content = content;
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(url);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
		@Override
		public RichContentMessage createFromParcel(Parcel in) {
			RichContentMessage message = new RichContentMessage(in.readString(), in.readString());
			message.setUserInfo(in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public RichContentMessage[] newArray(int size) {
			return new RichContentMessage[size];
		}
	};
}
