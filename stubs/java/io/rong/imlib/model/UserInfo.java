// Stand-in for the RongCloud IMLib SDK (not served by any registry): a user's name and portrait.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Name and portrait of an IM user, as the app's UserInfoProvider gives them.
 */
public class UserInfo implements Parcelable {

	private final String userId;
	private final String name;
	/**
	 * No getPortraitUri here, unlike the SDK.
	 */
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeParcelable(portraitUri, flags);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in.readString(), in.readString(),
					in.readParcelable(Uri.class.getClassLoader()));
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
