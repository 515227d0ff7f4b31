// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): result of UnicornImageLoader.loadImage.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Result of an asynchronous image load.
 */
public interface ImageLoaderListener {
	void onLoadComplete(Bitmap bitmap);

	void onLoadFailed(Throwable cause);
}
