// Stand-in for the RongCloud IMLib SDK (not served by any registry): a voice message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A recorded voice clip, by the URI of its file.
 */
public class VoiceMessage extends MessageContent {

	/**
	 * No duration here, unlike the SDK's VoiceMessage.
	 */
	private final Uri uri;

	public VoiceMessage(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
		@Override
		public VoiceMessage createFromParcel(Parcel in) {
			VoiceMessage message = new VoiceMessage(in.readParcelable(Uri.class.getClassLoader()));
			message.setUserInfo(in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public VoiceMessage[] newArray(int size) {
			return new VoiceMessage[size];
		}
	};
}
