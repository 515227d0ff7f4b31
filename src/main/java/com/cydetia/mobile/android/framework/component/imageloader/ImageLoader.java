package com.cydetia.mobile.android.framework.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cydetia.mobile.android.base.cache.BaseApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Loads and shows images through Universal Image Loader, with memory and disk caching. The loader
 * is set up on first use (or by the application) with its disk cache in the app's cache folder.
 */
public class ImageLoader {

	/** Sets up Universal Image Loader once; later calls do nothing. */
	public static synchronized void init(Context context) {
		// Synchronized with the isInited check, so two first callers do not both build a
		// configuration.
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		if (loader.isInited()) {
			return;
		}
		// The application context is used so the loader never holds on to an activity.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// StorageUtils picks the external cache folder when it is available, else the internal
		// one; images go in its "images" subfolder.
		File cacheDirectory = new File(StorageUtils.getCacheDirectory(app), "images");
		cacheDirectory.mkdirs();
		// These defaults apply to every display call that passes no options of its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
				.diskCache(new UnlimitedDiskCache(cacheDirectory)).defaultDisplayImageOptions(options).build();
		loader.init(config);
	}

	private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			// Calls with no view pass null, so the application's context is used; this covers a
			// first use before the application's onCreate.
			init(context != null ? context : BaseApplication.getInstance());
		}
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public static void displayImage(String url, ImageView imageView) {
		loader(imageView.getContext()).displayImage(url, imageView);
	}

	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		loader(imageView.getContext()).displayImage(url, imageView, listener);
	}

	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		// Null options mean the defaults set in init.
		loader(imageView.getContext()).displayImage(url, imageView, null, listener, progressListener);
	}

	/** Loads the image without a view; the listener gets the bitmap. */
	public static void loadImage(String url, ImageLoadingListener listener) {
		// Asynchronous; the listener gets the result on the main thread.
		loader(null).loadImage(url, listener);
	}

	/** Loads the image on the calling thread; null when it cannot be loaded. */
	public static Bitmap loadImageSync(String url) {
		// Blocks until the image is loaded, so it must not run on the main thread.
		return loader(null).loadImageSync(url);
	}

	/** Empties the memory and disk caches. */
	public static void clearCache() {
		com.nostra13.universalimageloader.core.ImageLoader loader = loader(null);
		loader.clearMemoryCache();
		// Deletes the files in the cache folder as well as the memory entries.
		loader.clearDiskCache();
	}

	/** The folder of the disk cache. */
	public static File getCacheDirectory() {
		return loader(null).getDiskCache().getDirectory();
	}
}
