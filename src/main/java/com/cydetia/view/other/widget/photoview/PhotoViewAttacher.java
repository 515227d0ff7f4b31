package com.cydetia.view.other.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image is fitted to the view, a pinch zooms it between 1x and
 * 3x, a double tap toggles 1x and 2x, a drag moves a zoomed image, a single tap goes to the
 * OnViewTapListener and a long press to the view's long-click listener. While the image is at 1x,
 * drags are left to the parent (a pager).
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/** Told of a single tap on the view, at view coordinates. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * This is the upper bound of a pinch. The lower bound, 1, is set in zoom.
	 */
	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	/**
	 * The base matrix fits the image to the view. The supp matrix holds the user's zoom and pan.
	 * The draw matrix is base followed by supp.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin lets a float scale just above 1 count as 1x. From any zoom above
				// that, a double tap returns to 1x; otherwise it goes to 2x.
				float target = getScale() > 1.01f ? 1f : 2f;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x a drag does not pan; the parent may take it instead.
				if (getScale() > 1.01f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// onTouch consumes every event, so the view's own long-click detection never runs;
				// it is triggered here instead.
				mImageView.performLongClick();
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** The zoom of the image, 1 when it is fitted to the view. */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// This is valid because only scales and translations are ever posted to the supp matrix.
		return mValues[Matrix.MSCALE_X];
	}

	/** Fits the present image to the view again, at 1x. */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// The base stays identity until the drawable and the view both have a size. onLayoutChange
		// calls update again once the size changes.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at 2.5x a factor of 1.5 gives 3.75, which is clamped to 3, so the matrix is
		// scaled by 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	/** Applies the zoom, keeping the image over the view where it is larger and centred where not. */
	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, mImageView.getWidth());
			float dy = shift(rect.top, rect.bottom, mImageView.getHeight());
			if (dx != 0 || dy != 0) {
				// The correction goes into the supp matrix too, so the next gesture starts from
				// the corrected position.
				mSuppMatrix.postTranslate(dx, dy);
				mDrawMatrix.postTranslate(dx, dy);
			}
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// An image no wider than the view is centred. Example: size 1000 with the image at
			// 0..600 gives a shift of 200.
			return (size - (end - start)) / 2 - start;
		}
		// A larger image is pulled back so it leaves no gap at either edge.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		if (parent != null) {
			// When zoomed, or with two or more fingers, the parent may not intercept. At 1x with
			// one finger it can page.
			parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || ev.getPointerCount() > 1);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change in size refits the image, so a move at the same size keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
