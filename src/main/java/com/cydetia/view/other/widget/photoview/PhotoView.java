/*
 * An ImageView whose constructor creates a PhotoViewAttacher that handles touch and matrix
 * scaling. Tap listeners are handed on to the attacher, and each new drawable or resource makes
 * the attacher refit the image.
 */
package com.cydetia.view.other.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A zoomable ImageView (see PhotoViewAttacher); each new image is shown fitted, at 1x.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can set an image from its attributes before mAttacher is
		// assigned, so the null check skips refitting during construction.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
