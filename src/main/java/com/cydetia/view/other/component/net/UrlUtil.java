package com.cydetia.view.other.component.net;

import android.content.Context;
import android.net.Uri;

import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.context.GlobalApplication;

/**
 * URLs of the files the server serves: avatars of persons, groups and communities, and uploaded
 * files (pictures in a size: 1 small, 2 big, 3 middle), plus API URLs from path resources.
 */
public class UrlUtil {

	/** server_url followed by the path the string resource holds. */
	public static String getRequestUrl(Context context, int res) {
		return BaseConfiguration.getUrl(context, res);
	}

	/**
	 * Example: personID "a b" and size 2 give the avatar path URL plus "?pID=a%20b&size=2". Every
	 * value is percent-encoded, so an & or = inside an ID cannot split the query.
	 */
	public static String getPersonAvatarUrl(String personID, String size) {
		return url(R.string.avatar_person_path) + "?pID=" + encode(personID) + "&size=" + encode(size);
	}

	public static String getPersonAvatarUrl(String personID, int size) {
		return getPersonAvatarUrl(personID, String.valueOf(size));
	}

	public static String getGroupAvatarUrl(String communityID, String groupID, String size) {
		return url(R.string.avatar_group_path) + "?companyID=" + encode(communityID) + "&gID=" + encode(groupID)
				+ "&size=" + encode(size);
	}

	public static String getGroupAvatarUrl(String communityID, String groupID, int size) {
		return getGroupAvatarUrl(communityID, groupID, String.valueOf(size));
	}

	public static String getCommunityAvatarUrl(String communityID, String size) {
		return url(R.string.avatar_community_path) + "?companyID=" + encode(communityID) + "&size=" + encode(size);
	}

	public static String getCommunityAvatarUrl(String communityID, int size) {
		return getCommunityAvatarUrl(communityID, String.valueOf(size));
	}

	/** An uploaded file (a picture in the given size) by its ID. */
	public static String getPictureDownloadUrl(String communityID, String fileID, String size) {
		return url(R.string.file_download_path) + "?companyID=" + encode(communityID) + "&fileID=" + encode(fileID)
				+ "&size=" + encode(size);
	}

	public static String getPictureDownloadUrl(String communityID, String fileID, int size) {
		return getPictureDownloadUrl(communityID, fileID, String.valueOf(size));
	}

	/** The picture of an attachment: type 1 small, 2 big, 3 middle. */
	public static String getImageUrl(String communityID, MAttachment attachment, int type) {
		// A null attachment still yields a URL, with an empty fileID.
		return getPictureDownloadUrl(communityID, attachment != null ? attachment.getFileID() : null, type);
	}

	/**
	 * Uses the application context, so these helpers need no Context from the caller.
	 */
	private static String url(int pathRes) {
		return BaseConfiguration.getUrl(GlobalApplication.getContext(), pathRes);
	}

	/**
	 * A null value becomes an empty parameter ("pID=") rather than the text "null".
	 */
	private static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}
}
