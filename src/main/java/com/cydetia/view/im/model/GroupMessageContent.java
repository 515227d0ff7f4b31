/*
 * Carries a group card through the IM kit as a parcelable message. It is filled through setters,
 * and writeToParcel and CREATOR write and read back the title, image URL and extra, followed by
 * the sender info.
 */
package com.cydetia.view.im.model;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A group card sent in a chat: the group's name and avatar; the extra holds the group id (a tap
 * opens the group space).
 */
public class GroupMessageContent extends MessageContent {

	private String title;
	private String imageUrl;
	private String extra;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * GroupMessageProvider reads the extra as the group id and passes it as the groupID extra when
	 * the card is tapped.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here (title, imageUrl, extra, then the user info parcelable) must match
		// createFromParcel. If only one side changes its order, the fields get mixed up.
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(extra);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<GroupMessageContent> CREATOR = new Creator<GroupMessageContent>() {
		@Override
		public GroupMessageContent createFromParcel(Parcel in) {
			GroupMessageContent message = new GroupMessageContent();
			message.setTitle(in.readString());
			message.setImageUrl(in.readString());
			message.setExtra(in.readString());
			message.setUserInfo((UserInfo) in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public GroupMessageContent[] newArray(int size) {
			return new GroupMessageContent[size];
		}
	};
}
