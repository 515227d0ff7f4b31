package com.cydetia.view.main.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IRefreshView;
import com.cydetia.view.main.ui.AttachDelegate;
import com.cydetia.view.main.view.TopbarView;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.skin.SkinManager;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's pages that live in a host screen (a tab of the main screen or the page of
 * CommonActivity). onCreateView inflates getContentView, then runs initData, findView,
 * addCutomeViews, setListener, processLogic and refreshTheme. The top-bar helpers act on the
 * host's top bar; the fragment remembers what it set there and sets it again in onStartFragment,
 * when it becomes the shown page.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Activity mContext;
	/** The host screen, or null when the host has no top bar. */
	protected BaseTopActivity mActivity;
	protected GlobalApplication mApplication;
	/**
	 * Copies BaseActivity.errorHandler when the fragment object is made; a later change to that
	 * field is not seen here.
	 */
	protected Handler errorHandler = BaseActivity.errorHandler;
	/** The host's top bar, or null. */
	protected TopbarView topbarView;
	protected SkinManager skinManager;
	/** The member status of the community when the page was made; -1 when unknown. */
	protected int curStatus = -1;

	private View contentView;
	private boolean canLog = true;
	/** The host that takes the page's requests for its right top-bar action, or null. */
	protected AttachDelegate attachDelegate;
	private List<IRefreshView> customViews = new ArrayList<IRefreshView>();
	/** What this page put in the host's top bar, set again by onStartFragment. */
	private String title;
	private int leftImage;
	/**
	 * -1 means the page never set the visibility. leftImage 0 and a null title likewise mean never
	 * set, and onStartFragment skips them.
	 */
	private int topbarVisibility = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Other hosts leave mActivity and topbarView null, so the top-bar helpers only record
		// their values.
		if (activity instanceof BaseTopActivity) {
			mActivity = (BaseTopActivity) activity;
		}
		Application app = activity.getApplication();
		if (app instanceof GlobalApplication) {
			mApplication = (GlobalApplication) app;
		}
		skinManager = SkinManager.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onAttach, which sets mContext. The value is read once, so a later status
		// change is not seen until the fragment is made again.
		curStatus = DJCacheUtil.readStatusInt(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken at each view creation; it stays null when the host is not a BaseTopActivity.
		if (mActivity != null) {
			topbarView = mActivity.topbarView;
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself. Attaching here as well would add it twice.
		contentView = inflater.inflate(getContentView(), container, false);
		// a page whose layout draws its own top bar (the portal, Me) hides the host's
		if (contentView.findViewById(R.id.topbarView) != null) {
			// Recorded as well as applied, so onStartFragment hides the shared host bar again each
			// time this page comes back.
			setTopbarVisibility(View.GONE);
		}
		// Order matters. Arguments are read before views are looked up, and refreshTheme runs last
		// so it paints the views registered in addCutomeViews.
		initData(savedInstanceState);
		findView();
		addCutomeViews();
		setListener();
		processLogic();
		refreshTheme();
		return contentView;
	}

	/** The page's layout. */
	protected abstract int getContentView();

	/** Reads arguments and cached values before the views are looked up. */
	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void findView();

	/** Registers the page's views that follow the theme, through addCustomViews. */
	protected void addCutomeViews() {
	}

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract void onClickEvent(View v);

	/** The page name used in usage logs; null logs nothing. */
	public String getPageID() {
		return null;
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	/** A view of the page's layout. */
	public View findViewById(int id) {
		// Null until onCreateView has inflated the layout.
		return contentView == null ? null : contentView.findViewById(id);
	}

	/** Adds a view that is redrawn on each theme refresh. */
	public void addCustomViews(IRefreshView view) {
		// Null and repeated views are ignored, so each view is refreshed once per theme refresh.
		if (view != null && !customViews.contains(view)) {
			customViews.add(view);
		}
	}

	/** Applies the current theme to the page: here, to the views given to addCustomViews. */
	protected void refreshTheme() {
		// Views are refreshed in the order they were registered.
		for (IRefreshView view : customViews) {
			view.refreshView();
		}
	}

	/** Reloads the page's data. */
	public void onForceRefresh() {
	}

	/** The page becomes the shown one: its top-bar state is set again and the theme applied. */
	public void onStartFragment() {
		// The host bar is shared by all pages. Only what this page set is restored; anything it
		// never set keeps the last page's value.
		if (topbarVisibility != -1) {
			setTopbarVisibility(topbarVisibility);
		}
		if (title != null) {
			setTitle(title);
		}
		if (leftImage != 0) {
			setLeftImage(leftImage);
		}
		refreshTheme();
	}

	/** The page stops being the shown one. */
	public void onStopFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// getPageID should return the same name in onResume and onPause, so begin and end pair up
		// in the log.
		if (canLog && getPageID() != null) {
			MLogger.onPageBegin(mContext, getPageID());
		}
	}

	@Override
	public void onPause() {
		// The end is logged before super.onPause.
		if (canLog && getPageID() != null) {
			MLogger.onPageEnd(mContext, getPageID());
		}
		super.onPause();
	}

	public void setCanLog(boolean canLog) {
		this.canLog = canLog;
	}

	public void setTitle(int resID) {
		// Needs the fragment attached, because mContext is only set in onAttach.
		setTitle(mContext.getString(resID));
	}

	/** Shows the title in the host's top bar. */
	public void setTitle(String title) {
		// Kept even when there is no top bar, so it can be shown again on return.
		this.title = title;
		if (topbarView != null) {
			topbarView.setTitle(title);
		}
	}

	public void setLeftImage(int resID) {
		leftImage = resID;
		if (topbarView != null) {
			topbarView.setLeftImage(resID);
		}
	}

	/** Shows or hides the host's top bar (View.VISIBLE, GONE...). */
	public void setTopbarVisibility(int visibility) {
		topbarVisibility = visibility;
		if (topbarView != null) {
			topbarView.setVisibility(visibility);
		}
	}

	public void showProgressLoading(String msg, boolean cancelable) {
		ProgressLoading.progressShow(mContext, msg, cancelable);
	}

	public void hideProgressLoading() {
		ProgressLoading.progressHide();
	}

	public void setAttachDelegate(AttachDelegate attachDelegate) {
		this.attachDelegate = attachDelegate;
	}

	/** A key the host passes on first; true when the page used it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// false lets the host handle the key itself.
		return false;
	}
}
