package com.cydetia.view.app.ui;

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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.onActivityForResult.OnActivityForResultUtils;
import com.cydetia.mobile.android.framework.component.onActivityForResult.SimpleOnActivityForResultCallback;
import com.cydetia.mobile.android.framework.handler.AsyncTask;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.service.LocationService;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.mobile.esn.model.command.MCommand;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedRichText;
import com.cydetia.mobile.esn.model.feed.MFeedWeb;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.portal.MHomeUnReadObject;
import com.cydetia.mobile.esn.model.portal.MHomeUnReadParam;
import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.view.app.model.MPortalGroup;
import com.cydetia.view.app.model.MPortalProduct;
import com.cydetia.view.app.model.PortalFeed;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.provider.PortalAllGroupProvider;
import com.cydetia.view.app.service.PortalService;
import com.cydetia.view.app.view.NotifyErrorView;
import com.cydetia.view.app.view.NotifyProgressView;
import com.cydetia.view.app.widget.PullToRefreshLayout;
import com.cydetia.view.app.widget.PullableWebView;
import com.cydetia.view.contact.ui.CommunityCategoryActivity;
import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.contact.ui.GroupSearchActivity;
import com.cydetia.view.contact.ui.MCommunityActivity;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.feed.view.BaseFeedOnClickListener;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.model.Response;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.VisitorCommunityUtil;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.qrcode.listener.IProcessScanListener;
import com.cydetia.view.other.component.qrcode.ui.QrcodeScanActivity;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.component.webview.manager.def.DJJavascriptImplOriginal;
import com.cydetia.view.other.component.webview.model.WebViewUserAgent;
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
import com.cydetia.view.other.component.webview.model.js.JSReturnParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalDetailParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalErrorParam;
import com.cydetia.view.other.component.webview.model.js.JSShowPortalListParam;
import com.cydetia.view.other.component.webview.model.js.JSTabFeedParam;
import com.cydetia.view.other.component.webview.model.js.JSTopicParam;
import com.cydetia.view.other.component.webview.model.js.PromptParam;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.component.webview.util.DefaultWebChromeClient;
import com.cydetia.view.other.component.webview.util.DefaultWebViewClient;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.db.NotificationDao;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.ImageUtil;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.other.util.ObjUtil;
import com.cydetia.view.other.widget.IconView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppBaseFragment extends BaseFragment implements IProcessScanListener {

	public static int RESPONSE_CODE_READ_CACHE = 1; // 读取缓存
	public static int RESPONSE_CODE_NEED_UPDATE = 2; // 需要更新
	public static int RESPONSE_CODE_IS_NEW = 3; // 已经是最新
	public static int RESPONSE_CODE_FAILED = 4;
	public static int RESPONSE_CODE_TO_MEMBER = 110; // 升至组员
	public static int RESPONSE_CODE_TO_VISITOR = 101; // 组员降至访客

	protected static final int PROCESS_GONE = 10;
	private static final int SHOW_ERROR = 1;

	// 配置信息
	protected PortalService portalService;
	protected String mCommunityID;
	protected String mCommunityName;
	protected String mUserID;

	protected RelativeLayout rl_app_bg;
	protected RelativeLayout topbarView;
	protected ImageView iv_title;

	protected View button_menu;
	protected TextView icon_switch;

	protected View scan; // 扫描
	protected TextView tv_qrcode;
	protected View ll_search; // 查找
	protected IconView icon_search, icon_scan;
	protected View notification_unread;
	protected TextView community_name2;

	protected View notifyView;
	protected NotifyProgressView notifyProgressView;
	protected NotifyErrorView notifyErrorView;
	protected PullableWebView appView;
	protected PullToRefreshLayout pullToRefreshLayout;

	// 缓存导航
	private PresetMenu mPresetMenu;

	private MessageReceiver messageReceiver;

	/**
	 * 注册监听器
	 * 
	 */
	private List<BroadcastReceiver> broadcastReceivers = null;
	private List<MFeed> webFeedList = new CopyOnWriteArrayList<MFeed>();

	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_ERROR:
				notifyView.setVisibility(View.VISIBLE);
				notifyProgressView.setVisibility(View.INVISIBLE);
				notifyErrorView.setVisibility(View.VISIBLE);
				break;
			case 9:
				// 将结果回调给页面中的JS
				JSReturnParam param = (JSReturnParam) msg.obj;
				if (param != null && !param.isEmpty()) {
					String paramStr = param.toString();
					appView.loadUrl(paramStr);
				}
				break;
			case PROCESS_GONE:
				notifyProgressView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_app;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 基本配置信息
		mCommunityID = DJCacheUtil.readCommunityID();
		mCommunityName = DJCacheUtil.read("communityName");
		mUserID = DJCacheUtil.readPersonID();
		portalService = ServiceFactory.getPortalService(mContext);
	}

	@Override
	protected void findView() {
		rl_app_bg = (RelativeLayout) findViewById(R.id.rl_app_bg);
		topbarView = (RelativeLayout) findViewById(R.id.topbarView);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		button_menu = findViewById(R.id.button_menu);
		icon_switch = (TextView) findViewById(R.id.icon_switch);
		if (StringUtil.isNotEmpty(mContext.getResources().getString(R.string.icon_custom_switch)))
			icon_switch.setText(mContext.getResources().getString(R.string.icon_custom_switch));
		scan = findViewById(R.id.scan);
		ll_search = findViewById(R.id.ll_search);
		icon_search = (IconView) findViewById(R.id.icon_search);
		icon_scan = (IconView) findViewById(R.id.icon_scan);
		if (!Configuration.isSupport(mContext, R.string.canshowsearch_switch)) {
			ll_search.setVisibility(View.GONE);
		}
		if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
			icon_switch.setText(R.string.icon_goback);
		}

		if (!Configuration.isCanShowSwitchCommunity(mContext)) {
			button_menu.setVisibility(View.INVISIBLE);
		}

		if (getString(R.string.company_key).equals("6816471952741844684")) {
			icon_switch.setText(R.string.icon_jth_switch);
		}

		notification_unread = findViewById(R.id.unread_message);

		// 添加WebView
		appView = (PullableWebView) findViewById(R.id.appView);
		settingWebView();
		community_name2 = (TextView) findViewById(R.id.community_name2);

		// 通知
		notifyView = findViewById(R.id.notifyView);
		notifyProgressView = (NotifyProgressView) findViewById(R.id.notifyProgressView);
		notifyErrorView = (NotifyErrorView) findViewById(R.id.notifyErrorView);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	protected void addCutomeViews() {
		addCustomViews(notifyProgressView);
		super.addCutomeViews();
	}

	@Override
	protected void refreshTheme() {
		super.refreshTheme();
		topbarView.setBackgroundColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", R.color.topbar_blue));
		community_name2.setTextColor(ThemeEngine.getInstance().getColor("themeTitleColor", io.rong.imkit.R.color.color_white));
		icon_switch.setTextColor(ThemeEngine.getInstance().getColor("themeIconColor", io.rong.imkit.R.color.color_white));
		icon_search.setTextColor(ThemeEngine.getInstance().getColor("themeIconColor", io.rong.imkit.R.color.color_white));
		icon_scan.setTextColor(ThemeEngine.getInstance().getColor("themeIconColor", io.rong.imkit.R.color.color_white));
	}

	@Override
	protected void setListener() {
		ll_search.setOnClickListener(this);
		if (Configuration.isCanShowSwitchCommunity(mContext)) {
			button_menu.setOnClickListener(this);
		}

		// 消息接收器
		messageReceiver = new MessageReceiver();
		// 注册消息接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("notification");
		filter.addAction("topic");
		mContext.registerReceiver(messageReceiver, filter);
		scan.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.button_menu: {
			if (getString(R.string.company_key).equals("6816471952741844684")) {
				String url = Configuration.getCategoryListUrl(mContext);
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("category", 21);
				intent.putExtra("web_url", url + "accessToken=" + DJCacheUtil.readToken() + "&companyID=" + DJCacheUtil.readCommunityID());
				startActivity(intent);
			} // 未登录时跳转登录页
			else if (getString(R.string.company_key).equals("2171695608891655797") && DJCacheUtil.readToken() == null) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("communityID", DJCacheUtil.readCommunityID());
				intent.putExtra("communityName", DJCacheUtil.read("communityName"));
				intent.putExtra("visited", true);
				startActivity(intent);
			} else if (Configuration.isSupport(this.mContext, R.string.isEnterCommunityFromPortalLeftMenu)) {
				if (StringUtil.isEmpty(DJCacheUtil.readToken())) {// 未登录
					Intent intentNoLogin = new Intent(mContext, CommunityCategoryActivity.class);
					intentNoLogin.putExtra("noLogin", 2);
					startActivity(intentNoLogin);
				} else {
					Intent intentComnuntiyChoose = new Intent(mContext, CommunityCategoryActivity.class);
					intentComnuntiyChoose.putExtra("noLogin", 5);
					startActivity(intentComnuntiyChoose);
				}
			} else {
				if (StringUtil.isEmpty(DJCacheUtil.readToken())) {
					Intent intentNoLogin = new Intent(mContext, CommunityCategoryActivity.class);
					intentNoLogin.putExtra("noLogin", 2);
					mContext.startActivity(intentNoLogin);
				} else if (DJCacheUtil.readBoolean(mContext, "hasCommunity", false) || Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
					if (Configuration.ExpState.ExpStateNo == Configuration.getMISEXP(mContext)) {
						Intent intent = new Intent(mContext, MCommunityActivity.class);
						startActivityForResult(intent, 0);
						getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
					} else if (Configuration.ExpState.ExpStateFormal == Configuration.getMISEXP(mContext)) {
						DJCacheUtil.clear(DJCacheUtil.ClearType.ClearTypeExperienced);
						Configuration.setMISEXP(mContext, Configuration.ExpState.ExpStateNo);
						((GlobalApplication) mContext.getApplicationContext()).exitToMainActivity(mContext);
						Intent intent = new Intent(mContext, MCommunityActivity.class);
						startActivityForResult(intent, 0);
						IntentUtil.openTemplateList(mContext, 16);
					} else {
						IntentUtil.openTemplateList(mContext, 17);
					}

				} else {
					Intent intentComnuntiyChoose = new Intent(mContext, CommunityCategoryActivity.class);
					intentComnuntiyChoose.putExtra("noLogin", 3);
					mContext.startActivity(intentComnuntiyChoose);
				}
			}
		}
			break;
		case R.id.scan: // 扫描

			if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) { // 体验登陆状态
				DJToastUtil.showHintToast(mContext, mContext.getResources().getString(R.string.prompt_nologin));
				break;
			}
			Intent intentscan = new Intent(mContext, QrcodeScanActivity.class);
			startActivityForResult(intentscan, 0);
			// 设置回调函数
			mApplication.setScanListener(this);
			mActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			break;

		case R.id.ll_search: // 搜索
			IntentUtil.openIntent(mContext, GlobalSearchActivity.class);
			break;
		}
	}

	@Override
	protected void processLogic() {
		if (StringUtil.isNotEmpty(mCommunityID)) {
			setNotificationUnRead(mCommunityID);
		}
	}

	/**
	 * 统计其他社区的未读通知数，决定是否显示小红点
	 */
	public void setNotificationUnRead(String communityID) {
		if (Configuration.ExpState.ExpStateNo == Configuration.getMISEXP(mContext)) {
			NotificationDao notificationDao = new NotificationDao(mContext);
			HashMap<String, Integer> map = notificationDao.findAllNotificationUnreadByUid(mUserID);
			int notificationCount = 0;
			if (map != null) {
				for (Map.Entry<String, Integer> entry : map.entrySet()) {
					if (!StringUtil.isEmpty(entry.getKey()) && !communityID.equals(entry.getKey()) && !"20000".equals(entry.getKey())) {
						if (entry.getValue() != null) {
							notificationCount = notificationCount + entry.getValue();
						}
					}
				}
			}
			if (notification_unread != null) {
				if (notificationCount > 0) {
					notification_unread.setVisibility(View.VISIBLE);
				} else {
					notification_unread.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public String getPageID() {
		return "AppHome";
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void settingWebView() {
		appView.setBackgroundColor(0);
		appView.getBackground().setAlpha(0);

		// 设置Webview属性
		WebSettings webSettings = appView.getSettings();
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hiddenZoomControls(webSettings);
		}

		// 设置能访问file和content中的文件，如果不设置，即使使用了MediaStore获取到文件相关的Uri，也是无法访问的
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
		}
		webSettings.setAllowContentAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setBlockNetworkImage(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置是否允许WebView自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置是否缓存文件到本地，和打开网页支持定位
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(false);
		webSettings.setGeolocationEnabled(true);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setDatabaseEnabled(true);

		// 设置agent信息，用于识别来自那个客户端
		webSettings.setUserAgentString(webSettings.getUserAgentString() + new WebViewUserAgent(mContext));

		// 设置WebViewClient
		appView.setWebViewClient(new DefaultWebViewClient(appView, null, true, null, null, mContext) {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (notifyView.getVisibility() == View.VISIBLE) {
					notifyView.setVisibility(View.INVISIBLE);
				}
				Intent msgIntent = new Intent();
				msgIntent.setAction("topic");
				msgIntent.putExtra("type", "topic_unread");
				AppBaseFragment.this.mContext.sendBroadcast(msgIntent);

				if (Configuration.isSupport(AppBaseFragment.this.mContext, R.string.PortalTransitionAnimation) && AppBaseFragment.this.getActivity() instanceof MainActivity) {
					((MainActivity) AppBaseFragment.this.getActivity()).hideLoadingAnimation();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (Configuration.isSupport(AppBaseFragment.this.mContext, R.string.PortalTransitionAnimation) && AppBaseFragment.this.getActivity() instanceof MainActivity) {
					((MainActivity) AppBaseFragment.this.getActivity()).hideLoadingAnimation();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		appView.setWebChromeClient(new DefaultWebChromeClient() {

			/**
			 * 兼容HTML5文件上传
			 */
			@Override
			public void chooseFile(ValueCallback<Uri> uploadMsg, Intent i) {
			}

		});

		// 采用交互解决WebView中和原生的交互
		appView.addJavascriptInterface(new DJJavascriptImplOriginal(mActivity, appView) {

			private boolean isClicked = false;
			private long trackingClickStart = 0;

			@Override
			public void requestPortalTopicIn(final JSPortalTopicParam portalParam) {

			}

			@Override
			public void requestPortalGroupIn(final JSPortalGroupParam portalParam) {
				if (portalParam.isCache()) {
					portalService.loadPortalGroupInCache(DJCacheUtil.readCommunityID(), portalParam.getCount(), new DefaultDataCallbackHandler<Void, Void, List<MPortalGroup>>() {
						@Override
						public void onSuccess(List<MPortalGroup> result) {
							Logger.E("success", "requestPortalGroupIn");
							Message msg = new Message();
							msg.what = 9;
							portalParam.setData(result);
							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				} else {
					portalService.loadPortalGroup(DJCacheUtil.readCommunityID(), portalParam.getPage(), portalParam.getCount(),new DefaultDataCallbackHandler<Void, Void, List<MPortalGroup>>() {
						@Override
						public void onSuccess(List<MPortalGroup> result) {
							Logger.E("success", "requestPortalGroupIn");
							Message msg = new Message();
							msg.what = 9;
							portalParam.setData(result);
							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				}

				super.requestPortalGroupIn(portalParam);
			}

			@Override
			public void requestAllGroupIn(final JSPortalAllGroupParam portalParam) {
				if (portalParam.isCache()) {
					portalService.loadAllGroupInCache(DJCacheUtil.readCommunityID(), portalParam.getCount(), new DefaultDataCallbackHandler<Void, Void, List<MGroup>>() {
						@Override
						public void onSuccess(List<MGroup> result) {
							Message msg = new Message();
							msg.what = 9;
							if (result != null) {
								Logger.E("success", "requestAllGroupIn");
								if (portalParam.getPage() == 1) {
									portalParam.setData(result);
								} else if (portalParam.getPage() == 0) {
									List<MPortalGroup> mPortalGroupList = new ArrayList<MPortalGroup>();
									for (MGroup mGroup : result) {
										MPortalGroup mPortalGroup = new MPortalGroup();
										mPortalGroup.setGroupID(mGroup.getgID());
										mPortalGroup.setGroupName(mGroup.getgName());
										mPortalGroup.setGroupLogo(mGroup.getLogo());
										mPortalGroup.setContent(mGroup.getDesc());
										mPortalGroupList.add(mPortalGroup);
									}
									portalParam.setData(mPortalGroupList);
								} else {
									portalParam.setData(result);
								}
							}

							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				} else {
					portalService.loadAllPortalGroup(DJCacheUtil.readCommunityID(), portalParam.getPage(), portalParam.getCount(),new DefaultDataCallbackHandler<Void, Void, List<MGroup>>() {
						@Override
						public void onSuccess(List<MGroup> result) {
							Message msg = new Message();
							msg.what = 9;
							if (result != null) {
								Logger.E("success", "requestAllGroupIn");
								if (portalParam.getPage() == 1) {
									portalParam.setData(result);
								} else if (portalParam.getPage() == 0) {
									List<MPortalGroup> mPortalGroupList = new ArrayList<MPortalGroup>();
									for (MGroup mGroup : result) {
										MPortalGroup mPortalGroup = new MPortalGroup();
										mPortalGroup.setGroupID(mGroup.getgID());
										mPortalGroup.setGroupName(mGroup.getgName());
										mPortalGroup.setGroupLogo(mGroup.getLogo());
										mPortalGroup.setContent(mGroup.getDesc());
										mPortalGroupList.add(mPortalGroup);
									}
									portalParam.setData(mPortalGroupList);
								} else {
									portalParam.setData(result);
								}
							} else {
								portalParam.setData(new ArrayList<MGroup>());
							}
							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				}

				super.requestAllGroupIn(portalParam);
			}

			@Override
			public void requestPortalListIn(final JSShowPortalListParam portalListParam) {
				if (portalListParam.isCache()) {
					portalService.loadPortalListInCache(portalListParam.getCount() + "", DJCacheUtil.readCommunityID(), portalListParam.getTagID(), new DefaultDataCallbackHandler<Void, Void, List<Map<String, Object>>>() {
						@Override
						public void onSuccess(List<Map<String, Object>> result) {
							Logger.E("success", "requestPortalListInCache");
							Message msg = new Message();
							msg.what = 9;
							portalListParam.setData(result);
							msg.obj = JSReturnParam.success(portalListParam.getCallbackId(), portalListParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalListParam.getCallbackId(), portalListParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				} else {
					if (StringUtil.isEmpty(portalListParam.getTagID())) {
						return;
					}
					int page = portalListParam.getPage() == null ? 1 : (portalListParam.getPage());
					portalService.loadPortalList(page + "", portalListParam.getCount() + "", DJCacheUtil.readCommunityID(), portalListParam.getTagID(), LocationService.getLongitude(), LocationService.getLatitude(), new DefaultDataCallbackHandler<Void, Void, List<Map<String, Object>>>() {
						@Override
						public void onSuccess(List<Map<String, Object>> result) {
							Logger.E("success", "requestPortalListIn");
							Message msg = new Message();
							msg.what = 9;
							portalListParam.setData(result);
							msg.obj = JSReturnParam.success(portalListParam.getCallbackId(), portalListParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalListParam.getCallbackId(), portalListParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				}
				super.requestPortalListIn(portalListParam);
			}

			@Override
			public void requestPortalFeedIn(final JSPortalFeedParam portalParam) {
				if (portalParam != null) {
					ServiceFactory.getTopicService(mContext).loadPresetMenuByID(mCommunityID, portalParam.getTagID(), new DefaultDataCallbackHandler<Void, Void, PresetMenu>() {
						@Override
						public void onSuccess(PresetMenu presetMenu) {
							if (presetMenu == null) {
								Message msg = new Message();
								msg.what = 9;
								msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
								AppBaseFragment.this.handler.sendMessage(msg);
							} else {
								mPresetMenu = presetMenu;
								String communityID = DJCacheUtil.readCommunityID();
								final String subMainPageCompanyID = presetMenu.getSubMainPageCompanyID();
								if (!StringUtil.isEmpty(subMainPageCompanyID)) {
									communityID = subMainPageCompanyID;
								}

								if (portalParam.isCache()) {
									portalService.loadPortalFeedInCache(communityID, portalParam.getTagID(), portalParam.getTagName(), portalParam.getCount(), new DefaultDataCallbackHandler<Void, Void, List<PortalFeed>>() {
										@Override
										public void onSuccess(List<PortalFeed> result) {
											Logger.E("success", "requestPortalFeedIn");
											Message msg = new Message();
											msg.what = 9;
											portalParam.setData(result);
											msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onSuccess(result);
										}

										@Override
										public void onError(AppException e) {
											Message msg = new Message();
											msg.what = 9;
											msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onError(e);
										}
									});
								} else {
									portalService.loadPortalFeed(communityID, portalParam.getTagID(), portalParam.getTagName(), 1, portalParam.getCount(), null, new DefaultDataCallbackHandler<Void, Void, List<PortalFeed>>() {
										@Override
										public void onSuccess(List<PortalFeed> result) {
											Logger.E("success", "requestPortalFeedIn");
											Message msg = new Message();
											msg.what = 9;
											portalParam.setData(result);
											msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onSuccess(result);
										}

										@Override
										public void onError(AppException e) {
											Message msg = new Message();
											msg.what = 9;
											msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onError(e);
										}
									});
								}
								super.onSuccess(presetMenu);
							}
						}
					});
				}

				super.requestPortalFeedIn(portalParam);
			}

			@Override
			public void requestPortalProductIn(final JSPortalProductParam portalParam) {
				if (portalParam.isCache()) {
					portalService.loadPortalProductInCache(DJCacheUtil.readCommunityID(), portalParam.getCount(), new DataCallbackHandler<Void, Void, List<MPortalProduct>>() {
						@Override
						public void onSuccess(List<MPortalProduct> result) {
							Message msg = new Message();
							msg.what = 9;
							portalParam.setData(result);
							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				} else {
					portalService.loadPortalProduct(portalParam.getPage() + "", portalParam.getCount(), DJCacheUtil.readCommunityID(), portalParam.getTagID(), LocationService.getLongitude(), LocationService.getLatitude(),new DataCallbackHandler<Void, Void, List<MPortalProduct>>() {
						@Override
						public void onSuccess(List<MPortalProduct> result) {

							Message msg = new Message();
							msg.what = 9;
							portalParam.setData(result);
							msg.obj = JSReturnParam.success(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = JSReturnParam.fail(portalParam.getCallbackId(), portalParam);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onError(e);
						}
					});
				}
			}

			@Override
			public void showProductIn(final JSProductParam productParam) {
				AppBaseFragment.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!VisitorCommunityUtil.isVisitorNeedLogin(mContext)) {
							Intent intent = new Intent(mContext, WebActivity.class);
							if (productParam.isRightRefresh()) {
								intent.putExtra("category", 15);
							}
							String url = Configuration.getWebUrl(mContext, R.string.product_path) + "?productId=" + productParam.getProductID() + "&companyID=" + DJCacheUtil.readCommunityID()+ "&access_token=" + DJCacheUtil.readToken();
							intent.putExtra("web_url", url);
							mContext.startActivity(intent);
						}
					}
				});
			}

			@Override
			public void touchPortalTopicIn(final JSTopicParam paramObj) {
				if (!isClicked) {
					// 防止短时间内重复点击
					if ((System.currentTimeMillis() - trackingClickStart) > 200L) {
						isClicked = true;
						ServiceFactory.getTopicService(mContext).loadPresetMenuByID(mCommunityID, paramObj.getTagID(), new DefaultDataCallbackHandler<Void, Void, PresetMenu>() {
							@Override
							public void onSuccess(final PresetMenu presetMenu) {
								if (presetMenu != null) {
									if (!"sm.menu.customMainPage".equalsIgnoreCase(presetMenu.getCode())) {
										ProviderFactory.getTopicReceiveProviderDB(mContext).updateUnreadCount(mCommunityID, presetMenu.getmID(), 0, presetMenu.getUnreadUpdateTime());
									}
									NormalUtils.doEnterActivity(mContext, presetMenu);
								} else {
									DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
								}
								super.onSuccess(presetMenu);
								trackingClickStart = System.currentTimeMillis();
								isClicked = false;
							}

							@Override
							public void onError(AppException e) {
								super.onError(e);
								trackingClickStart = System.currentTimeMillis();
								isClicked = false;
							}
						});
						super.touchPortalTopicIn(paramObj);
					}
				}

			}

			/**
			 * 获取本地图片
			 */
			@Override
			public void getPicIn(final JSPicDownloadParam paramObj) {
				if (StringUtil.isBlank(paramObj.getPicID())) {
					Message msg = new Message();
					msg.what = 9;
					Map<String, String> map = new HashMap<String, String>();
					map.put("picID", paramObj.getPicID());
					msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), map);
					AppBaseFragment.this.handler.sendMessage(msg);
				} else {
					String src = "";
					if ("1".equals(paramObj.getType())) {
						src = UrlUtil.getPersonAvatarUrl(paramObj.getPicID(), paramObj.getSize());
					} else if ("2".equals(paramObj.getType())) {
						src = UrlUtil.getGroupAvatarUrl(DJCacheUtil.readCommunityID(), paramObj.getPicID(), paramObj.getSize());
					} else if ("3".equals(paramObj.getType())) {
						src = UrlUtil.getCommunityAvatarUrl(DJCacheUtil.readCommunityID(), paramObj.getSize());
					} else {
						String picID = paramObj.getPicID();
						if (picID.startsWith("template_cover_")) {
							Message msg = new Message();
							msg.what = 9;
							Map<String, String> map = new HashMap<String, String>();
							map.put("picID", picID);
							File f = ImageUtil.getLocalCover(mContext, picID.substring(picID.lastIndexOf("_") + 1));
							map.put("url", "file://" + f.getAbsolutePath());
							msg.obj = JSReturnParam.success(paramObj.getCallbackId(), map);
							AppBaseFragment.this.handler.sendMessage(msg);
							return;
						}
						if (StringUtil.isBlank(paramObj.getCdnAddr())) {
							src = UrlUtil.getPictureDownloadUrl(DJCacheUtil.readCommunityID(),paramObj.getPicID(), paramObj.getSize());
						} else {
							src = paramObj.getCdnAddr();
						}
					}
					com.cydetia.mobile.android.framework.component.imageloader.ImageLoader.loadImage(src, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							File f = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
							if (f != null && f.exists()) {
								Message msg = new Message();
								msg.what = 9;
								Map<String, String> map = new HashMap<String, String>();
								map.put("picID", paramObj.getPicID());
								if ("0".equalsIgnoreCase(paramObj.getType())) {
									map.put("url", "file://" + f.getAbsolutePath());
								} else {
									map.put("url", "file://" + f.getAbsolutePath() + "?t=" + new Date().getTime());
								}
								msg.obj = JSReturnParam.success(paramObj.getCallbackId(), map);
								AppBaseFragment.this.handler.sendMessage(msg);
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							Message msg = new Message();
							msg.what = 9;
							Map<String, String> map = new HashMap<String, String>();
							map.put("picID", paramObj.getPicID());
							msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), map);
							AppBaseFragment.this.handler.sendMessage(msg);
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});
					super.getPicIn(paramObj);
				}
			}

			@Override
			public void createFeedIn(final JSCreateFeedParam paramObj) {
				AppBaseFragment.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (paramObj != null && StringUtil.isNotEmpty(paramObj.getTagID())) {
							String communityID = DJCacheUtil.readCommunityID();
							final String subMainPageCompanyID = mPresetMenu != null ? mPresetMenu.getSubMainPageCompanyID() : null;
							if (!StringUtil.isEmpty(subMainPageCompanyID)) {
								communityID = subMainPageCompanyID;
							}
							ServiceFactory.getTopicService(mContext).loadPresetMenuByID(communityID, paramObj.getTagID(), new DefaultDataCallbackHandler<Void, Void, PresetMenu>() {
								@Override
								public void onSuccess(PresetMenu presetMenu) {
									String subMainPageCompanyID = null;
									if (presetMenu != null) {
										subMainPageCompanyID = presetMenu.getSubMainPageCompanyID();
									}
									String pcStatus = DJCacheUtil.read("sub_main_status");
									if (DJCacheUtil.readToken() == null) {// 未登录
										VisitorCommunityUtil.isVisitorNeedLogin(AppBaseFragment.this.getActivity());
									} else {
										if (!StringUtil.isEmpty(subMainPageCompanyID)) {
											if (pcStatus.equals("0")) {
												if (presetMenu != null) {
													if (presetMenu.getTopicPreset() != null) {
														TopicPreset topicPreset = ObjUtil.convertMTopicPresetToLocal(presetMenu.getTopicPreset());
														topicPreset.setSubMainPageCompanyID(subMainPageCompanyID);
														IntentUtil.openNewIntent(mContext, topicPreset);
													}
												} else {
													DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
												}
											} else if (pcStatus.equals("1")) {
												VisitorCommunityUtil.showAddDialogBySubID(mContext, ((GlobalApplication) mContext.getApplicationContext()), subMainPageCompanyID);
											} else if (pcStatus.equals("2")) {
												BaseActivity activity = (BaseActivity) AppBaseFragment.this.getActivity();
												activity.showConfirmPrompt(mContext.getResources().getString(R.string.processing_join_auditing), mContext.getResources().getString(R.string.qrcode_by_audit), null, null, mContext.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
											}
										} else {
											if (!VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
												if (presetMenu != null) {
													if (presetMenu.getTopicPreset() != null) {
														IntentUtil.openNewIntent(mContext, ObjUtil.convertMTopicPresetToLocal(presetMenu.getTopicPreset()));
													}
												} else {
													DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
												}
											}
										}
									}
									super.onSuccess(presetMenu);
								}
							});
						}
					}
				});
			}

			@Override
			public void showPortalErrorIn(JSShowPortalErrorParam portalErrorParam) {
				if (portalErrorParam != null) {
					AppBaseFragment.this.handler.sendEmptyMessageDelayed(SHOW_ERROR, 1000);
					ToastUtil.showMessage(mContext, portalErrorParam.getError() + "; " + portalErrorParam.getCode() + "; " + portalErrorParam.getFile());
				}
				super.showPortalErrorIn(portalErrorParam);
			}

			@Override
			public void showPortalDetailIn(JSShowPortalDetailParam showPortalDetailParam) {
				final String tagID = showPortalDetailParam.getTagID();
				if (StringUtil.isNotEmpty(tagID)) {

					PresetMenu presetMenu = ProviderFactory.getTopicReceiveProviderDB(mContext).loadPresetMenuByID(DJCacheUtil.readCommunityID(), tagID);

					if (presetMenu != null && (presetMenu.getStatus() == null || presetMenu.getStatus() != 0)) {
						Map<String, String> map = showPortalDetailParam.getObject();
						if (map != null) {
							Intent intent = new Intent(mContext, WebActivity.class);

							 if("worksshow.menu.worksShow".equals(presetMenu.getCode())){
								intent.putExtra("category", -1);
							}else{
								intent.putExtra("category", 21);
							}

							String content = Configuration.getShowUrl(mContext, presetMenu.getCode(), map);
							intent.putExtra("web_url", content);
							Logger.D("djsq", content);
							intent.putExtra("title", presetMenu.getmName());
							intent.putExtra("tagName", presetMenu.getmName());
							intent.putExtra("sourceID", presetMenu.getmID());
							intent.putExtra("sourceType", "10");
							mContext.startActivity(intent);
						} else {
							DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
						}
					} else {
						ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.new_ac_content_display_no));
						return;
					}
				}
				super.showPortalDetailIn(showPortalDetailParam);
			}

			/**
			 * 设置支持的JS方法
			 */
			@Override
			public void setupSupportMethod() {
				Set<String> set = new HashSet<String>();
				set.add("createFeed");
				set.add("getPic");
				set.add("requestPortalFeed");
				set.add("requestPortalGroup");
				set.add("requestFeed");
				set.add("showPortalError");
				set.add("requestAllGroup");
				set.add("showGroup");
				set.add("requestPortalTopic");
				set.add("showGroupList");
				set.add("requestJoinGroup");
				set.add("showProduct");
				set.add("showGroupSearch");
				set.add("showFeedDetail");
				set.add("requestPortalList");
				addSupportMethods(set);
			}

			/*
			 * 显示群组详细
			 */
			@Override
			public void showGroupIn(final JSGroupParam paramObj) {
				Intent intent = new Intent();
				intent.setClass(mContext, GroupActivity.class);
				intent.putExtra("groupID", paramObj.getGroupID());
				intent.putExtra("groupName", paramObj.getGroupName());
				OnActivityForResultUtils.startActivityForResult(mContext, 16664, intent, new SimpleOnActivityForResultCallback() {

					@Override
					public void success(Integer resultCode, Intent data) {

						if (resultCode == GroupActivity.RESULT_GROUP_JOINED) {
							Message msg = AppBaseFragment.this.handler.obtainMessage(9);
							msg.obj = JSReturnParam.success(paramObj.getCallbackId(), paramObj);
							AppBaseFragment.this.handler.sendMessage(msg);
						}

					}
				});
			}

			/*
			 * 申请加入社群
			 */
			@Override
			public void requestJoinGroupIn(final JSRequestJoinParam paramObj) {
				if (DJCacheUtil.readToken() == null) {// 未登录
					Message msg = new Message();
					msg.what = 9;
					msg.obj = JSReturnParam.success(paramObj.getCallbackId(), paramObj);
					AppBaseFragment.this.handler.sendMessage(msg);

					Intent intent = new Intent(mContext,LoginActivity.class);
					intent.putExtra("communityID",DJCacheUtil.readCommunityID());
					intent.putExtra("communityName",DJCacheUtil.read("communityName"));
					intent.putExtra("visited", true);
					mContext.startActivity(intent);
				} else {
					int status = DJCacheUtil.readStatusInt(mContext);
					if (status != 0) { // 不是组员
						Message msg = new Message();
						msg.what = 9;
						msg.obj = JSReturnParam.success(paramObj.getCallbackId(),paramObj);
						AppBaseFragment.this.handler.sendMessage(msg);
						VisitorCommunityUtil.showAddDialog(mContext,(GlobalApplication) mContext.getApplicationContext());
					} else {
						String type = "2";
						Integer joinType = paramObj.getJoinType();
						if (joinType != null) {
							if (joinType == 26) {
								type = "1";
							}
						}

						ServiceFactory.getGroupService(mContext).joinGroup(DJCacheUtil.readCommunityID(), paramObj.getGroupID(),type, new DefaultDataCallbackHandler<Void, Void, Void>() {
							@Override
							public void onSuccess(Void result) {
								Message msg = new Message();
								String groupID = paramObj.getGroupID();
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("groupID", groupID);
								map.put("groupType",paramObj.getGroupType());
								PortalAllGroupProvider portalAllGroupProvider = ProviderFactory.getPortalAllGroupProvider(mContext);
								MGroup mDBGroup = new MGroup();
								mDBGroup.setcID(DJCacheUtil.readCommunityID());
								List<MGroup> mGroupList = portalAllGroupProvider.list(mDBGroup);
								List<String> gIds = new ArrayList<String>();
								if (mGroupList != null) {
									List<MGroup> mNewList = new ArrayList<MGroup>();
									for (MGroup mGroup : mGroupList) {
										Integer joinType = mGroup.getJoinType();
										String gID = mGroup.getgID();
										if (StringUtil.isNotEmpty(gID)&& gID.equals(groupID)) {
											if (joinType != null) {
												if (joinType == 25) {
													mGroup.setUserStatus(1009);
													map.put("joinType", 25);
													map.put("userStatus", 1009);
												} else if (joinType == 26) {
													mGroup.setUserStatus(1008);
													map.put("joinType", 26);
													map.put("userStatus", 1008);
												}
											}
										}
										gIds.add(gID);
										mNewList.add(mGroup);
									}
									
									portalAllGroupProvider.saveGroup(mDBGroup,mNewList);
								}
								if (!gIds.contains(groupID)&&joinType!=null) {
									if (joinType == 25) {
										map.put("joinType", 25);
										map.put("userStatus", 1009);
									} else if (joinType == 26) {
										map.put("joinType", 26);
										map.put("userStatus", 1008);
									}
								}
								msg.what = 9;
								msg.obj = JSReturnParam.success(paramObj.getCallbackId(),map);
								AppBaseFragment.this.handler.sendMessage(msg);
								super.onSuccess(result);
							}

							@Override
							public void onError(AppException e) {
								Message msg = new Message();
								msg.what = 9;
								msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), paramObj);
								AppBaseFragment.this.handler.sendMessage(msg);
								super.onError(e);
							}
						});
						super.requestJoinGroupIn(paramObj);
					}
				}
			}

			@Override
			public void showGroupSearchIn() {
				if (!VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
					AppBaseFragment.this.handler.post(new Runnable() {
						@Override
						public void run() {
							IntentUtil.openIntent(mContext, GroupSearchActivity.class);
						}
					});
				}
			}

			@Override
			public void showGroupListIn() {
				AppBaseFragment.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
							IntentUtil.openIntent(mContext,"sm.menu.group");
						}
					}
				});

			}

			@Override
			public void showFeedDetailIn(JSFeedParam feedParam) {

				if (feedParam != null) {
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("feedID", feedParam.getFeedID());
					intent.putExtra("presetMenu", mPresetMenu);

					MFeed feed = null;
					try {
						for (MFeed tempFeed : AppBaseFragment.this.webFeedList) {
							if (tempFeed != null&& feedParam.getFeedID().equals(tempFeed.getFeedID())) {
								feed = tempFeed;
								break;
							}
						}
						if (feed == null) {
							feed = ServiceFactory.getFeedService(mContext).find(feedParam.getFeedID(),DJCacheUtil.readCommunityID());
						}
						BaseFeedOnClickListener.readFeed(feed, mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("mFeed", feed);
					mContext.startActivity(intent);
				}

			}

			@Override
			public void requestFeedIn(final JSTabFeedParam paramObj) {

				if (paramObj != null) {
					ServiceFactory.getTopicService(mContext).loadPresetMenuByID(mCommunityID, paramObj.getTagID(), new DefaultDataCallbackHandler<Void, Void, PresetMenu>() {
						@Override
						public void onSuccess(PresetMenu presetMenu) {
							if (presetMenu == null) {
								Message msg = new Message();
								msg.what = 9;
								msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), paramObj);
								AppBaseFragment.this.handler.sendMessage(msg);
							} else {
								mPresetMenu = presetMenu;
								String communityID = DJCacheUtil.readCommunityID();
								final String subMainPageCompanyID = presetMenu.getSubMainPageCompanyID();
								if (!StringUtil.isEmpty(subMainPageCompanyID)) {
									communityID = subMainPageCompanyID;
								}
								if (paramObj.isCache()) {
									portalService.loadFeedInCache(communityID, paramObj.getTagID(), paramObj.getTagName(), paramObj.getCount(), new DefaultDataCallbackHandler<Void, Void, List<MFeed>>() {
										@Override
										public void onSuccess(List<MFeed> result) {
											List<MFeed> newList = getReplaceContent(result);
											if (Integer.valueOf(1).equals(paramObj.getPage())) {
												webFeedList.clear();
											}
											if (newList != null) {
												webFeedList.addAll(newList);
											}

											List<MFeed> result1 = replaceAllstr(newList);
											Message msg = new Message();
											msg.what = 9;
											paramObj.setData(result1);
											msg.obj = JSReturnParam.success(paramObj.getCallbackId(),paramObj);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onSuccess(result);
										}

										@Override
										public void onError(AppException e) {
											Message msg = new Message();
											msg.what = 9;
											msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), paramObj);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onError(e);
										}
									});
								} else {
									portalService.loadFeed(communityID, paramObj.getTagID(), paramObj.getTagName(), paramObj.getPage(), paramObj.getCount(),paramObj.getMaxTime(), new DefaultDataCallbackHandler<Void, Void, List<MFeed>>() {
										@Override
										public void onSuccess(List<MFeed> result) {
											Intent msgIntent = new Intent();
											msgIntent.setAction("topic");
											msgIntent.putExtra("type","topic_unread");
											mContext.sendBroadcast(msgIntent);

											List<MFeed> newList = getReplaceContent(result);
											if (Integer.valueOf(1).equals(paramObj.getPage())) {
												webFeedList.clear();
											}
											if (newList != null) {
												webFeedList.addAll(newList);
											}
											List<MFeed> result1 = replaceAllstr(newList);
											Logger.E("success", "requestFeedIn");
											Message msg = new Message();
											msg.what = 9;
											paramObj.setData(result1);
											msg.obj = JSReturnParam.success(paramObj.getCallbackId(),paramObj);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onSuccess(result);
										}

										@Override
										public void onError(AppException e) {
											Intent msgIntent = new Intent();
											msgIntent.setAction("topic");
											msgIntent.putExtra("type","topic_unread");
											mContext.sendBroadcast(msgIntent);
											Message msg = new Message();
											msg.what = 9;
											msg.obj = JSReturnParam.fail(paramObj.getCallbackId(), paramObj);
											AppBaseFragment.this.handler.sendMessage(msg);
											super.onError(e);
										}
									});
								}
								super.onSuccess(presetMenu);
							}
						}
					});
				}
			}

			@Override
			public void addCommentIn(final JSAddCommentParam paramObj) {
				String communityID = DJCacheUtil.readCommunityID();
				final String subMainPageCompanyID = mPresetMenu.getSubMainPageCompanyID();
				if (StringUtil.isNotEmpty(subMainPageCompanyID)) {
					communityID = subMainPageCompanyID;
				}
				String pcStatus = DJCacheUtil.read("sub_main_status");

				if (DJCacheUtil.readToken() == null) {// 未登录
					VisitorCommunityUtil.isVisitorNeedLogin(AppBaseFragment.this.getActivity());
				} else {
					if (!StringUtil.isEmpty(subMainPageCompanyID)) {
						if (pcStatus.equals("0")) {
							goComment(paramObj, communityID);
						} else if (pcStatus.equals("1")) {

							VisitorCommunityUtil.showAddDialogBySubID(mContext, ((GlobalApplication) mContext.getApplicationContext()), subMainPageCompanyID);
						} else if (pcStatus.equals("2")) {

							BaseActivity activity = (BaseActivity) AppBaseFragment.this.getActivity();
							activity.showConfirmPrompt(mContext.getResources().getString(R.string.processing_join_auditing), mContext.getResources().getString(R.string.qrcode_by_audit), null, null, mContext.getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							});
						}
					} else {
						if (!VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
							goComment(paramObj, communityID);
						}

					}

				}
			}

			@Override
			public void showPromptIn(PromptParam paramObj) {
				if (paramObj.getMsg().equals("flush")) {
					if (paramObj.getType() == 98) {
						appView.setCanPull(false);
					} else if (paramObj.getType() == 99) {
						appView.setCanPull(true);
					}
				}
				super.showPromptIn(paramObj);
			}

			@Override
			public void sportRefresh(String param) {
			}

			@Override
			public void setNavigationTitle(String param) {
			}

			@Override
			public void getCustomMainPageIn(final String param) {
				Map paraMap = JSONUtil.parseJSON(param, Map.class);
				if (paraMap != null) {
					String communityID = (String) paraMap
							.get("communityID");
					boolean isCache = Boolean.TRUE.equals(paraMap.get("loadCache"));
					String mobileMainPageID = (String) paraMap
							.get("mobileMainPageID");
					final String callbackId = (String) paraMap.get("callbackId");
					AppBaseFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!mContext.isFinishing()){
								ProgressLoading.progressSmallBgShow(mContext,
										null, false);
							}
						}
					});

					ServiceFactory
							.getPortalService(mContext)
							.loadHomePage(
									communityID,
									isCache,
									mobileMainPageID,
									new DataCallbackHandler<Void, Integer, Response<String>>() {

										@Override
										public void onSuccess(
												Response<String> result) {
											if (result != null
													&& StringUtil
															.isNotBlank(result
																	.getData())) {
												try {
													File file = new File(result
															.getData());

													Map resultMap = new HashMap();
													resultMap.put("filePath",
															file.getAbsolutePath());

													Message message = new Message();
													message.what = 9;
													message.obj = JSReturnParam
															.success(callbackId,
																	resultMap);
													AppBaseFragment.this.handler.sendMessage(message);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												Message message = new Message();
												message.what = 9;
												message.obj = JSReturnParam.fail(callbackId, null);
												AppBaseFragment.this.handler.sendMessage(message);
												if (!mContext.isFinishing()) {
													ProgressLoading.progresssSmallBgHide();
												}
											}
											super.onSuccess(result);
										}

										@Override
										public void onError(AppException e) {
											super.onError(e);
											AppBaseFragment.this.getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!mContext.isFinishing()){
														ProgressLoading.progresssSmallBgHide();
													}
												}
											});
										}

										@Override
										public void onHandleFinal() {
											super.onHandleFinal();
										}
									});
				}
			}

			@Override
			public void customMainPageFinishedIn(String param) {
				loadHomeUnRead();
				AppBaseFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!mContext.isFinishing())
						ProgressLoading.progresssSmallBgHide();
					}
				});

				if (StringUtil.isNotEmpty(param)) {
					Map paraMap = JSONUtil.parseJSON(param, Map.class);
					if (paraMap != null
							&& paraMap.containsKey("callbackId")) {
						String callbackId = (String) paraMap
								.get("callbackId");
						Message message = new Message();
						message.what = 9;
						message.obj = JSReturnParam.success(callbackId,
								"success");
						AppBaseFragment.this.handler.sendMessage(message);
					}
				}
			}

			@Override
			public void updateUnReadDataByTagIDIn(String param) {
				if (!StringUtil.isEmpty(param)) {
					Map<String, Object> map = JSONUtil.parseJSON(param,
							Map.class);
					if (map != null && map.containsKey("tagID")) {
						final String callbackId = (String) map.get("callbackId");
						String tagID = (String) map.get("tagID");
						ServiceFactory.getFeedService(mContext)
								.findTimelineFeed(mCommunityID, 1, 1, null,
										null, null, null, tagID, null,
										new DefaultDataCallbackHandler<Void, Void, MPageObject<MFeed>>() {

											@Override
											public void onSuccess(
													MPageObject<MFeed> mPageObject) {
												super.onSuccess(mPageObject);
												Message message = new Message();
												message.what = 9;
												message.obj = JSReturnParam.success(callbackId, "success");
												AppBaseFragment.this.handler.sendMessage(message);
											}
										});

					}
				}
			}

		}, "dj");
	}

	/**
	 * 将换行等字符替换为空格
	 */
	private List<MFeed> replaceAllstr(List<MFeed> result) {
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				String content = result.get(i).getContent();
				if (StringUtil.isNotEmpty(content)) {
					if (content.contains("\n")) {
						content = content.replaceAll("\n", " ");
					}
				}
				result.get(i).setContent(content);
				MFeedRichText text = result.get(i).getText();
				if (text != null) {
					String summary1 = text.getSummary();
					if (StringUtil.isNotEmpty(summary1)) {
						summary1 = summary1.replaceAll("\n", " ");
						summary1 = summary1.replaceAll("\u001f", " ");
						summary1 = summary1.replaceAll("\\u001f", " ");
					}
					text.setSummary(summary1);

					String title1 = text.getTitle();
					if (StringUtil.isNotEmpty(title1)) {
						if (title1.contains("\n")) {
							title1 = title1.replaceAll("\n", " ");
						}
					}

					text.setTitle(title1);
				}
				List<MFeedWeb> webs = result.get(i).getWebs();
				if (webs != null && webs.size() > 0) {
					for (int j = 0; j < webs.size(); j++) {
						String title = webs.get(j).getTitle();
						if (StringUtil.isNotEmpty(title)) {
							if (title.contains("\n")) {
								title = title.replaceAll("\n", " ");
							}
						}
						webs.get(j).setTitle(title);

						String summary = webs.get(j).getSummary();
						if (StringUtil.isNotEmpty(summary)) {
							summary = summary.replaceAll("\n", " ");
							summary = summary.replaceAll("\u001f", " ");
							summary = summary.replaceAll("\\u001f", " ");
						}
						webs.get(j).setSummary(summary);

					}
				}
			}
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hiddenZoomControls(WebSettings webSettings) {
		// android3.0以上 隐藏webView的缩放按钮(plus-minus zoom controls)
		webSettings.setDisplayZoomControls(false);
	}

	/**
	 * 过滤换行符
	 * 
	 * @param result
	 * @return
	 */
	private List<MFeed> getReplaceContent(List<MFeed> result) {
		List<MFeed> newList = new ArrayList<MFeed>();
		if (result != null && result.size() > 0) {
			for (MFeed feed : result) {
				String content = feed.getContent();
				if (StringUtil.isNotEmpty(content)) {
					int n = content.indexOf("\\\\");
					if (n != -1) {
						try {
							content = content.replaceAll("\\\\\\\\", "");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					content = content.replaceAll("\n", " ");
					content = content.replaceAll("\r", " ");
					content = content.replaceAll("\t", " ");
					content = content.replaceAll("\b", " ");
					content = content.replaceAll("\0", " ");
					feed.setContent(content);
				}
				if (feed.getText() != null) {
					MFeedRichText mFeedRichText = feed.getText();
					if (StringUtil.isNotEmpty(mFeedRichText.getTitle())) {

						String title = mFeedRichText.getTitle();
						int n = title.indexOf("\\\\");
						if (n != -1) {
							try {
								title = title.replaceAll("\\\\\\\\", "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						title = title.replaceAll("\n", " ");
						title = title.replaceAll("\r", " ");
						title = title.replaceAll("\t", " ");
						title = title.replaceAll("\b", " ");
						title = title.replaceAll("\0", " ");
						mFeedRichText.setTitle(title);
					}
					if (StringUtil.isNotEmpty(mFeedRichText.getSummary())) {
						String summary = mFeedRichText.getSummary();
						int n = summary.indexOf("\\\\");
						if (n != -1) {
							try {
								summary = summary.replaceAll("\\\\\\\\", "");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						summary = summary.replaceAll("\n", " ");
						summary = summary.replaceAll("\r", " ");
						summary = summary.replaceAll("\t", " ");
						summary = summary.replaceAll("\b", " ");
						summary = summary.replaceAll("\0", " ");
						summary = summary.replaceAll("\"", "\\\\\"");
						summary = summary.replaceAll("\u001f", " ");
						summary = summary.replaceAll("\\u001f", " ");
						mFeedRichText.setSummary(summary);
					}
					feed.setText(mFeedRichText);
				}

				// 阅读信息
				if (feed.getRead() != null) {
					List<MActionPerson> personList = feed.getRead()
							.getPersonList();
					for (int i = 0; i < personList.size(); i++) {
						MActionPerson person = personList.get(i);
						String personName = person.getPersonName();
						if (personName.contains("\"")
								|| personName.contains("\\\"")) {
							personName = personName.replaceAll("\"", "“");
							personName = personName.replaceAll("\\\"", "“");
						}
						person.setPersonName(personName);
					}
				}
				newList.add(feed);
			}

		}
		return newList;
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("notification".equals(intent
					.getAction())) {
				if (StringUtil.isNotEmpty(mCommunityID)) {
					setNotificationUnRead(mCommunityID);
				}
			} else if ("topic".equals(intent
					.getAction())) {
				String type = intent.getStringExtra("type");
				if ("topic_unread".equals(type)) {
					loadHomeUnRead();
				}
			}
		}
	}

	/**
	 * 从服务端获得消息记录条数
	 */
	private void loadHomeUnRead() {
		ServiceFactory.getPortalService(mContext).loadHomeUnread(mCommunityID,
				new DefaultDataCallbackHandler<Void, Void, MHomeUnReadObject>(
						errorHandler) {

					@Override
					public void onSuccess(
							final MHomeUnReadObject result) {
						if (result != null) {
							final List<MHomeUnReadParam> homeUnReadParamList = result
									.getTopicPreset();
							final List<MPresetMenuMini> mPresetMenuMinis = ConfigManager
									.readBottoms(mContext);
							if (mPresetMenuMinis != null) {
								new AsyncTask<Void, Void, List<PresetMenu>>() {

									@Override
									protected void onPostExecute(
											List<PresetMenu> presetMenus) {

										for (PresetMenu p : presetMenus) {
											Integer unReadNumSum = p
													.getUnReadNum();
											if (mActivity != null
													&& mActivity instanceof MainActivity) {
												String countStr = null;
												if (unReadNumSum != null
														&& unReadNumSum > 0) {

													if (unReadNumSum < 100) {
														countStr = unReadNumSum
																+ "";
													} else {
														countStr = 99 + "+";
													}
												}
												((MainActivity) mActivity)
														.setCustomMainPageCount(
																p.getmID(),
																countStr);
											}
										}

									}

									@Override
									protected List<PresetMenu> doInBackground(
											Void... params) {
										List<PresetMenu> presetMenus = ObjUtil
												.convertPresetMenuMiniToLocal(mPresetMenuMinis);

										if (homeUnReadParamList != null
												&& !homeUnReadParamList
														.isEmpty()) {

											for (MHomeUnReadParam homeUnReadParam : homeUnReadParamList) {

												Integer unReadNumSum = homeUnReadParam
														.getCount();
												if (unReadNumSum != null) {

													String menuID = homeUnReadParam
															.getTagID();
													ProviderFactory
															.getTopicReceiveProviderDB(
																	mContext)
															.updateUnreadCount(
																	mCommunityID,
																	menuID,
																	unReadNumSum,
																	"");
													for (PresetMenu p : presetMenus) {
														if (StringUtil
																.isNotEmpty(menuID)
																&& menuID
																		.equals(p.getmID())) {
															p.setUnReadNum(unReadNumSum);
														}
													}

												}

											}
										}
										return presetMenus;
									}
								}.execute();
							}
							appView.loadUrl("javascript:web.writeNew('" + JSONUtil.toJSON(result) + "')");
						}
						super.onSuccess(result);
					}
				});
	}

	/**
	 * 销毁方法,当Fragment销毁时，释放一些资源
	 */
	@Override
	public void onDestroy() {
		clearBroadcastReceivers();
		if (null != messageReceiver) {
			mContext.unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 将注册的监听器置空并释放相应的资源
	 */
	private void clearBroadcastReceivers() {
		if (broadcastReceivers != null && broadcastReceivers.size() > 0) {
			for (BroadcastReceiver receiver : broadcastReceivers) {
				mContext.unregisterReceiver(receiver);
			}
			broadcastReceivers.clear();
			broadcastReceivers = null;
		}
	}

	/**
	 * 将接收器添加到接收器的注册列表
	 * 
	 */
	private List<BroadcastReceiver> getBroadcastReceivers() {
		if (broadcastReceivers == null) {
			broadcastReceivers = new ArrayList<BroadcastReceiver>();
		}
		return broadcastReceivers;
	}

	@Override
	public boolean processScanResult(MCommand mCommand) {
		if (MCommand.COMMAND_TYPE_PRESETMENU.equals(mCommand.getCommandType())) {
			return true;
		}else if(MCommand.COMMAND_TYPE_ACTION.equals(mCommand.getCommandType())){
			MAction action = mCommand.getAction();
			if(!action.getCode().equals("action.uc.login.by.password")){
				return true;
			}
		}
		return false;
	}

	public void goComment(final JSAddCommentParam paramObj, String communityID) {
		if (paramObj != null && StringUtil.isNotEmpty(paramObj.getFeedID())) {
			MFeed feed = null;
			for (MFeed tempFeed : AppBaseFragment.this.webFeedList) {
				if (tempFeed != null
						&& paramObj.getFeedID().equals(tempFeed.getFeedID())) {
					feed = tempFeed;
					break;
				}
			}
			if (feed == null) {
				feed = ServiceFactory.getFeedService(mContext).find(
						paramObj.getFeedID(), DJCacheUtil.readCommunityID());
			}
			if (feed != null) {
				final MFeed myFeed = feed;
				if (StringUtil.isNotEmpty(paramObj.getCommentID())) {
					ServiceFactory.getCommentService(mContext).getComment(
							communityID,
							paramObj.getFeedID(),
							paramObj.getCommentID(),
							new DefaultDataCallbackHandler<Void, Void, MComment>(
									BaseActivity.errorHandler) {
								@Override
								public void onSuccess(MComment comment) {
									if (comment != null) {
										Intent i = new Intent(mContext,
												CommentActivity.class);
										i.putExtra(
												"CATEGORY",
												1);
										i.putExtra("mFeed", myFeed);
										i.putExtra("presetMenu",
												mPresetMenu);
										i.putExtra("comment", comment);
										mContext.startActivity(i);
									}
									super.onSuccess(comment);
								}
							});
				} else {
					// 动态创建注册监听器
					BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							String type = intent.getStringExtra("type");
							if ("message_send_success".equals(type)) {
								Message msg = new Message();
								msg.what = 9;
								msg.obj = JSReturnParam.success(
										paramObj.getCallbackId(), paramObj);
								handler.sendMessage(msg);
							}
							// 注销本次广播
							getBroadcastReceivers().remove(this);
							mContext.unregisterReceiver(this);
						}
					};
					// 添加接收器到接收器列表
					getBroadcastReceivers().add(broadcastReceiver);
					// 注册广播
					mContext.registerReceiver(broadcastReceiver,
							new IntentFilter("comment"));
					Intent i = new Intent(mContext, CommentActivity.class);
					i.putExtra("CATEGORY",
							0);
					i.putExtra("presetMenu", mPresetMenu);
					i.putExtra("mFeed", feed);
					mContext.startActivity(i);
				}
			}
		}
	}

}
