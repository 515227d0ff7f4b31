// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): the image loader the app supplies.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Loads images for the service screens.
 */
public interface UnicornImageLoader {
	Bitmap loadImageSync(String uri, int width, int height);

	void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
