// Stand-in for the RongCloud IMKit SDK (not served by any registry): an image view fed by URI.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView showing the image of a URI: web images through Universal Image Loader, others
 * directly; null clears it.
 */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResource(Uri uri) {
		if (uri == null) {
			setImageDrawable(null);
		} else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(uri.toString(), this);
			}
		} else {
			setImageURI(uri);
		}
	}
}
