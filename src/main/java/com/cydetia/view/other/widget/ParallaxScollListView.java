package com.cydetia.view.other.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image stretches when the list is pulled down at its top; a pull past
 * half the stretch asks the listener to refresh, and the image springs back on release. The
 * listener also learns when the header has mostly scrolled away (onTopScroll(true)) or come back
 * (false), and when the end of the list is reached while load-more is enabled.
 */
public class ParallaxScollListView extends ListView implements AbsListView.OnScrollListener {

	/** Told of the header's scroll state, of a pull to refresh and of reaching the end. */
	public interface OnTopScrollListener {
		void onTopScroll(boolean topShow);

		void onRefresh();

		void onLoadMore();
	}

	private OnTopScrollListener mListener;
	private View mHeader;
	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private int mMaxHeight = -1;
	private float mLastY = -1;
	private boolean mEnablePullLoad = true;
	private Boolean mTopShow;

	public ParallaxScollListView(Context context) {
		super(context);
		// setOnScrollListener is not overridden here, so a later call to it replaces this view as
		// the listener and stops onLoadMore and onTopScroll.
		super.setOnScrollListener(this);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnTopScrollListener(OnTopScrollListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	/** The header that holds the image, and the image that stretches. */
	public void setParallaxImageView(View header, ImageView imageView) {
		mHeader = header;
		mImageView = imageView;
		// A new image has no resting height yet, so stretching stays off until setViewsBounds.
		mImageViewHeight = -1;
	}

	/**
	 * Takes the image's present height as its resting height; a pull may stretch it by zoomRatio
	 * times that height.
	 */
	public void setViewsBounds(double zoomRatio) {
		if (mImageView == null) {
			return;
		}
		// getHeight is 0 before layout, so the fixed layout height is used instead. If neither is
		// positive, the bounds are left unchanged.
		int height = mImageView.getHeight();
		if (height <= 0 && mImageView.getLayoutParams() != null) {
			height = mImageView.getLayoutParams().height;
		}
		if (height > 0) {
			mImageViewHeight = height;
			// For example, 300 px with zoomRatio 0.5 allows up to 450 px.
			mMaxHeight = (int) (height * (1 + zoomRatio));
		}
	}

	private int imageHeight() {
		return mImageView.getLayoutParams().height;
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		lp.height = height;
		mImageView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stretching needs the resting height from setViewsBounds and image layout params to
		// change.
		if (mImageView != null && mImageViewHeight > 0 && mImageView.getLayoutParams() != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The list counts as at the top only when the header is not scrolled up at all.
				boolean atTop = getFirstVisiblePosition() == 0 && (mHeader == null || mHeader.getTop() >= 0);
				if (atTop && (deltaY > 0 || imageHeight() > mImageViewHeight)) {
					// Half the finger's movement, held between the resting and maximum heights.
					// For example, a 40 px drag adds 20 px.
					int height = Math.max(mImageViewHeight, Math.min(mMaxHeight, imageHeight() + (int) (deltaY / 2)));
					setImageHeight(height);
					// The move is consumed so the list does not scroll while the image stretches.
					return true;
				}
				break;
			default:
				mLastY = -1;
				if (imageHeight() > mImageViewHeight) {
					// With 300 px resting and 450 px maximum, a release above 375 px asks for a
					// refresh.
					boolean refresh = imageHeight() - mImageViewHeight > (mMaxHeight - mImageViewHeight) / 2;
					// The image goes straight back to its resting height before the listener is
					// told.
					setImageHeight(mImageViewHeight);
					if (refresh && mListener != null) {
						mListener.onRefresh();
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// There is no loading flag, so every stop at the end of the list calls onLoadMore again.
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && mListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListener == null || getChildCount() == 0) {
			return;
		}
		View first = getChildAt(0);
		// true once the first row is scrolled more than half out of view, or a later row is first.
		boolean topShow = firstVisibleItem > 0 || -first.getTop() > first.getHeight() / 2;
		// mTopShow starts null, so the first scroll always reports. After that only changes are
		// reported.
		if (mTopShow == null || mTopShow.booleanValue() != topShow) {
			mTopShow = topShow;
			mListener.onTopScroll(topShow);
		}
	}
}
