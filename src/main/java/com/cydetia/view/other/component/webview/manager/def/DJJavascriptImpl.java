package com.cydetia.view.other.component.webview.manager.def;

import android.app.Activity;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.view.other.component.webview.model.js.JSFeedParam;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

import java.util.HashSet;
import java.util.Set;

/**
 * The "dj" bridge of a web view. Page script calls the methods with a JSON string, e.g.
 * dj.showReadList('{"feedID":"1","communityID":"1001"}'); the argument is parsed and the matching
 * ...In hook runs on the UI thread, where the host overrides what it supports. checkFun tells the
 * page which method names the host declared in setupSupportMethod.
 */
public class DJJavascriptImpl {

	protected Activity mActivity;
	protected XWalkView webView;

	private final Set<String> supportMethods = new HashSet<String>();
	/**
	 * setupSupportMethod runs once, on the first checkFun. The flag is set first, so a setup that
	 * throws is not retried.
	 */
	private boolean supportSetup = false;

	public DJJavascriptImpl(Activity activity, XWalkView webView) {
		this.mActivity = activity;
		this.webView = webView;
	}

	/** Whether the host supports the named bridge method. */
	@JavascriptInterface
	public boolean checkFun(String name) {
		// Same lock as addSupportMethods, so every name added by setupSupportMethod is in before
		// the answer.
		synchronized (supportMethods) {
			if (!supportSetup) {
				supportSetup = true;
				setupSupportMethod();
			}
			return supportMethods.contains(name);
		}
	}

	/**
	 * Page calls arrive off the UI thread. The hooks are posted to it, so they may touch views.
	 */
	@JavascriptInterface
	public void showReadList(String param) {
		final JSFeedParam feed = feedParam(param);
		// JSON that does not parse to a JSFeedParam drops the call.
		if (feed != null) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					showReadListIn(feed);
				}
			});
		}
	}

	@JavascriptInterface
	public void showPraiseList(String param) {
		final JSFeedParam feed = feedParam(param);
		if (feed != null) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					showPraiseListIn(feed);
				}
			});
		}
	}

	@JavascriptInterface
	public void showCommentList(String param) {
		final JSFeedParam feed = feedParam(param);
		if (feed != null) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					showCommentListIn(feed);
				}
			});
		}
	}

	/** The page is done (a form submitted, say) and asks to close. */
	@JavascriptInterface
	public void closeWindow(String param) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				closeWindowIn();
			}
		});
	}

	public void showReadListIn(JSFeedParam feed) {
	}

	public void showPraiseListIn(JSFeedParam feed) {
	}

	public void showCommentListIn(JSFeedParam feed) {
	}

	public void closeWindowIn() {
		mActivity.finish();
	}

	/** Declares the supported method names through addSupportMethods; hosts override it. */
	public void setupSupportMethod() {
		// An override that does not call super loses checkFun and closeWindow from the list.
		Set<String> methods = new HashSet<String>();
		methods.add("checkFun");
		methods.add("closeWindow");
		addSupportMethods(methods);
	}

	public void addSupportMethods(Set<String> methods) {
		synchronized (supportMethods) {
			supportMethods.addAll(methods);
		}
	}

	private static JSFeedParam feedParam(String param) {
		try {
			return JSONUtil.parseJSON(param, JSFeedParam.class);
		} catch (AppException e) {
			return null;
		}
	}

	private void runOnUi(Runnable runnable) {
		// Calls that come while the activity is finishing are dropped, so no hook runs on a
		// closing screen.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(runnable);
		}
	}
}
