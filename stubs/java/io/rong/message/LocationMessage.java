// Stand-in for the RongCloud IMLib SDK (not served by any registry): a location message.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A place: latitude, longitude and the name of the point of interest.
 */
public class LocationMessage extends MessageContent {

	private final double lat;
	private final double lng;
	/**
	 * No map image URI here, unlike the SDK's LocationMessage.
	 */
	private final String poi;

	public LocationMessage(double lat, double lng, String poi) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(poi);
		dest.writeParcelable(getUserInfo(), flags);
	}

	public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel in) {
			LocationMessage message = new LocationMessage(in.readDouble(), in.readDouble(), in.readString());
			message.setUserInfo(in.readParcelable(UserInfo.class.getClassLoader()));
			return message;
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};
}
