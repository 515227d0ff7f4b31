package com.cydetia.view.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

/**
 * Holds a {@link PullableWebView}: dragging it down from the top of its page shows a head line
 * above it; letting go once the head is fully shown starts a refresh (OnRefreshListener.onRefresh),
 * which lasts until refreshFinish. A shorter drag springs back.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		/** A pull-down asks for new data; answer with refreshFinish. */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** A pull-up asks for more data. */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private TextView headView;
	private int headHeight;
	private int touchSlop;
	private float lastY;
	private float pullDistance;
	private boolean refreshing;
	/** Whether the current drag pulls the layout (decided once, when the drag starts downwards at the top). */
	private boolean pulling;

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels. For example, at density 3.0 the head is 180 px tall.
		headHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setText(R.string.pull_to_refresh);
		headView.setVisibility(View.INVISIBLE);
		// The head is added first, so the content is whichever other child the layout holds.
		// content() skips the head to find it.
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends the refresh that onRefresh started (result 0 succeeded, else failed) and hides the head. */
	public void refreshFinish(int refreshResult) {
		// refreshing is cleared before hiding, so the head text goes back to pull_to_refresh
		// instead of refresh_loading.
		refreshing = false;
		setPullDistance(0);
	}

	/**
	 * Returns the first child that is not the head, or null while the head is the only child.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean canPullDown() {
		View content = content();
		// Content other than a PullableWebView never starts a pull.
		return content instanceof PullableWebView && ((PullableWebView) content).canPullDown();
	}

	private void setPullDistance(float distance) {
		// Clamped at 0, so dragging back up past the start never moves the content above its
		// place.
		pullDistance = Math.max(0, distance);
		View content = content();
		if (content != null) {
			content.setTranslationY(pullDistance);
		}
		// The head rides just above the content. At distance 0 it sits a full headHeight above the
		// top, out of sight.
		headView.setTranslationY(pullDistance - headHeight);
		headView.setVisibility(pullDistance > 0 ? View.VISIBLE : View.INVISIBLE);
		if (refreshing) {
			headView.setText(R.string.refresh_loading);
		} else {
			headView.setText(pullDistance >= headHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
		}
	}

	/** Whether this move starts a pull: downwards past the touch slop, not refreshing, the page at its top. */
	private boolean startsPull(MotionEvent ev) {
		if (!pulling && !refreshing && ev.getY() - lastY > touchSlop && canPullDown()) {
			pulling = true;
			// lastY restarts here, so the slop already travelled does not count towards the pull
			// distance.
			lastY = ev.getY();
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull starts, the layout takes the gesture from the WebView. Until then, moves
			// go to the page.
			return startsPull(ev);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			// Claiming DOWN keeps the rest of the gesture coming here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling || startsPull(ev)) {
				// the head follows at half the finger's speed
				setPullDistance(pullDistance + (ev.getY() - lastY) / 2);
				// For example, a 100 px finger move adds 50 px of pull.
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return true;
			}
			pulling = false;
			// A release at headHeight or more starts a refresh. A shorter release springs back to
			// 0.
			if (!refreshing && pullDistance >= headHeight) {
				refreshing = true;
				// With refreshing already true, this shows the head fully, with refresh_loading,
				// while the listener works.
				setPullDistance(headHeight);
				if (listener != null) {
					// Without a listener, the layout stays refreshing until refreshFinish is
					// called.
					listener.onRefresh(this);
				}
			} else if (!refreshing) {
				setPullDistance(0);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
