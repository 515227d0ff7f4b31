/*
 * Manages one header and one footer of its own. init builds the header with its content at zero
 * height, plus a footer that setAdapter adds once. Dragging down at the top grows the header in
 * onTouchEvent; a release past mHeaderHeight calls startRefresh, which keeps the header open and
 * calls onRefresh until the caller calls stopRefresh. An idle scroll with the last position
 * visible, or a tap on the footer hint, calls startLoadMore until stopLoadMore. mPullRefreshing
 * and mPullLoading stop repeat callbacks, and load-more is refused during a refresh.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-down-to-refresh and load-more. It adds exactly one header of its own, the
 * refresh header, so the caller's first header is at position 1; the load-more footer comes after
 * the rows. A pull past the header's height asks the listener to refresh; reaching the end of the
 * list (or tapping the footer) asks it to load more, while load-more is enabled.
 */
public class MListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user pulls to refresh or reaches the end of the list. */
	public interface IXListViewListener {
		/**
		 * Called once per pull released past the threshold; the caller must then call stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called once per load; the caller must then call stopLoadMore before another can start.
		 */
		void onLoadMore();
	}

	/**
	 * Damping on the drag: a 90 px finger move grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 means no touch position is recorded yet.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * 60 dp in pixels. It is both the pull threshold and the header height while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading;

	public MListView(Context context) {
		super(context);
		init(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers this view through super, because the override below only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderHint = hintText(context);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderContent.addView(mHeaderHint);
		mHeaderTime = hintText(context);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderTime);
		// The header content starts at zero height; the pull changes only this height, through
		// setHeaderHeight.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is added as not selectable.
		addHeaderView(header, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHint = hintText(context);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Shared style for the header and footer hint texts.
	 */
	private TextView hintText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		text.setTextColor(getResources().getColor(R.color.color_999999));
		return text;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, even if setAdapter is called again, and before the
		// adapter is handed to the list.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is kept and fed from onScroll and onScrollStateChanged, so this
		// view keeps its own scroll events.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses the header. mPullRefreshing is left as it is.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the hint is hidden; the empty footer container stays in the list.
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Whether the header shows when the list was last refreshed. */
	public void setRefreshTimeVisiable(boolean visible) {
		mHeaderTime.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows the refreshing header while the caller loads; stopRefresh hides it. */
	public void startListViewRefresh() {
		// Scrolls to the header so the refreshing state is visible. No onRefresh is sent from
		// here.
		setSelection(0);
		showRefreshing();
	}

	public void stopRefresh() {
		// The time text is updated only when a refresh was running, as HH:mm in the default
		// locale.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time,
					new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date())));
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startRefresh() {
		// A second release during a refresh does not call onRefresh again.
		if (mPullRefreshing) {
			return;
		}
		showRefreshing();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void showRefreshing() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.refresh_loading);
		setHeaderHeight(mHeaderHeight);
	}

	private void startLoadMore() {
		// No load is started while disabled, while one is already running, or during a refresh.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.processing_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int headerHeight() {
		// Reads the height last written to the layout params, not the measured height, so it is
		// current even before the next layout.
		return ((LinearLayout.LayoutParams) mHeaderContent.getLayoutParams()).height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so dragging up past the collapsed state cannot give a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no recorded DOWN starts from this point, with a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling applies only with the first position showing. Either the header is already
			// open, so an upward drag may shrink it, or the finger moves down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RATIO));
				// The hint switches to the ready text once the header is taller than the
				// threshold.
				mHeaderHint.setText(headerHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move stops the list from scrolling under the pull.
				return true;
			}
			break;
		default:
			// Release, cancel and any other action end the pull. Past the threshold it refreshes;
			// otherwise the header collapses.
			mLastY = -1;
			if (!mPullRefreshing && headerHeight() > 0) {
				if (mEnablePullRefresh && headerHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// There must be at least one adapter row: one header, one footer and no rows give a count
		// of 2, so nothing loads. The last visible position is then the footer.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		// The caller's scroll listener still gets every event after this view's own check.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
