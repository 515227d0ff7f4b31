// Stand-in for the RongCloud IMLib SDK (not served by any registry): base of every message body.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Body of a message. A subclass is Parcelable (writeToParcel and a CREATOR, writing the user info
 * too) and is registered with RongIM.registerMessageType before it can be sent.
 */
public abstract class MessageContent implements Parcelable {

	/**
	 * No encode() here, unlike the SDK.
	 */
	private UserInfo userInfo;

	/** The sender's info carried in the message, or null. */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
