package com.cydetia.view.other.util;

import android.content.Context;

import com.cydetia.view.other.component.net.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

/**
 * Drops cached avatars (every size, memory and disk) after they changed, so the next display
 * fetches them again.
 */
public class AvatarUtil {

	/** The avatar sizes the app asks for. */
	private static final String[] SIZES = { "1", "2", "3" };

	public static void deleteUserAvatar(Context context, String personID) {
		for (String size : SIZES) {
			// The URL must match the one used to display the avatar, because it is the key of both
			// caches.
			removeCached(UrlUtil.getPersonAvatarUrl(personID, size));
		}
	}

	public static void deleteCommunityAvatar(Context context, String communityID) {
		for (String size : SIZES) {
			removeCached(UrlUtil.getCommunityAvatarUrl(communityID, size));
		}
	}

	/** Deletes the kept picture of the community's QR code. */
	public static void deleteCommunityQrCode(Context context, String communityID) {
		File file = getCommunityQrCodeFile(context, communityID);
		if (file.exists()) {
			file.delete();
		}
	}

	/** Where the picture of a community's QR code is kept. */
	public static File getCommunityQrCodeFile(Context context, String communityID) {
		// A null communityID gives the file name "community_null.png".
		return new File(new File(context.getCacheDir(), "qrcode"), "community_" + communityID + ".png");
	}

	private static void removeCached(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// getMemoryCache and getDiskCache need a set-up loader, and before setup nothing can be
		// cached.
		if (!loader.isInited()) {
			return;
		}
		MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
	}
}
