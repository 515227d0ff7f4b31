package com.cydetia.view.other.component.webview.manager.def;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.view.other.component.webview.model.js.JSAddCommentParam;
import com.cydetia.view.other.component.webview.model.js.JSCreateFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSGroupParam;
import com.cydetia.view.other.component.webview.model.js.JSPicDownloadParam;
import com.cydetia.view.other.component.webview.model.js.JSPortalAllGroupParam;
import com.cydetia.view.other.component.webview.model.js.JSPortalFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSPortalGroupParam;
import com.cydetia.view.other.component.webview.model.js.JSPortalProductParam;
import com.cydetia.view.other.component.webview.model.js.JSPortalTopicParam;
import com.cydetia.view.other.component.webview.model.js.JSProductParam;
import com.cydetia.view.other.component.webview.model.js.JSRequestJoinParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalDetailParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalErrorParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalListParam;
import com.cydetia.view.other.component.webview.model.js.JSTabFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSTopicParam;
import com.cydetia.view.other.component.webview.model.js.PromptParam;

import java.util.HashSet;
import java.util.Set;

/**
 * The "dj" bridge of a page in a system WebView ({@code addJavascriptInterface(impl, "dj")}).
 * The page calls {@code dj.<name>(json)}; each call parses its JSON into the JS*Param class and
 * hands it to the matching ...In hook, on the bridge thread. The hooks do nothing here: the screen
 * that shows the page overrides those it supports, lists them in setupSupportMethod, and answers
 * through {@link com.cydetia.view.other.component.webview.model.js.JSReturnParam}.
 * {@link #checkFun} tells the page whether a call is supported.
 */
public abstract class DJJavascriptImplOriginal {

	private static final String TAG = "DJJavascriptImplOriginal";

	protected Activity mActivity;
	protected WebView mWebView;
	/**
	 * Created on the first checkFun or addSupportMethods, and null until then.
	 */
	private Set<String> supportMethods;

	public DJJavascriptImplOriginal(Activity activity, WebView webView) {
		this.mActivity = activity;
		this.mWebView = webView;
	}

	/** Parses the page's JSON; null (and a log line) when it is not what the call expects. */
	private <T> T parse(String json, Class<T> type) {
		// When JSONUtil gives null, a "no parameter" line is logged. When it throws, the raw JSON
		// is logged too. Either way the caller skips the hook.
		try {
			T param = JSONUtil.parseJSON(json, type);
			if (param == null) {
				Logger.E(TAG, "no parameter for " + type.getSimpleName());
			}
			return param;
		} catch (AppException e) {
			Logger.E(TAG, "bad parameter for " + type.getSimpleName() + ": " + json, e);
			return null;
		}
	}

	// ---- calls of the page

	/** Whether the page may call the named function (see setupSupportMethod). */
	@JavascriptInterface
	public boolean checkFun(String name) {
		// Locks on this, as addSupportMethods does, so the set is built once and filled before it
		// is read. The answer is advisory: no bridge method consults the set before running its
		// hook.
		synchronized (this) {
			// setupSupportMethod runs only when no set exists yet. If a host calls
			// addSupportMethods earlier, for example in its constructor, setupSupportMethod is
			// never called.
			if (supportMethods == null) {
				supportMethods = new HashSet<String>();
				setupSupportMethod();
			}
			return supportMethods.contains(name);
		}
	}

	/**
	 * Each bridge method runs on the bridge thread, not the UI thread. Hooks that touch views must
	 * post to the UI thread.
	 */
	@JavascriptInterface
	public void requestPortalTopic(String json) {
		JSPortalTopicParam param = parse(json, JSPortalTopicParam.class);
		if (param != null) {
			requestPortalTopicIn(param);
		}
	}

	@JavascriptInterface
	public void requestPortalGroup(String json) {
		JSPortalGroupParam param = parse(json, JSPortalGroupParam.class);
		if (param != null) {
			requestPortalGroupIn(param);
		}
	}

	@JavascriptInterface
	public void requestAllGroup(String json) {
		JSPortalAllGroupParam param = parse(json, JSPortalAllGroupParam.class);
		if (param != null) {
			requestAllGroupIn(param);
		}
	}

	@JavascriptInterface
	public void requestPortalList(String json) {
		JSShowPortalListParam param = parse(json, JSShowPortalListParam.class);
		if (param != null) {
			requestPortalListIn(param);
		}
	}

	@JavascriptInterface
	public void requestPortalFeed(String json) {
		JSPortalFeedParam param = parse(json, JSPortalFeedParam.class);
		if (param != null) {
			requestPortalFeedIn(param);
		}
	}

	@JavascriptInterface
	public void requestPortalProduct(String json) {
		JSPortalProductParam param = parse(json, JSPortalProductParam.class);
		if (param != null) {
			requestPortalProductIn(param);
		}
	}

	@JavascriptInterface
	public void requestFeed(String json) {
		JSTabFeedParam param = parse(json, JSTabFeedParam.class);
		if (param != null) {
			requestFeedIn(param);
		}
	}

	@JavascriptInterface
	public void showProduct(String json) {
		JSProductParam param = parse(json, JSProductParam.class);
		if (param != null) {
			showProductIn(param);
		}
	}

	@JavascriptInterface
	public void touchPortalTopic(String json) {
		JSTopicParam param = parse(json, JSTopicParam.class);
		if (param != null) {
			touchPortalTopicIn(param);
		}
	}

	@JavascriptInterface
	public void getPic(String json) {
		JSPicDownloadParam param = parse(json, JSPicDownloadParam.class);
		if (param != null) {
			getPicIn(param);
		}
	}

	@JavascriptInterface
	public void createFeed(String json) {
		JSCreateFeedParam param = parse(json, JSCreateFeedParam.class);
		if (param != null) {
			createFeedIn(param);
		}
	}

	@JavascriptInterface
	public void showPortalError(String json) {
		JSShowPortalErrorParam param = parse(json, JSShowPortalErrorParam.class);
		if (param != null) {
			showPortalErrorIn(param);
		}
	}

	@JavascriptInterface
	public void showPortalDetail(String json) {
		JSShowPortalDetailParam param = parse(json, JSShowPortalDetailParam.class);
		if (param != null) {
			showPortalDetailIn(param);
		}
	}

	@JavascriptInterface
	public void showGroup(String json) {
		JSGroupParam param = parse(json, JSGroupParam.class);
		if (param != null) {
			showGroupIn(param);
		}
	}

	@JavascriptInterface
	public void requestJoinGroup(String json) {
		JSRequestJoinParam param = parse(json, JSRequestJoinParam.class);
		if (param != null) {
			requestJoinGroupIn(param);
		}
	}

	/**
	 * These two take no argument from the page.
	 */
	@JavascriptInterface
	public void showGroupSearch() {
		showGroupSearchIn();
	}

	@JavascriptInterface
	public void showGroupList() {
		showGroupListIn();
	}

	@JavascriptInterface
	public void showFeedDetail(String json) {
		JSFeedParam param = parse(json, JSFeedParam.class);
		if (param != null) {
			showFeedDetailIn(param);
		}
	}

	@JavascriptInterface
	public void addComment(String json) {
		JSAddCommentParam param = parse(json, JSAddCommentParam.class);
		if (param != null) {
			addCommentIn(param);
		}
	}

	@JavascriptInterface
	public void showPrompt(String json) {
		PromptParam param = parse(json, PromptParam.class);
		// A prompt without a msg is dropped.
		if (param != null && param.getMsg() != null) {
			showPromptIn(param);
		}
	}

	@JavascriptInterface
	public void getCustomMainPage(String json) {
		// The three calls below hand the raw JSON to their hooks unparsed. The hook must cope with
		// null or malformed text.
		getCustomMainPageIn(json);
	}

	@JavascriptInterface
	public void customMainPageFinished(String json) {
		customMainPageFinishedIn(json);
	}

	@JavascriptInterface
	public void updateUnReadDataByTagID(String json) {
		updateUnReadDataByTagIDIn(json);
	}

	// ---- what the screen supports

	/** Lists the supported calls through addSupportMethods; asked once, on the first checkFun. */
	public void setupSupportMethod() {
	}

	/**
	 * Adds to the names already listed and never replaces them. Callable outside
	 * setupSupportMethod too.
	 */
	public void addSupportMethods(Set<String> methods) {
		synchronized (this) {
			if (supportMethods == null) {
				supportMethods = new HashSet<String>();
			}
			supportMethods.addAll(methods);
		}
	}

	// ---- hooks, overridden by the screen

	public void requestPortalTopicIn(JSPortalTopicParam param) {
	}

	public void requestPortalGroupIn(JSPortalGroupParam param) {
	}

	public void requestAllGroupIn(JSPortalAllGroupParam param) {
	}

	public void requestPortalListIn(JSShowPortalListParam param) {
	}

	public void requestPortalFeedIn(JSPortalFeedParam param) {
	}

	public void requestPortalProductIn(JSPortalProductParam param) {
	}

	public void requestFeedIn(JSTabFeedParam param) {
	}

	public void showProductIn(JSProductParam param) {
	}

	public void touchPortalTopicIn(JSTopicParam param) {
	}

	public void getPicIn(JSPicDownloadParam param) {
	}

	public void createFeedIn(JSCreateFeedParam param) {
	}

	public void showPortalErrorIn(JSShowPortalErrorParam param) {
	}

	public void showPortalDetailIn(JSShowPortalDetailParam param) {
	}

	public void showGroupIn(JSGroupParam param) {
	}

	public void requestJoinGroupIn(JSRequestJoinParam param) {
	}

	public void showGroupSearchIn() {
	}

	public void showGroupListIn() {
	}

	public void showFeedDetailIn(JSFeedParam param) {
	}

	public void addCommentIn(JSAddCommentParam param) {
	}

	public void showPromptIn(PromptParam param) {
	}

	/** The page's sport data changed (JSON from the page). */
	public abstract void sportRefresh(String param);

	/** The page sets the title of the screen. */
	public abstract void setNavigationTitle(String param);

	/** The page asks for a custom main page: JSON {communityID, loadCache, mobileMainPageID, callbackId}. */
	public void getCustomMainPageIn(String param) {
	}

	/** A custom main page has finished loading: JSON {callbackId}. */
	public void customMainPageFinishedIn(String param) {
	}

	/** The page read the feeds of a topic: JSON {tagID, callbackId}. */
	public void updateUnReadDataByTagIDIn(String param) {
	}
}
