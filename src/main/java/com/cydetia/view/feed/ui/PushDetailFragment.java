/*
 * Shows one feed item's rich detail page in an XWalkView, with a native bottom bar for commenting,
 * favoriting and praising around it. processLogic takes the feed from the host activity's intent
 * or fetches it by ID, builds the detail URL from the feed ID and community ID, configures the web
 * view and loads the page; setupFeed then chooses which of the two bottom bars to show and colours
 * their icons. Page JavaScript calls back through two bridges, "injs" and "dj", and after native
 * actions the fragment calls page functions such as web.feedPraise and web.refreshComment. Changes
 * meant for other screens collect in broadcastTypeList and go out as a single "feed" broadcast
 * from exit() when the fragment is destroyed; a failed praise is the exception and broadcasts at
 * once. When a subMainPageCompanyID argument is present, comment, favorite and praise are first
 * gated on a cached status.
 */
package com.cydetia.view.feed.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.base.constant.BaseConstant;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.mobile.esn.model.common.MError;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedAction;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.feed.model.TransformCard;
import com.cydetia.view.feed.service.FavoriteService;
import com.cydetia.view.feed.service.FeedService;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.FeedMessageContent;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.ShareManager;
import com.cydetia.view.main.util.VisitorCommunityUtil;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.manager.def.DJJavascriptImpl;
import com.cydetia.view.other.component.webview.manager.def.DefaultInJavaScript;
import com.cydetia.view.other.component.webview.model.TipoffParam;
import com.cydetia.view.other.component.webview.model.WebViewCydeTiaParam;
import com.cydetia.view.other.component.webview.model.WebViewUserAgent;
import com.cydetia.view.other.component.webview.model.js.JSFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSShowOptMenuParam;
import com.cydetia.view.other.component.webview.ui.BaseXwalkFragment;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.component.webview.util.DefaultXwalkViewClient;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.widget.IconView;
import com.cydetia.view.share.model.ShareMessage;
import com.cydetia.view.share.ui.ShareUtils;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class PushDetailFragment extends BaseXwalkFragment implements ShareUtils.IShare {

	public static String TAG = PushDetailFragment.class.getSimpleName();

	// The two bars are alternatives: bottom holds the comment entry and is used when the feed
	// allows comments, and bottom2 is used otherwise. Once a feed is present, setupFeed shows one
	// bar and hides the other.
	private View bottom, bottom2;

	private TextView bottom_comment_text;

	// Praise icon on the first bar. Its colour shows whether the current user has praised, and
	// setPraise recolours it together with bottom_praise_icon2.
	private IconView bottom_praise_icon;

	// Favorite icon on the first bar. It is orange when collStatus is 1 and grey otherwise, and
	// every recolour is also applied to bottom_fav_icon2 so both bars agree.
	private IconView bottom_fav_icon;

	private View push_content;

	// Renders the detail page. findView keeps it invisible until the first load stops with
	// FINISHED, so until then only the progress bar is visible.
	private XWalkView web_wv;

	private View web_error;

	private ProgressBar web_pb;

	// Identify the feed in the detail URL and in every service call. communityID comes from the
	// passed feed or the cached community, and a non-empty subMainPageCompanyID argument overrides
	// it.
	private String mFeedID;

	private String communityID;

	// Stays null when the intent has no feed and getFeed has not succeeded yet, which is why most
	// actions check it first.
	private MFeed mFeed;

	private FeedService feedService;

	private IconView bottom_fav_icon2;

	private IconView bottom_praise_icon2;

	private LinearLayout bottom_fav_ll2, bottom_praise_ll2;

	// Detail URL without the "&inApp=true" suffix added at load time; the forward cards carry this
	// bare form as their data.
	private String webUrl;

	// Filled from the page's description meta tag through injs.getWebDesc after each finished
	// load; it is '' when the tag is missing.
	private String webDesc;

	// Holds the latest page title reported by the UI client's onReceivedTitle.
	private String webTitle;

	/** 发送广播的场景集合 */
	private List<String> broadcastTypeList = new ArrayList<String>();

	private TopicPreset mTopicPreset;

	// Registered in initData and unregistered and nulled in onDestroy; its lifetime matches the
	// fragment's.
	private CommentReceiver commentReceiver;

	// Set to true on the first finished load and never reset here. The resource client reads it
	// through the listener's isLoadFinished.
	private boolean isLoadFinished = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_push_detail;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		feedService = ServiceFactory.getFeedService(mContext);
		
        // Listens for "comment" and "feed" broadcasts so the page's comment list can be refreshed.
        // This registration must stay paired with the unregister in onDestroy.
        commentReceiver = new CommentReceiver();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("comment");
        msgFilter.addAction("feed");
        mContext.registerReceiver(commentReceiver, msgFilter);
	}

	@Override
	protected void findView() {

		bottom = findViewById(R.id.bottom);
		bottom2 = findViewById(R.id.bottom2);

		push_content = findViewById(R.id.push_content);

		web_wv = (XWalkView) findViewById(R.id.webView);

		web_error = push_content.findViewById(R.id.webErrorView);
		web_error.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * 页面加载失败时屏蔽此层级
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		web_pb = (ProgressBar) findViewById(R.id.webProgressView);
		// INVISIBLE rather than GONE, so the view keeps its layout space while the progress bar
		// shows on top.
		web_wv.setVisibility(View.INVISIBLE);

		bottom_comment_text = (TextView) findViewById(R.id.bottom_comment_text);

		bottom_fav_icon = (IconView) findViewById(R.id.bottom_fav_icon);

		bottom_praise_icon = (IconView) findViewById(R.id.bottom_praise_icon);

		bottom_fav_icon2 = (IconView) findViewById(R.id.bottom_fav_icon2);
		bottom_praise_icon2 = (IconView) findViewById(R.id.bottom_praise_icon2);

		bottom_fav_ll2 = (LinearLayout) findViewById(R.id.bottom_fav_ll2);
		bottom_praise_ll2 = (LinearLayout) findViewById(R.id.bottom_praise_ll2);

	}

	@Override
	protected void setListener() {
		// Only the comment entry is wired here. The favorite and praise controls get listeners in
		// setupFeed and setPraise, once a feed exists to act on.
		bottom_comment_text.setOnClickListener(this);
	}

	// The comment entry and both favorite controls share one gate. With no token the visitor is
	// sent to login. With a business-page ID the cached "sub_main_status" decides: "0" proceeds,
	// "1" offers the add dialog, "2" shows a prompt whose only button dismisses it, any other
	// value does nothing, and an empty value starts a status fetch. Without a business-page ID,
	// isVisitorNeedAccess may stop the action. POnClickListener repeats the same gate for praise.
	@Override
	public void onClickEvent(View view) {
		// 判断当前是否是业务号主页访问传递的ID，如果是，则进行权限判断操作和添加操作
		String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
		switch (view.getId()) {
			case R.id.bottom_comment_text:
				if (DJCacheUtil.readToken() == null) {
					VisitorCommunityUtil.isVisitorNeedLogin(getActivity());
					return;
				}
				if (!StringUtil.isEmpty(subMainPageCompanyID)) {
					String pcStatus = DJCacheUtil.read("sub_main_status");
					if (!StringUtil.isEmpty(pcStatus)) {
						if (pcStatus.equals("0")) {
							// mFeed is null until getFeed succeeds, so a tap before that does
							// nothing.
							if (mFeed != null) {
								Intent commentIntent = new Intent(mContext, CommentActivity.class);
								commentIntent.putExtra("CATEGORY", CommentActivity.COMMENT_FEED);
								commentIntent.putExtra("mFeed", mFeed);
								// 业务号主页访问的跳转发消息战术图跳转处理
								PresetMenu presetMenu = new PresetMenu();
								presetMenu.setSubMainPageCompanyID(subMainPageCompanyID);
								commentIntent.putExtra("presetMenu", presetMenu);
								mContext.startActivity(commentIntent);
							}
						}
						else if (pcStatus.equals("1")) {
							VisitorCommunityUtil.showAddDialogBySubID(mContext, (GlobalApplication) mContext.getApplicationContext(), subMainPageCompanyID);
						}
						else if (pcStatus.equals("2")) {
							BaseActivity activity = (BaseActivity) getActivity();
							activity.showConfirmPrompt(mContext.getResources().getString(R.string.processing_join_auditing),
									mContext.getResources().getString(R.string.qrcode_by_audit), null, null, mContext.getResources().getString(R.string.btn_submit),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					}
					else {
						// No status is cached yet. The toast asks the user to wait while
						// getSubMainStatus fills the cache; this tap is not replayed, and the next
						// tap takes one of the branches above.
						DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.tips_network_waite));
						// 此种获得状态值的操作就不会出现在页面上，涉及到在其他的fragment中加载时的调用方式
						getSubMainStatus(subMainPageCompanyID);
					}
				}
				else {
					// 普通行为操作非业务号主页访问操作
					if (VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
						return;
					}
					if (mFeed != null) {
						Intent commentIntent = new Intent(mContext, CommentActivity.class);
						commentIntent.putExtra("CATEGORY", CommentActivity.COMMENT_FEED);
						commentIntent.putExtra("mFeed", mFeed);
						mContext.startActivity(commentIntent);
					}
				}
				break;

			// Both favorite controls arrive here: bottom_fav_icon on the comment bar and
			// bottom_fav_ll2 on the other bar.
			case R.id.bottom_fav_icon:
			case R.id.bottom_fav_ll2:
				if (DJCacheUtil.readToken() == null) {
					VisitorCommunityUtil.isVisitorNeedLogin(getActivity());
					return;
				}
				if (!StringUtil.isEmpty(subMainPageCompanyID)) {
					String pcStatus = DJCacheUtil.read("sub_main_status");
					if (!StringUtil.isEmpty(pcStatus)) {
						if (pcStatus.equals("0")) {
							onFavorite();
						}
						else if (pcStatus.equals("1")) {
							VisitorCommunityUtil.showAddDialogBySubID(mContext, (GlobalApplication) mContext.getApplicationContext(), subMainPageCompanyID);
						}
						else if (pcStatus.equals("2")) {
							BaseActivity activity = (BaseActivity) getActivity();
							activity.showConfirmPrompt(mContext.getResources().getString(R.string.processing_join_auditing),
									mContext.getResources().getString(R.string.qrcode_by_audit), null, null, mContext.getResources().getString(R.string.btn_submit),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					}
					else {
						DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.tips_network_waite));
						// 此种获得状态值的操作就不会出现在页面上，涉及到在其他的fragment中加载时的调用方式
						getSubMainStatus(subMainPageCompanyID);
					}
				}
				else {
					// 普通行为操作非业务号主页访问操作
					if (VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
						return;
					}
					onFavorite();
				}
				break;
		}
	}

	@Override
	public void onPageStarted(String url) {
		super.onPageStarted(url);

	}

	@Override
	protected void processLogic() {
		// The feed comes from the activity's intent, not the fragment arguments. If a full MFeed
		// is passed, the bars are set up at once; otherwise only feedID is known and getFeed fills
		// mFeed asynchronously.
		Intent intent = mActivity.getIntent();
		mFeed = (MFeed) intent.getSerializableExtra("mFeed");
		if (mFeed != null) {
			mFeedID = mFeed.getFeedID();
			communityID = mFeed.getCommunityID();
			setupFeed();
		}
		else {
			mFeedID = intent.getStringExtra("feedID");
			communityID = DJCacheUtil.readCommunityID();
			// 业务号主页传递过来的ID覆盖communityID
			String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
			if (StringUtil.isNotEmpty(subMainPageCompanyID)) {
				communityID = subMainPageCompanyID;
			}
			getFeed();
		}
		
        // 业务号主页传递过来的ID覆盖communityID
		String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
		if (StringUtil.isNotEmpty(subMainPageCompanyID)) {
			communityID = subMainPageCompanyID;
		}
		
		// For example, feed F1 in community C2 gives the configured rich-detail URL for F1 and C2.
		// webUrl keeps that bare URL, and "&inApp=true" is added only in the load call below.
		webUrl = Configuration.getRichFeedDetailUrl(mContext, mFeedID, communityID);
		// Runs before the first load, so the JavaScript bridges and the clients are attached
		// before the page's scripts run.
		settingWebView();

		web_wv.load(webUrl + "&inApp=true", null);
	}

	public void getFeed() {
		// Only onSuccess is overridden, so a failed fetch leaves mFeed and the bars as they were.
		// The error view's retry button also calls this method.
		ServiceFactory.getFeedService(mContext).getFeed(mFeedID, communityID, new DefaultDataCallbackHandler<Void, Void, MFeed>() {

			@Override
			public void onSuccess(MFeed mFeed) {
				// The callback parameter shadows the field, hence the qualified assignment.
				PushDetailFragment.this.mFeed = mFeed;
				setupFeed();
			}

		});
	}

	private void setupFeed() {
		// With no feed only the comment bar is hidden; bottom2 keeps whatever visibility the
		// layout gave it.
		if (mFeed == null) {
			bottom.setVisibility(View.GONE);
		}
		else {
			if (mFeed.isCanComment()) {
				bottom_comment_text.setText(mContext.getResources().getString(R.string.hint_input_tocomment));
				bottom_comment_text.setEnabled(true);
				bottom.setVisibility(View.VISIBLE);
				bottom2.setVisibility(View.GONE);
			}
			else {
				bottom2.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
			}

			// The favorite controls get listeners only once a feed is present, so earlier taps on
			// them do nothing.
			bottom_comment_text.setOnClickListener(this);

			bottom_fav_icon.setOnClickListener(this);
			bottom_fav_ll2.setOnClickListener(this);

			// A collStatus of 1 means favorited; a null status counts as not favorited.
			if (mFeed.getCollStatus() != null && mFeed.getCollStatus().intValue() == 1) {
				bottom_fav_icon.setTextColor(getResources().getColor(R.color.color_ff8833));
				bottom_fav_icon2.setTextColor(getResources().getColor(R.color.color_ff8833));
			}
			else {
				bottom_fav_icon.setTextColor(getResources().getColor(R.color.color_666666));
				bottom_fav_icon2.setTextColor(getResources().getColor(R.color.color_666666));
			}

			setPraise(mFeed);
		}
	}

	@Override
	public String getPageID() {
		return "FeedDetail";
	}

	@Override
	public String getTagName() {
		return "Rich";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hiddenZoomControls(WebSettings webSettings) {
		webSettings.setDisplayZoomControls(false);
	}

	// Sets up zoom, wide viewport and user agent, then attaches the download listener, the two
	// JavaScript bridges, the resource client with its retry hook, and the UI client. processLogic
	// calls it once, before the first load.
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void settingWebView() {
		XWalkSettings webSettings = web_wv.getSettings();

		// 增加页面缩放控制
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		}

		webSettings.setUseWideViewPort(true);
		// The concatenation uses WebViewUserAgent's string form and keeps the default agent as the
		// prefix.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + new WebViewUserAgent(mContext));

		web_wv.setDownloadListener(new XWalkDownloadListener(mContext) {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				// A download is handed to whichever app handles ACTION_VIEW for its URL. The view
				// then steps back one history entry when it can, so it does not stay on the
				// navigation that started the download.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				XWalkNavigationHistory xWalkNavigationHistory = web_wv.getNavigationHistory();
				if (xWalkNavigationHistory != null) {
					if (xWalkNavigationHistory.canGoBack()) {
						xWalkNavigationHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
					}
				}
			}

		});

		// Registered as window.injs. onLoadFinished calls its two methods with values read from
		// the loaded page.
		web_wv.addJavascriptInterface(new DefaultInJavaScript(mActivity) {

			@JavascriptInterface
			@Override
			public void getWebDesc(String summary) {
				webDesc = summary;
			}

			@JavascriptInterface
			@Override
			public void getWebParam(String words) {
				// Only a DetailActivity host has a ShareUtils to hold the parsed param; with any
				// other host the call is ignored.
				if (mActivity instanceof DetailActivity) {
					if (StringUtil.isNotEmpty(words)) {
						((DetailActivity) mActivity).getShareUtils().webParam = JSONUtil.parseJSON(words, WebViewCydeTiaParam.class);
					}
					else {
						((DetailActivity) mActivity).getShareUtils().webParam = null;
					}
				}

			}

		}, "injs");

		// Registered as window.dj. Each In-suffixed handler acts only when the page's community
		// equals this fragment's communityID, so a request for a feed in another community opens
		// nothing.
		web_wv.addJavascriptInterface(new DJJavascriptImpl(mActivity, web_wv) {

			@JavascriptInterface
			@Override
			public void showReadListIn(JSFeedParam feed) {
				if (PushDetailFragment.this.communityID.equals(feed.getCommunityID())) {
					if (PushDetailFragment.this.mFeed != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, FeedReadActionActivity.class);
						intent.putExtra("feed", PushDetailFragment.this.mFeed);
						startActivity(intent);
					}
				}
			}

			@JavascriptInterface
			@Override
			public void showPraiseListIn(JSFeedParam feed) {
				if (PushDetailFragment.this.communityID.equals(feed.getCommunityID())) {
					if (feed != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, PraisePersonListActivity.class);
						intent.putExtra("feedID", feed.getFeedID());
						// The person list and count are added only when the loaded feed has a
						// praise block; otherwise the list screen receives just the feed ID.
						if (PushDetailFragment.this.mFeed != null && PushDetailFragment.this.mFeed.getPraise() != null) {
							intent.putExtra("personList", (Serializable) PushDetailFragment.this.mFeed.getPraise().getPersonList());
							intent.putExtra("praiseCount", PushDetailFragment.this.mFeed.getPraise().getCount());
						}
						startActivity(intent);
					}
				}
			}

			@JavascriptInterface
			@Override
			public void showCommentListIn(JSFeedParam feed) {
				if (PushDetailFragment.this.communityID.equals(feed.getCommunityID())) {
					if (PushDetailFragment.this.mFeed != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, CommentListActivity.class);
						intent.putExtra("mFeed", PushDetailFragment.this.mFeed);
						startActivity(intent);
					}
				}
			}

			@Override
			public void setupSupportMethod() {
				Set<String> methods = new HashSet<String>();
				methods.add("showCommentList");
				methods.add("showPraiseList");
				methods.add("showReadList");
				addSupportMethods(methods);
			}

		}, "dj");

		// Gets the view, webUrl, the flag true, the error overlay and a listener. The listener
		// opens new-tab links in WebActivity, ignores windowGoBack, and reports isLoadFinished.
		DefaultXwalkViewClient webviewClient = new DefaultXwalkViewClient(web_wv, webUrl, true, new DefaultXwalkViewClient.IWebClientListener() {

			@Override
			public void windowGoBack() {

			}

			@Override
			public void onOpenUrlWithNewTab(String url) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("web_url", url);
				startActivity(intent);
			}

			@Override
			public boolean isLoadFinished() {
				return isLoadFinished;
			}

		}, web_error, mContext) {

			@Override
			public void onLoadStarted(XWalkView view, String url) {
				// Clears the share param at the start of every load, so a param from an earlier
				// page is not reused when the new page has none.
				if (mActivity instanceof DetailActivity) {
					((DetailActivity) mActivity).getShareUtils().webParam = null;
				}
				super.onLoadStarted(view, url);
			}

			@Override
			public void onLoadFinished(XWalkView view, String url) {
				// Set before the scripts below run, and stays true for later loads.
				isLoadFinished = true;
				// Sends the content of the first meta tag named 'description' to webDesc through
				// the injs bridge; the catch sends '' when that tag is absent.
				web_wv.load("javascript:try{window.injs.getWebDesc(document.getElementsByName('description')[0].content);}catch(e){window.injs.getWebDesc('');}", null);
				// This works the same way as the line above. A missing 'cydetiaAppParamJson' element
				// sends an empty string, and getWebParam turns that into a null webParam.
				web_wv.load("javascript:try{window.injs.getWebParam(document.getElementsByName('cydetiaAppParamJson')[0].text);}catch(e){window.injs.getWebParam('');}", null);
				super.onLoadFinished(view, url);
			}

		};
		web_wv.setResourceClient(webviewClient);
		// A retry fetches the feed data through getFeed.
		webviewClient.setRetryClickListener(new DefaultXwalkViewClient.IRetryClickListener() {
			@Override
			public void onRetryClicked() {
				getFeed();
			}
		});
		web_wv.setUIClient(new XWalkUIClient(web_wv) {
			@Override
			public void onReceivedTitle(XWalkView view, String title) {
				webTitle = title;
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onPageLoadStarted(XWalkView view, String url) {
				super.onPageLoadStarted(view, url);
				web_pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
				super.onPageLoadStopped(view, url, status);
				// Only a FINISHED stop shows the view and hides the progress bar. Any other status
				// changes nothing here, so after a failed first load the view stays hidden behind
				// the error overlay.
				if (status.equals(LoadStatus.FINISHED)) {
					web_wv.setVisibility(View.VISIBLE);
					web_pb.setVisibility(View.GONE);
				}
			}
		});
	}

	// Colours both praise icons pink when the user has praised and grey otherwise, and binds a
	// fresh POnClickListener for this feed to both praise controls. If the feed has no praise
	// block, nothing is bound and praise taps do nothing. It runs again after every local praise
	// change.
	private void setPraise(MFeed mFeed) {

		MFeedAction praise = mFeed.getPraise();
		if (praise != null) {
			bottom_praise_icon.setOnClickListener(new POnClickListener(mFeed));
			bottom_praise_ll2.setOnClickListener(new POnClickListener(mFeed));

			if (praise.isOperated()) {
				bottom_praise_icon.setTextColor(skinManager.getColorValue(R.color.color_fc667f));
				bottom_praise_icon2.setTextColor(skinManager.getColorValue(R.color.color_fc667f));
			}
			else {
				bottom_praise_icon.setTextColor(skinManager.getColorValue(R.color.color_666666));
				bottom_praise_icon2.setTextColor(skinManager.getColorValue(R.color.color_666666));
			}

		}
	}

	// Praise click handler tied to one MFeed. It applies the same login and business-page gate as
	// onClickEvent, then toggles the praise through doPraise.
	class POnClickListener implements View.OnClickListener {

		private MFeed feed;

		public POnClickListener(MFeed feed) {
			this.feed = feed;
		}

		@Override
		public void onClick(View v) {
			// 判断当前是否是业务号主页访问传递的ID，如果是，则进行权限判断操作和添加操作
			String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
			if (DJCacheUtil.readToken() == null) {
				VisitorCommunityUtil.isVisitorNeedLogin(getActivity());
				return;
			}
			if (!StringUtil.isEmpty(subMainPageCompanyID)) {
				String pcStatus = DJCacheUtil.read("sub_main_status");
				if (!StringUtil.isEmpty(pcStatus)) {
					if (pcStatus.equals("0")) {
						doPraise();
					}
					else if (pcStatus.equals("1")) {
						VisitorCommunityUtil.showAddDialogBySubID(mContext, (GlobalApplication) mContext.getApplicationContext(), subMainPageCompanyID);
					}
					else if (pcStatus.equals("2")) {
						BaseActivity activity = (BaseActivity) getActivity();
						activity.showConfirmPrompt(mContext.getResources().getString(R.string.processing_join_auditing),
								mContext.getResources().getString(R.string.qrcode_by_audit), null, null, mContext.getResources().getString(R.string.btn_submit),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
				}
				else {
					DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.tips_network_waite));
					// 此种获得状态值的操作就不会出现在页面上，涉及到在其他的fragment中加载时的调用方式
					getSubMainStatus(subMainPageCompanyID);
				}
			}
			else {
				// 普通行为操作非业务号主页访问操作
				if (VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
					return;
				}
				doPraise();
			}
		}

		/**
		 * Changes the feed locally before calling the server. It flips isOperated, moves the count
		 * by one, and either puts the current user first in the person list or removes their first
		 * entry. Example: count 5, not praised, becomes operated with count 6 and the user at
		 * index 0, then insertPraise runs; if that call fails, the count goes back to 5 and index
		 * 0 is removed.
		 */
		private void doPraise() {
			if (feed.getPraise() != null) {
				boolean isPraise = false;
				if (!feed.getPraise().isOperated()) {
					isPraise = true;
				}

				feed.getPraise().setOperated(isPraise);
				feed.getPraise().setCount(isPraise ? feed.getPraise().getCount() + 1 : feed.getPraise().getCount() - 1);

				if (isPraise) {
					MActionPerson actionPerson = new MActionPerson();
					actionPerson.setPersonID(DJCacheUtil.readPersonID());
					actionPerson.setPersonName(DJCacheUtil.read("personName"));

					// The user is inserted at index 0 because the rollback for a failed insert
					// removes index 0.
					feed.getPraise().getPersonList().add(0, actionPerson);
				}
				else {
					// 点赞的删除处理
					if (feed.getPraise().getPersonList() != null) {
						// Removes only the first entry whose personID matches the cached current
						// user, then stops.
						for (int i = 0; i < feed.getPraise().getPersonList().size(); i++) {
							MActionPerson actionPerson = feed.getPraise().getPersonList().get(i);
							if (actionPerson != null) {
								if (DJCacheUtil.readPersonID().equals(actionPerson.getPersonID())) {
									feed.getPraise().getPersonList().remove(i);
									break;
								}
							}
						}
					}
				}
				/** 添加赞操作的广播场景类型 */
				broadcastTypeList.add("feed_praise");
				// Recolours at once, so the bar shows the new state before the server replies.
				setPraise(feed);

				if (isPraise) {
					
					MLogger.onEvent(mContext, "FeedPraise", "FeedDetail");

					feedService.insertPraise(feed.getFeedID(), communityID, new DataCallbackHandler<Void, Void, Void>() {
						@Override
						public void onSuccess(Void result) {
							super.onSuccess(result);
							// The page is told to add one to its own praise count only after the
							// server confirms.
							web_wv.load("javascript:web.feedPraise(1);", null);
						}

						@Override
						public void onError(AppException exp) {
							super.onError(exp);

							// 异常时进行双向赋值恢复，让前端进行赞的恢复方式
							feed.getPraise().setCount(feed.getPraise().getCount() - 1);
							feed.getPraise().setOperated(false);
							feed.getPraise().getPersonList().remove(0);

							// The rollback is broadcast at once with feed_praise alone, so other
							// screens holding this feed revert too. The page itself was never told
							// of the change, so it has nothing to undo.
							Intent intent = new Intent();
							intent.setAction("feed");
							intent.setPackage(mContext.getPackageName());

							List<String> mTypeList = new ArrayList<String>();
							mTypeList.add("feed_praise");

							intent.putExtra("type", (Serializable) mTypeList);
							intent.putExtra("feed", feed);
							mContext.sendBroadcast(intent);
							setPraise(feed);

							DJToastUtil
									.showMessage(mContext, mContext.getResources().getString(R.string.push_detail_praise_failed));
						}

					});
				}
				else {
					feedService.deletePraise(feed.getFeedID(), communityID, new DataCallbackHandler<Void, Void, Void>() {
						@Override
						public void onSuccess(Void result) {
							super.onSuccess(result);
							// On a confirmed removal the page is told to subtract one from its
							// praise count.
							web_wv.load("javascript:web.feedPraise(-1);", null);
						}

						@Override
						public void onError(AppException exp) {
							super.onError(exp);

							// 异常时进行双向赋值恢复，让前端进行赞的恢复方式
							feed.getPraise().setCount(feed.getPraise().getCount() + 1);
							feed.getPraise().setOperated(true);
							MActionPerson actionPerson = new MActionPerson();
							actionPerson.setPersonID(DJCacheUtil.readPersonID());
							actionPerson.setPersonName(DJCacheUtil.read("personName"));
							feed.getPraise().getPersonList().add(0, actionPerson);

							Intent intent = new Intent();
							intent.setAction("feed");
							intent.setPackage(mContext.getPackageName());

							List<String> mTypeList = new ArrayList<String>();
							mTypeList.add("feed_praise");

							intent.putExtra("type", (Serializable) mTypeList);
							intent.putExtra("feed", feed);
							mContext.sendBroadcast(intent);
							setPraise(feed);

							DJToastUtil
									.showMessage(mContext, mContext.getResources().getString(R.string.push_detail_praise_failed));
						}

					});
				}
			}
			else {
				// With no praise block there is nothing to toggle, so only a toast is shown.
				DJToastUtil.showMessage(mContext,
						mContext.getResources().getString(R.string.push_detail_no_praise));
			}
		}
	}

	// Sends the collected broadcastTypeList with the current mFeed as one "feed" broadcast limited
	// to this app's package, and sends nothing when the list is empty. In browse display mode
	// feed_browse is added first. onDestroy calls it, so the recorded changes are announced once,
	// when the screen closes.
	public void exit() {
		// readInt falls back to the visit type, so feed_browse is added only when the stored type
		// equals the browse constant.
		if (BaseConstant.MOBILE_SHOW_TYPE_BROWSE.equals(CacheAppData.readInt(mContext,
				"mobile.visit.show.type", BaseConstant.MOBILE_SHOW_TYPE_VISIT))) {
			broadcastTypeList.add("feed_browse");
		}

		// 发送广播
		if (!broadcastTypeList.isEmpty()) {
			Intent intent = new Intent();
			intent.setAction("feed");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("type", (Serializable) broadcastTypeList);
			// mFeed can still be null here if the feed never loaded; the extra is then null.
			intent.putExtra("feed", mFeed);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is removed before the view is torn down, so a late comment broadcast cannot
		// reach a destroyed web view. Nulling it stops a second unregister.
		if (commentReceiver != null) {
            mContext.unregisterReceiver(commentReceiver);
            commentReceiver = null;
        }
		destroyWebView(web_wv);
		// exit runs after the view is destroyed, which is safe because it uses only
		// broadcastTypeList and mFeed.
		exit();
		super.onDestroy();
	}

	/**
	 * 销毁掉WebView</br>
	 * 
	 * @param wv
	 */
	private void destroyWebView(XWalkView wv) {
		// Stops and blanks the view, clears its history, drawing cache and children, then calls
		// its onDestroy. Any exception is printed and swallowed, so onDestroy still reaches
		// super.onDestroy.
		try {
			wv.stopLoading();
			wv.clearFormData();
			wv.clearAnimation();
			wv.clearDisappearingChildren();
			wv.load("about:blank", null);
			if (wv.getNavigationHistory() != null) {
				wv.getNavigationHistory().clear();
			}
			wv.destroyDrawingCache();
			wv.removeAllViews();
			wv.onDestroy();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getShareMessageForWeb(final ShareUtils shareUtils, int id, JSShowOptMenuParam param) {
	}

	@Override
	public void getShareMessage(final ShareUtils shareUtils, int id) {
		// ShareManager.shareWeixin prepares the link and image, and the result goes to shareUtils.
		// Title and summary are taken from the feed's text when it has one; the title and
		// description the manager reports are not used.
		progressShow(mContext.getResources().getString(R.string.processing_loading), false);
		final ShareManager shareManager = new ShareManager();
		shareManager.shareWeixin(mContext, DJCacheUtil.readToken(), communityID, mFeed, new ShareManager.OnShareListener() {
			@Override
			public void onPrepare(String url, String title, String descrition, Bitmap bitmap, String imageUrl) {
				progressHide();
				ShareMessage shareMessage = new ShareMessage();

				if (mFeed != null) {
					if (mFeed.getText() != null) {
						shareMessage.setTitle(mFeed.getText().getTitle());
						shareMessage.setDescription(mFeed.getText().getSummary());
					}
				}

				shareMessage.setUrl(url);
				shareMessage.setImageUrl(imageUrl);
				shareUtils.shareMessage(bitmap, shareMessage);
			}

			@Override
			public void onError(int code, String errorMessage) {
				progressHide();
				DJToastUtil.showMessage(mContext, errorMessage);
			}
		});
	}

	@Override
	public void shareOperate(int id) {
		// Handles share-menu item ids: 2 reports the feed, 3 deletes it, 4 forwards it, 6 reloads
		// the page, 8 forwards it with the feed and the instruction flag, and 9 recommends it. Any
		// other id does nothing.
		switch (id) {
		case 2:
			if (mFeed == null) {
				ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.push_detail_deleted));
				return;
			}

			// Opens the report page in WebActivity with category 14 and a TipoffParam carrying the
			// feed ID and message type "1".
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("category", 14);
			intent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.url_gototipoff));
			intent.putExtra("title", mContext.getResources().getString(R.string.btn_tipoff));
			TipoffParam tipoff = new TipoffParam();
			tipoff.setTipoffedMsgID(mFeed.getFeedID());
			// 消息
			tipoff.setTipoffedMsgType("1");
			intent.putExtra("tipoff", tipoff);
			startActivity(intent);
			break;

		case 3:
			// Deletion is offered only when getMISEXP returns ExpStateNo; any other state shows a
			// login hint instead.
			if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
				DJToastUtil.showHintToast(mContext, mContext.getResources().getString(R.string.prompt_nologin));
			}
			else {
				showConfirmPrompt(mContext.getResources().getString(R.string.alert_title_propmpt),
						mContext.getResources().getString(R.string.prompt_push_detail),
						mContext.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, mContext.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								progressShow(mContext.getResources().getString(R.string.processing_deleting), false);
								feedService.deleteFeed(mFeed.getFeedID(), communityID, new DataCallbackHandler<Void, Void, MError>(errorHandler) {
									@Override
									public void onSuccess(MError result) {
										super.onSuccess(result);
										progressHide();
										ServiceFactory.getFeedService(mContext).removeFeed(communityID, mFeed.getFeedID());
										// After a successful delete the cached copy is removed and
										// the list is replaced by feed_delete alone, so the
										// broadcast on destroy announces only the deletion.
										broadcastTypeList.clear();
										broadcastTypeList.add("feed_delete");

										mActivity.finish();
									}

									@Override
									public void onError(AppException exp) {
										super.onError(exp);
										progressHide();
										showShortToast(mContext.getResources().getString(R.string.tips_get_failed));
									}
								});

							}
						});
			}
			break;

		case 4: {
			// With the IM switch off, forwarding opens NewActivity directly with a type-3 card
			// whose data is the bare webUrl. With it on, a dialog offers that same post, a private
			// chat, and a group chat when group chat is enabled.
			if (!Configuration.isSupport(mContext, R.string.im_switch)) {
				if (!StringUtil.isEmpty(webUrl)) {
					MLogger.onEvent(mContext, communityID, "FeedFWD");
					Intent newIntent = new Intent(mContext, NewActivity.class);

					TransformCard transformCard = new TransformCard();
					transformCard.setType(3);
					if (mFeed != null && mFeed.getText() != null) {
						transformCard.setTitle(mFeed.getText().getTitle());
						transformCard.setDesc(mFeed.getText().getSummary());
					}
					transformCard.setData(webUrl);
					newIntent.putExtra("from", 7);
					newIntent.putExtra("transformCard", transformCard);

					String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
					newIntent.putExtra("subMainPageCompanyID", subMainPageCompanyID);

					startActivity(newIntent);
				}
			}
			else {
				List<String> items = new ArrayList<String>();
				items.add(mContext.getResources().getString(R.string.btn_msg));
				items.add(mContext.getResources().getString(R.string.btn_private_chat));
				if (ConnectRongUtils.isGroupChatEnable(mContext)) {
					items.add(mContext.getResources().getString(R.string.btn_group_chat));
				}
				DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.btn_operation), items, mContext.getString(R.string.btn_cancel),
						new DialogUtil.OnDialogItemClickListener() {
							@Override
							public void onDialogItemClick(int item) {
								Intent personSelectIntent;
								switch (item) {
								// Positions are fixed at 0 post, 1 private chat and 2 group chat,
								// because group chat is added last.
								case 0:
									if (!StringUtil.isEmpty(webUrl)) {
										MLogger.onEvent(mContext, communityID, "FeedFWD");
										Intent newIntent = new Intent(mContext, NewActivity.class);
	
										TransformCard transformCard = new TransformCard();
										transformCard.setType(3);
										if (mFeed != null && mFeed.getText() != null) {
											transformCard.setTitle(mFeed.getText().getTitle());
											transformCard.setDesc(mFeed.getText().getSummary());
										}
										transformCard.setData(webUrl);
										newIntent.putExtra("from", 7);
										newIntent.putExtra("transformCard", transformCard);
	
										String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
										newIntent.putExtra("subMainPageCompanyID", subMainPageCompanyID);
	
										startActivity(newIntent);
									}
									break;
								case 1:
									personSelectIntent = new Intent(mContext, ScopeOptionActivity.class);
									personSelectIntent.putExtra("isPersonSupportMuti", false);
									personSelectIntent.putExtra("category", 2);
									// Request 23 comes back to onActivityResult, which reads a
									// person map for result code 2 and a group map for result code
									// 3.
									startActivityForResult(personSelectIntent, 23);
									break;
								case 2:
									personSelectIntent = new Intent(mContext, ScopeOptionActivity.class);
									personSelectIntent.putExtra("isGroupSupportMuti", false);
									personSelectIntent.putExtra("category", 3);
									startActivityForResult(personSelectIntent, 23);
									break;
								default:
									break;
								}
	
							}
						}, null);
			}
		}
			break;

		case 6: {
			// Reloads the URL currently shown, which can differ from webUrl after in-page
			// navigation; a blank URL is skipped.
			String url = web_wv.getUrl();
			if (!StringUtil.isBlank(url)) {
				web_wv.load(url, null);
			}
		}
			break;

		// Same card as the forward, but it also carries the feed itself and isInstructions; the
		// subMainPageCompanyID extra is passed even when empty.
		case 8:
			if (!StringUtil.isEmpty(webUrl)) {
				intent = new Intent(mContext, NewActivity.class);

				TransformCard transformCard = new TransformCard();
				transformCard.setType(3);
				if (mFeed != null && mFeed.getText() != null) {
					transformCard.setTitle(mFeed.getText().getTitle());
					transformCard.setDesc(mFeed.getText().getSummary());
				}
				transformCard.setData(webUrl);
				intent.putExtra("from", 7);
				intent.putExtra("transformCard", transformCard);

				intent.putExtra("mFeed", mFeed);

				String subMainPageCompanyID = getArguments().getString("subMainPageCompanyID");
				if (StringUtil.isNotEmpty(subMainPageCompanyID)) {
				}
				intent.putExtra("subMainPageCompanyID", subMainPageCompanyID);
				intent.putExtra("isInstructions", true);

				startActivity(intent);
			}
			break;

		case 9:
			DialogUtil.showAlert(getActivity(), getActivity().getResources().getString(R.string.message_recommend),
					getActivity().getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, getActivity().getResources().getString(R.string.btn_share_recommend), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The recommendation is handed to UploadService as a started service
							// with messageType 3 and the feed.
							Intent task = new Intent(mContext, UploadService.class);
							task.putExtra("messageType", 3);
							task.putExtra("mFeed", mFeed);
							mContext.startService(task);
							dialog.dismiss();
						}
					}, false);

		default:
			break;
		}
	}

	// Handles the chat target picked during forwarding. It parses the JSON map in the "result"
	// extra and takes its first value as the chosen group or person. It then prepares the share,
	// opens the conversation and sends a FeedMessageContent through RongIM. Any exception is
	// printed and ignored, and super.onActivityResult runs afterwards in either case.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			MGroup resultGroup = null;
			MContactPerson resultPerson = null;
			String result;
			switch (requestCode) {
			case 23:
				result = null;
				if (data != null) {
					result = data.getStringExtra("result");
				}
				switch (resultCode) {
				case 2:
					if (!StringUtil.isEmpty(result)) {
						HashMap<String, MContactPerson> temp = JSONUtil.parseJSON(result, new TypeToken<HashMap<String, MContactPerson>>() {
						}.getType());
						if (temp != null && temp.values() != null) {
							// Only the first map value is used, in line with the single-selection
							// flags set when the picker started. An empty map throws here, and the
							// outer catch swallows it.
							resultPerson = (MContactPerson) temp.values().toArray()[0];
						}
					}
					break;
				case 3:
					if (!StringUtil.isEmpty(result)) {
						HashMap<String, MGroup> temp = JSONUtil.parseJSON(result, new TypeToken<HashMap<String, MGroup>>() {
						}.getType());
						if (temp != null && temp.values() != null) {
							resultGroup = (MGroup) temp.values().toArray()[0];
						}
					}
					break;
				}
				break;
			}
			// Only one switch case runs, so at most one of group and person is set.
			if (resultGroup != null || resultPerson != null) {
				final MGroup resultGroupFinal = resultGroup;
				final MContactPerson resultPersonFinal = resultPerson;
				final ShareManager shareManager = new ShareManager();
				shareManager.shareWeixin(mContext, DJCacheUtil.readToken(), communityID, mFeed, new ShareManager.OnShareListener() {
					@Override
					public void onPrepare(String url, String title, String descrition, Bitmap bitmap, String imageUrl) {
						progressHide();
						
						Message message = new Message();
						// The message carries the title, description and image URL that
						// ShareManager prepared, with the feed ID as its extra.
						FeedMessageContent messageContent = FeedMessageContent.obtain(title, descrition, imageUrl);
						messageContent.setExtra(mFeed.getFeedID());
						message.setContent(messageContent);
						
						String targetID;
						String targetName;
						Conversation.ConversationType conversationType;
						if (resultGroupFinal != null) {
							targetID = resultGroupFinal.getgID();
							targetName = resultGroupFinal.getgName();
							conversationType = Conversation.ConversationType.GROUP;
							message.setTargetId(resultGroupFinal.getgID());
							message.setConversationType(conversationType);
						} else {
							// Person IDs are converted to IM user IDs; group IDs are used as they
							// are.
							targetID = IMUserUtil.convertPIDToIMUserID(resultPersonFinal.getpID());
							targetName = resultPersonFinal.getpName();
							conversationType = Conversation.ConversationType.PRIVATE;
							message.setTargetId(targetID);
							message.setConversationType(conversationType);
						}
						
						// The conversation screen opens before the send. The send callback ignores
						// every outcome, so a failed send shows nothing here.
						RongIM.getInstance().startConversation(mContext, conversationType, targetID, targetName);
						
						RongIM.getInstance().sendMessage(message, "", null, new IRongCallback.ISendMessageCallback() {
							@Override
							public void onAttached(Message message) {
							}

							@Override
							public void onSuccess(Message message) {
							}

							@Override
							public void onError(Message message, RongIMClient.ErrorCode errorCode) {
							}
						});
						
					}

					@Override
					public void onError(int code, String errorMessage) {
						progressHide();
						DJToastUtil.showMessage(mContext, errorMessage);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Toggles the favorite on the server first. Local state, both icons, the broadcast list and
	// the cached feed change only in onSuccess, and the count is set to the number the server
	// returns. A collStatus of 1 cancels; anything else, null included, adds. The progress
	// indicator is hidden in onHandleFinal.
	private void onFavorite() {
		if (mFeed != null) {
			FavoriteService favorite = ServiceFactory.getFavoriteService(mContext);

			if (mFeed.getCollStatus() != null && 1 == mFeed.getCollStatus()) {
				progressShow(mContext.getResources().getString(R.string.push_detail_unfavorite), true);
				favorite.cancel(mFeed.getFeedID(), "1", communityID, new DefaultDataCallbackHandler<Void, Void, Integer>() {

					@Override
					public void onSuccess(Integer result) {
						mFeed.setCollStatus(0);
						mFeed.setCollectionNum(result);

						bottom_fav_icon.setTextColor(getResources().getColor(R.color.color_666666));
						bottom_fav_icon2.setTextColor(getResources().getColor(R.color.color_666666));

						// The two favorite types are kept exclusive, so only the latest state is
						// broadcast: add gives [feed_favorite], then cancel gives
						// [feed_favorite_cancel].
						broadcastTypeList.add("feed_favorite_cancel");
						broadcastTypeList.remove("feed_favorite");

						// The cached copy of the feed in this community is replaced with the
						// updated one.
						ServiceFactory.getFeedService(mContext).updateFeed(communityID, mFeed);

						super.onSuccess(result);
					}

					@Override
					public void onError(AppException exp) {

						showShortToast(mContext.getResources().getString(R.string.push_detail_unfavorite_failed));
						super.onError(exp);
					}

					@Override
					public void onHandleFinal() {
						progressHide();
						super.onHandleFinal();
					}

				});
			}
			else {
				progressShow(mContext.getResources().getString(R.string.processing_collecting), true);
				
				MLogger.onEvent(mContext, "FeedCollect" , "FeedDetail");
				
				favorite.add(mFeed.getFeedID(), "1", communityID, new DefaultDataCallbackHandler<Void, Void, Integer>() {

					@Override
					public void onSuccess(Integer result) {
						mFeed.setCollStatus(1);
						mFeed.setCollectionNum(result);

						bottom_fav_icon.setTextColor(getResources().getColor(R.color.color_ff8833));
						bottom_fav_icon2.setTextColor(getResources().getColor(R.color.color_ff8833));

						broadcastTypeList.remove("feed_favorite_cancel");
						broadcastTypeList.add("feed_favorite");

						ServiceFactory.getFeedService(mContext).updateFeed(communityID, mFeed);

						super.onSuccess(result);
					}

					@Override
					public void onError(AppException exp) {
						showShortToast(mContext.getResources().getString(R.string.push_detail_favorite_failed));
						super.onError(exp);
					}

					@Override
					public void onHandleFinal() {
						progressHide();
						super.onHandleFinal();
					}

				});
			}
		}
	}
	/**
	 * 接口获得状态(订阅号、服务号的关注状态)
	 * 
	 * @param subMainPageCompanyID
	 */
	private void getSubMainStatus(String subMainPageCompanyID) {
		// The result only goes into the "sub_main_status" cache; the tap that started the fetch is
		// not replayed. A missing or empty pcStatus leaves the cache empty, so the next tap
		// fetches again.
		if (!StringUtil.isEmpty(subMainPageCompanyID)) {
			VisitorCommunityUtil.checkPresetMenuAccessControlBySubID(getActivity(), subMainPageCompanyID, new DataCallbackHandler<Void, Void, Map>() {
				@Override
				public void onSuccess(Map mPlanConfig) {
					if (mPlanConfig != null && mPlanConfig.containsKey("pcStatus")) {
						String pcStatus = (String) mPlanConfig.get("pcStatus");
						if (!StringUtil.isEmpty(pcStatus)) {
							DJCacheUtil.keep("sub_main_status", pcStatus);
						}
					}
				}
			});
		}
	}
	
	// Calls web.refreshComment when a comment is sent (action "comment" with type
	// message_send_success) or when a "feed" broadcast's type list contains comment_delete. All
	// other broadcasts are ignored, including this fragment's own praise rollbacks.
	private class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("comment".equals(action)) {
                String type = intent.getStringExtra("type");
                if ("message_send_success".equals(type)) {
                	web_wv.load("javascript:web.refreshComment();", null);
                }

            }
            else if ("feed".equals(action)) {
                // The type extra is a serialized list of strings, the same shape that exit() and
                // the praise rollbacks send.
                List<String> typeList = (List<String>) intent
                        .getSerializableExtra("type");
                if (typeList != null) {
                    if (typeList.contains("comment_delete")) {
                    	web_wv.load("javascript:web.refreshComment();", null);
                    }
                }
            }
        }
    }
	
}
