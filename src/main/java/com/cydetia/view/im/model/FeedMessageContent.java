/*
 * Carries a feed card through the IM kit as a parcelable message. obtain builds one from the
 * title, summary and picture URL, and the extra is set separately. writeToParcel and CREATOR move
 * all four strings, followed by the sender info.
 */
package com.cydetia.view.im.model;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A feed card sent in a chat: the feed's title, summary and picture; the extra holds the feed id
 * (a tap opens the feed).
 */
public class FeedMessageContent extends MessageContent {

	private String title;
	private String content;
	private String imageUrl;
	private String extra;

	/**
	 * The extra is not set here and stays null until a caller sets the feed id with setExtra.
	 */
	public static FeedMessageContent obtain(String title, String content, String imageUrl) {
		FeedMessageContent message = new FeedMessageContent();
		message.title = title;
		message.content = content;
		message.imageUrl = imageUrl;
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (title, content, imageUrl, extra, then user info) must match the read
		// order in createFromParcel; changing the order on one side swaps the fields.
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(imageUrl);
		dest.writeString(extra);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<FeedMessageContent> CREATOR = new Creator<FeedMessageContent>() {
		@Override
		public FeedMessageContent createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads come back as title,
			// content and imageUrl, in the order they were written.
			FeedMessageContent message = obtain(in.readString(), in.readString(), in.readString());
			message.setExtra(in.readString());
			message.setUserInfo((UserInfo) in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public FeedMessageContent[] newArray(int size) {
			return new FeedMessageContent[size];
		}
	};
}
