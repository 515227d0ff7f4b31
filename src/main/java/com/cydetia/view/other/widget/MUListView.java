/*
 * Adds only a footer, so positions match the adapter's. setAdapter adds the footer once and
 * registers an observer, so any data change ends the loading state. An idle scroll with the last
 * position visible, or a tap on the footer hint, calls startLoadMore. mPullLoading blocks repeats
 * until stopLoadMore runs, called by the caller, the observer, or setPullLoadEnable(false). The
 * caller's scroll listener is stored and still receives every event.
 */
package com.cydetia.view.other.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

/**
 * A ListView with load-more only: no header of its own, so positions are the adapter's. Reaching
 * the end of the list (or tapping the footer) asks the listener to load more while load-more is
 * enabled; the adapter's next change ends the loading state.
 */
public class MUListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user reaches the end of the list. */
	public interface IXListViewListener {
		/**
		 * Called once per load; the loading state then holds until stopLoadMore or an adapter
		 * change.
		 */
		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad = true;
	/**
	 * True from startLoadMore until stopLoadMore.
	 */
	private boolean mPullLoading;

	public MUListView(Context context) {
		super(context);
		init(context);
	}

	public MUListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MUListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers this view through super, because the override below only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		float density = getResources().getDisplayMetrics().density;
		mFooterView = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mFooterHint.setTextColor(getResources().getColor(R.color.color_999999));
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

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added once, before the adapter is handed to the list.
			addFooterView(mFooterView, null, false);
		}
		if (adapter != null) {
			// Any notifyDataSetChanged on the adapter ends the loading state and resets the footer
			// text.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					stopLoadMore();
				}
			});
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is called from this view's own scroll callbacks, not registered
		// with the list.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Disabling also clears a running load, so re-enabling starts from the normal state.
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopLoadMore() {
		// Unconditional, so it is harmless when no load is running.
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load is running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.processing_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() above the footer count means at least one adapter row: an empty adapter gives
		// a count of 1, so nothing loads.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		// The caller's listener gets the event after this view's own check.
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
