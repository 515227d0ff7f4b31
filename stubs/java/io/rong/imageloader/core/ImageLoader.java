// Stand-in for the RongCloud IMKit SDK's image loader (not served by any registry): hands on to Universal Image Loader.
package io.rong.imageloader.core;

/**
 * The IM image loader: its caches are those of the app's Universal Image Loader.
 */
public class ImageLoader {

	private static final ImageLoader INSTANCE = new ImageLoader();

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	/** Empties the memory cache (nothing to empty before the loader is set up). */
	public void clearMemoryCache() {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
		}
	}

	/** Empties the disk cache (nothing to empty before the loader is set up). */
	public void clearDiskCache() {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearDiskCache();
		}
	}
}
