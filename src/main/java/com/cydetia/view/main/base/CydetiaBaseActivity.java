package com.cydetia.view.main.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.DJToastUtil;

/**
 * Base of the app's screens. onCreate runs the template steps loadLayout, findView, setListener
 * and processLogic in that order; clicks on views that use this activity as listener go to
 * onClickEvent. While the page is shown it is logged under getPageID unless setCanLog(false).
 */
public abstract class CydetiaBaseActivity extends BaseActivity implements View.OnClickListener {

	protected Context mContext;
	protected GlobalApplication mApplication;

	private boolean canLog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the template steps so they can use it.
		mContext = this;
		Application app = getApplication();
		if (app instanceof GlobalApplication) {
			mApplication = (GlobalApplication) app;
		}
		// loadLayout must set the content view, because findView looks up views in it; the order
		// of these calls cannot change.
		loadLayout();
		findView();
		addCutomeViews();
		setListener();
		processLogic();
	}

	/** Sets the content view. */
	protected abstract void loadLayout();

	/** Looks up the views. */
	protected abstract void findView();

	/** Adds views built in code after findView; none by default. */
	protected void addCutomeViews() {
	}

	/** Attaches the listeners. */
	protected abstract void setListener();

	/** Loads and shows the page's data. */
	protected abstract void processLogic();

	/** Handles a click on a view whose listener is this activity. */
	protected abstract void onClickEvent(View view);

	/** The page name used in usage logs; null logs nothing. */
	public String getPageID() {
		return null;
	}

	/** The page group of the usage log. */
	public String getTagName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getPageID should return the same name here and in onPause, so the begin and end of a
		// page visit pair up.
		if (canLog && getPageID() != null) {
			MLogger.onPageBegin(this, getPageID());
		}
	}

	@Override
	protected void onPause() {
		// The end is logged before super.onPause.
		if (canLog && getPageID() != null) {
			MLogger.onPageEnd(this, getPageID());
		}
		super.onPause();
	}

	/** false keeps this page out of the usage log. */
	public void setCanLog(boolean canLog) {
		// Read on each onResume and onPause. Turning it off between them logs a begin with no
		// matching end.
		this.canLog = canLog;
	}

	/** Whether a swipe from the edge may close the page. Pages here have no such gesture, so it changes nothing. */
	public void setSwipeBackEnable(boolean enable) {
	}

	public void showShortToast(String msg) {
		ToastUtil.showMessage(this, msg);
	}

	public void showErrorToast(String msg) {
		DJToastUtil.showErrorToast(this, msg);
	}
}
