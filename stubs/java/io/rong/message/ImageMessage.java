// Stand-in for the RongCloud IMLib SDK (not served by any registry): an image message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A picture: its thumbnail, the local file (sender side or once downloaded) and the remote URI.
 */
public class ImageMessage extends MessageContent {

	private final Uri thumUri;
	private final Uri localUri;
	private final Uri remoteUri;

	public ImageMessage(Uri thumUri, Uri localUri, Uri remoteUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
		this.remoteUri = remoteUri;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(thumUri, flags);
		dest.writeParcelable(localUri, flags);
		dest.writeParcelable(remoteUri, flags);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel in) {
			ClassLoader loader = Uri.class.getClassLoader();
			ImageMessage message = new ImageMessage(in.readParcelable(loader),
					in.readParcelable(loader), in.readParcelable(loader));
			message.setUserInfo(in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
