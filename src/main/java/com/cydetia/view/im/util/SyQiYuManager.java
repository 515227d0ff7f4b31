/*
 * Wraps the Unicorn customer-service SDK in one process-wide manager that callers reach through
 * the static instance after init. The constructor fills the UI customization, notification config
 * and listeners, passes references to them into Unicorn.init along with an adapter onto Universal
 * Image Loader, and, when a token is cached, chains an account lookup and a profile lookup that
 * end in registering the user with the SDK. Opening a chat turns an MProduct4Qy into a
 * ConsultSource and also merges that product into a list of shops, which is cached per person ID
 * under a fixed key prefix. Later setter calls change the same customization objects the SDK
 * options hold.
 */
package com.cydetia.view.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.android.base.util.UUIDUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MPerson;
import com.cydetia.mobile.esn.model.personInfo.MPersonAccount;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.mobile.esn.model.personInfo.MPersonComplete;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.pay.model.MProduct4Qy;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.pop.OnShopEventListener;
import com.qiyukf.unicorn.api.pop.SessionListEntrance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyQiYuManager {

	private Context mContext;
	/**
	 * Set only by init; instance methods such as startCustomServiceChat also go through it, so
	 * init must run before any of them.
	 */
	public static SyQiYuManager mSyQiYuManager;

	private UICustomization uiCustomization; // 定制UI相关设置
	private StatusBarNotificationConfig mStatusBarNotificationConfig; // 通知栏通知样式配置
	private OnMessageItemClickListener mMessageItemClickListener; // 服务消息Item事件监听
	private OnShopEventListener mOnShopEventListener; // 商铺事件监听
	/**
	 * Starts empty and is replaced in the constructor by the cached list when the cache entry for
	 * the current person ID is non-empty; it is the same list object that getMProduct4QyList hands
	 * out.
	 */
	private List<MProduct4Qy> mMProduct4QyList = new ArrayList<MProduct4Qy>();

	/**
	 * The order matters: options() copies the UI customization, notification config and listener
	 * references into YSFOptions, so all of them must be built before initQiYu or the SDK would
	 * get nulls.
	 */
	private SyQiYuManager(Context pContext) {
		mContext = pContext;

		uiCustomization = new UICustomization();
		initUI();

		mStatusBarNotificationConfig = new StatusBarNotificationConfig();
		initNotificationConfig();

		initDefaultListener();
		initQiYu();
		// User info is only fetched when a login token is cached, since the profile lookup needs
		// the cached person ID.
		if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
			initUserInfo();
		}

		// The cache key is the fixed prefix plus the person ID, so person "42" reads
		// "mMProduct4QyListJson42"; each person keeps a separate shop list.
		String mMProduct4QyListJson = CacheAppData.read(mContext,
				"mMProduct4QyListJson" + DJCacheUtil.readPersonID());
		if (StringUtil.isNotEmpty(mMProduct4QyListJson)) {
			mMProduct4QyList = JSONUtil.parseJSON(mMProduct4QyListJson,
					new TypeToken<List<MProduct4Qy>>() {
					}.getType());
		}

	}

	public UICustomization getUiCustomization() {
		return uiCustomization;
	}

	public List<MProduct4Qy> getMProduct4QyList() {
		return mMProduct4QyList;
	}

	/**
	 * 初始化默认商铺的聊天列表
	 */
	public void initWCY() {
		// Seeds the list only for a logged-in, non-guest person in app code "128" whose cache is
		// empty: the list gets one entry with resource shop name and session title and no merchant
		// ID, and is saved. An existing cached list is left as is. startCustomServiceChat later
		// overwrites this entry when it opens a chat with an empty merchant ID.
		if (StringUtil.isNotEmpty(DJCacheUtil.readPersonID())
				&& !"guest".equals(DJCacheUtil.readPersonID())) {
			String mMProduct4QyListJson = CacheAppData.read(mContext,
					"mMProduct4QyListJson"
							+ DJCacheUtil.readPersonID());
			if (Configuration.getAppCode(mContext,
					R.string.app_code).equals("128")) {
				if (StringUtil.isEmpty(mMProduct4QyListJson)) {
					if (null != mMProduct4QyList) {
						mMProduct4QyList.clear();
						MProduct4Qy mMerchant = new MProduct4Qy();
						mMerchant.setShopName(mContext.getResources()
								.getString(R.string.QiYuChatList));
						mMerchant
								.setSessionTitle(mContext.getResources()
										.getString(R.string.QiYuChatListWCY));
						mMProduct4QyList.add(mMerchant);
						CacheAppData.keep(
								mContext,
								"mMProduct4QyListJson"
										+ DJCacheUtil.readPersonID(),
								JSONUtil.toJSON(mMProduct4QyList));
					}
				}
			}
		}
	}

	/**
	 * Double-checked creation: the inner null check stops two threads that both passed the outer
	 * check from building two managers. The context from the first call is kept and the contexts
	 * of later calls are ignored.
	 */
	public static void init(Context pContext) {
		if (null == mSyQiYuManager) {
			synchronized (RongCloudEvent.class) {
				if (null == mSyQiYuManager) {
					mSyQiYuManager = new SyQiYuManager(pContext);
				}
			}
		}
	}

	private void initQiYu() {
		Unicorn.init(mContext,
				mContext.getResources().getString(R.string.QiYuAppKey),
				options(), new UILImageLoader());
	}

	private void initDefaultListener() {

		// Links in service messages open WebActivity with category 21 and the clicked URL as
		// "web_url".
		mMessageItemClickListener = new OnMessageItemClickListener() {

			@Override
			public void onURLClicked(Context context, String url) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("category", 21);
				intent.putExtra("web_url", url);
				context.startActivity(intent);
			}

		};
		mOnShopEventListener = new OnShopEventListener() {

			@Override
			public boolean onShopEntranceClick(Context context, String shopID) {
				return false;
			}

			@Override
			public boolean onSessionListEntranceClick(Context context) {
				return true;
			}

		};
	}

	/**
	 * The options keep references to the manager's fields, not copies, so setLeftAvatar,
	 * setRightAvatar, setTitleBackgroundColor and setServiceEntranceActivity change the objects
	 * held here.
	 */
	private YSFOptions options() {
		YSFOptions options = new YSFOptions();
		options.statusBarNotificationConfig = mStatusBarNotificationConfig;
		options.savePowerConfig = new SavePowerConfig();
		options.onMessageItemClickListener = mMessageItemClickListener;
		options.onShopEventListener = mOnShopEventListener;

		options.uiCustomization = uiCustomization;
		return options;
	}

	/**
	 * Stores the username of each account of type "PHONE" under "phone_num" (the last one wins if
	 * there are several). It then chains findUserInfo from onHandleFinal, so the profile lookup,
	 * which reads "phone_num", follows the account lookup.
	 */
	public void initUserInfo() {
		ServiceFactory.getPersonService(mContext).findAccounts(
				new DataCallbackHandler<Void, Void, List<MPersonAccount>>(
						BaseActivity.errorHandler) {

					@Override
					public void onSuccess(List<MPersonAccount> result) {
						for (int i = 0; i < result.size(); i++) {
							if (result.get(i).getType().equals("PHONE")) {
								DJCacheUtil.keep("phone_num",
										result.get(i).getUsername());
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onHandleFinal() {
						findUserInfo();
					}

				});
	}

	/**
	 * Loads the full profile for the cached person and community IDs; only a non-null result is
	 * passed on to setQiYuUserInfo.
	 */
	public void findUserInfo() {
		ServiceFactory.getPersonService(mContext).find(
				DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, MPersonComplete>(
						BaseActivity.errorHandler) {

					@Override
					public void onSuccess(MPersonComplete result) {
						if (null != result) {
							setQiYuUserInfo(result);
						}
						super.onSuccess(result);
					}

				});
	}

	public void startCustomServiceChat(MProduct4Qy product4Qy) {
		// Defaults to opening a single shop chat (not from the chat list).
		startCustomServiceChat(product4Qy, false);
	}

	public void startCustomServiceChat(MProduct4Qy pMProduct4Qy,
			boolean pIsChatList) {
		// Defaults to a call that does not come from the preset menu.
		startCustomServiceChat(pMProduct4Qy, pIsChatList, false);
	}

	/**
	 * @param product4Qy
	 *            商铺详细信息
	 * @param pIsChatList
	 *            是否是聊天列表
	 * @param isFormPresetMenu
	 *            是否来自预制菜单
	 */
	public void startCustomServiceChat(MProduct4Qy product4Qy,
			boolean pIsChatList, boolean isFormPresetMenu) {
		// Nothing happens, not even a cache update, when the service is unavailable or the product
		// is null.
		boolean available = Unicorn.isServiceAvailable();
		if (available) {
			if (null != product4Qy) {
				// The logo is the web host plus getQuKftx, unless that value is non-empty and
				// starts with "http", in which case it is used as is; a relative "img/a.png"
				// becomes host + "img/a.png". setLeftAvatar may still replace it with the app
				// logo.
				String logoUrl = Configuration.getWebHost(mContext)
						+ product4Qy.getQuKftx();
				if (StringUtil.isNotEmpty(product4Qy.getQuKftx())
						&& product4Qy.getQuKftx().startsWith("http")) {
					logoUrl = product4Qy.getQuKftx();
				}
				mSyQiYuManager.setLeftAvatar(logoUrl);

				ConsultSource consultSource = new ConsultSource(
						product4Qy.getQyMerchantUrl(),
						product4Qy.getSessionTitle(),
						"custom information string");
				consultSource.shopId = product4Qy.getQyMerchantId();
				// The product card is only attached when the chat is not opened from the chat
				// list; its URL and picture are always prefixed with the web host.
				if (!pIsChatList) {
					ProductDetail.Builder productDetailBuilder = new ProductDetail.Builder();
					productDetailBuilder.setTitle(product4Qy.getSessionTitle());
					productDetailBuilder.setUrl(Configuration
							.getWebHost(mContext)
							+ product4Qy.getProductUrl());
					boolean sendProduct = product4Qy.isSendProduct();
					if (sendProduct) {
						productDetailBuilder.setShow(1);
					} else {
						productDetailBuilder.setShow(0);
					}

					productDetailBuilder.setDesc(product4Qy.getProductDesc());
					// With unit "RMB" and price 9.9 the note reads "RMB9.9" with no space; without
					// a unit it reads "￥ 9.9".
					if (StringUtil.isNotEmpty(product4Qy.getProductUnit())) {
						productDetailBuilder.setNote(product4Qy
								.getProductUnit()
								+ product4Qy.getProductPrice());
					} else {
						productDetailBuilder.setNote("￥ "
								+ product4Qy.getProductPrice());
					}
					productDetailBuilder.setAlwaysSend(true);

					productDetailBuilder.setPicture(Configuration
							.getWebHost(mContext)
							+ product4Qy.getProductPic());
					ProductDetail productDetail = productDetailBuilder.create();
					consultSource.productDetail = productDetail;
				}

				consultSource.robotFirst = product4Qy
						.isOpenRobotInShuntMode();// 是否优先由机器人接待
				// These three fields are parsed only when non-empty. A non-numeric value throws
				// NumberFormatException before the shop list is updated and before the chat opens.
				if (StringUtil.isNotEmpty(product4Qy.getVipLevel())) {
					consultSource.vipLevel = Integer.parseInt(product4Qy
							.getVipLevel());
				}
				if (StringUtil.isNotEmpty(product4Qy.getStaffId())) {
					consultSource.staffId = Long.parseLong(product4Qy
							.getStaffId());
				}
				if (StringUtil.isNotEmpty(product4Qy.getGroupId())) {
					consultSource.groupId = Long.parseLong(product4Qy
							.getGroupId());
				}
				// After this loop, the list holds product4Qy exactly once, either in place of the
				// entry with the same merchant ID (or of the entry without one, when it has none)
				// or appended below. Each change is written back to the per-person cache.
				boolean isInCache = false;//是否存在缓存中，不存在时，整理后重新添加
				int noIdIndex = -1;//无商户ID的缓存项位置
				// The loop does not stop at a match, so every cached entry with the same merchant
				// ID is replaced. noIdIndex ends at the last entry without an ID.
				for (int i = 0; i < mMProduct4QyList.size(); i++) {

					if (StringUtil.isNotEmpty(product4Qy.getQyMerchantId())
							&& product4Qy.getQyMerchantId().equals(
									mMProduct4QyList.get(i).getQyMerchantId())) {
						
						mMProduct4QyList.set(i, product4Qy);
						CacheAppData.keep(mContext,
								"mMProduct4QyListJson"
										+ DJCacheUtil.readPersonID(),
								JSONUtil.toJSON(mMProduct4QyList));
						isInCache = true;
					} else if(StringUtil.isEmpty(product4Qy.getQyMerchantId()) && StringUtil.isEmpty(mMProduct4QyList.get(i).getQyMerchantId()))
					{
						
						// Both the new and the cached merchant IDs are empty: the product takes
						// this entry's place below, and the other shops stay.
						noIdIndex = i;
					}
					
					
				}

				// 商铺信息不在缓存中
				if (!isInCache) {
					// For app code "128", a product with no merchant ID takes the resource session
					// title and, unless it came from the preset menu, the resource shop name. This
					// changes the caller's object, so the cached entry and the chat title passed
					// below use the new names. The ConsultSource keeps the session title read
					// earlier.
					if (StringUtil.isEmpty(product4Qy.getQyMerchantId())) {
						if (Configuration.getAppCode(mContext,
								R.string.app_code).equals("128")) {
							if (!isFormPresetMenu) {
								product4Qy.setShopName(mContext.getResources()
										.getString(R.string.QiYuChatList));
							}
							product4Qy.setSessionTitle(mContext.getResources()
									.getString(R.string.QiYuChatListWCY));
						}
					}
					if (noIdIndex >= 0) {
						mMProduct4QyList.set(noIdIndex, product4Qy);
					} else {
						mMProduct4QyList.add(product4Qy);
					}
					CacheAppData.keep(mContext,
							"mMProduct4QyListJson"
									+ DJCacheUtil.readPersonID(),
							JSONUtil.toJSON(mMProduct4QyList));
				}

				// The shop name becomes the title of the chat screen.
				Unicorn.openServiceActivity(mContext,
						product4Qy.getShopName(), consultSource);
			}
		}
	}

	/**
	 * Opens a chat that is not tied to any shop in the list: it uses an empty source URL, fixed
	 * title strings, a session-list entrance icon at the top left and robot-first routing. The
	 * cached list is not touched.
	 */
	public void startCustomServiceChatHaveEntrance() {
		boolean available = Unicorn.isServiceAvailable();
		if (available) {
			ConsultSource consultSource = new ConsultSource("", "七鱼测试",
					"custom information string");

			SessionListEntrance.Builder builder = new SessionListEntrance.Builder();
			builder.setImageResId(R.drawable.app_logo);
			builder.setPosition(SessionListEntrance.Position.TOP_LEFT);
			SessionListEntrance sessionListEntrance = builder.build();
			consultSource.sessionListEntrance = sessionListEntrance;

			consultSource.robotFirst = true;// 是否优先由机器人接待

			Unicorn.openServiceActivity(mContext, "七鱼列表", consultSource);
		}
	}

	/**
	 * User info is only sent when the profile has a card. The data is a JSON array of five
	 * key/value maps. The phone prefers the number cached by initUserInfo and otherwise falls back
	 * to the card's mobile.
	 */
	private void setQiYuUserInfo(MPersonComplete result) {
		MPersonCard personCard = result.getCard();
		if (null != personCard) {
			YSFUserInfo userInfo = new YSFUserInfo();
			userInfo.userId = DJCacheUtil.readPersonID();
			userInfo.authToken = DJCacheUtil.readToken();

			Map<String, Object> mPhoneMap = new HashMap<String, Object>();
			mPhoneMap.put("key", "mobile_phone");
			if (StringUtil.isNotEmpty(DJCacheUtil.read("phone_num"))) {
				mPhoneMap.put("value", DJCacheUtil.read("phone_num"));
			} else {
				mPhoneMap.put("value", personCard.getMobile());
			}
			mPhoneMap.put("hidden", false); // 是否隐藏

			Map<String, Object> mEmailMap = new HashMap<String, Object>();
			mEmailMap.put("key", "email");
			mEmailMap.put("value", personCard.getEmail());

			// 先用占位符写入头像，序列化后再替换为头像地址
			Map<String, Object> mAvatarMap = new HashMap<String, Object>();
			mAvatarMap.put("key", "avatar");
			// A fresh random UUID is used so the later string replace only matches the placeholder
			// and not other text in the JSON.
			String avatarUuid = UUIDUtil.LongUUID();
			mAvatarMap.put("value", avatarUuid);

			Map<String, Object> mSexkMap = new HashMap<String, Object>();
			Map<String, Object> mUserNameMap = new HashMap<String, Object>();
			MPerson mPerson = result.getPerson();
			// When the person or the basic info is null, the sex and name maps stay empty but are
			// still added, so the array always has five elements. Sex 1 maps to 男 and 2 to 女; any
			// other value leaves out the "value" key.
			if (null != mPerson) {
				if (null != mPerson.getPersonBasic()) {
					mSexkMap.put("index", 1);
					mSexkMap.put("key", "sex");
					mSexkMap.put("label", "性别");
					if (null != mPerson.getPersonBasic().getSex()
							&& mPerson.getPersonBasic().getSex().intValue() == 1) {
						mSexkMap.put("value", "男");
					} else if (null != mPerson.getPersonBasic().getSex()
							&& mPerson.getPersonBasic().getSex().intValue() == 2) {
						mSexkMap.put("value", "女");
					}
					mUserNameMap.put("key", "real_name");
					mUserNameMap.put("value", result.getPerson()
							.getPersonBasic().getpName());
				}
			}

			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			list.add(mPhoneMap);
			list.add(mEmailMap);
			list.add(mAvatarMap);
			list.add(mSexkMap);
			list.add(mUserNameMap);
			String jsonData = JSONUtil.toJSON(list);

			String avatarUrl = UrlUtil.getPersonAvatarUrl(
					DJCacheUtil.readPersonID(), "1");
			jsonData = jsonData.replace(avatarUuid, avatarUrl);

			userInfo.data = jsonData;

			Unicorn.setUserInfo(userInfo);
		}
	}

	/**
	 * Changes which activity the notification opens, on the config object the SDK options refer
	 * to.
	 */
	public void setServiceEntranceActivity(Class<? extends Activity> clazz) {
		mStatusBarNotificationConfig.notificationEntrance = clazz;
	}

	public void setLeftAvatar(String url) {
		if (Configuration.getAppCode(mContext,
				R.string.app_code).equals("128")) {
			if (StringUtil.isNotEmpty(url)
					&& url.contains("cdn.shop.example")) {
				uiCustomization.leftAvatar = url;
			} else {
				uiCustomization.leftAvatar = "drawable://" + R.drawable.app_logo;
			}
		} else {
			uiCustomization.leftAvatar = url;
		}
	}

	public void setTitleBackgroundColor(int pColor) {
		uiCustomization.titleBackgroundColor = pColor;
	}

	public void setRightAvatar(String url) {
		uiCustomization.rightAvatar = url;
	}

	private void initNotificationConfig() {
		// Defaults are MainActivity as the notification target and the app logo as both icons;
		// setServiceEntranceActivity can replace the target later.
		mStatusBarNotificationConfig.notificationEntrance = MainActivity.class;
		mStatusBarNotificationConfig.notificationSmallIconId = R.drawable.app_logo;
		mStatusBarNotificationConfig.bigIconUri = "drawable://" + R.drawable.app_logo;
	}

	private void initUI() {
		uiCustomization.titleCenter = true;
		uiCustomization.screenOrientation = 0;
		uiCustomization.titleBarStyle = 1;
		uiCustomization.hideKeyboardOnEnterConsult = false;
		uiCustomization.avatarShape = 0;
		// The title color comes from the current theme, with topbar_blue as the fallback. The
		// right avatar is built from the person ID cached when the manager is constructed.
		uiCustomization.titleBackgroundColor = ThemeEngine.getInstance()
				.getColor("titleBackGroundColor", R.color.topbar_blue);
		uiCustomization.rightAvatar = UrlUtil.getPersonAvatarUrl(
				DJCacheUtil.readPersonID(), "1");
	}

	/**
	 * Adapts the SDK's image loading calls onto the shared Universal Image Loader instance.
	 */
	public class UILImageLoader implements UnicornImageLoader {
		private static final String TAG = "UILImageLoader";

		@Override
		public Bitmap loadImageSync(String uri, int width, int height) {

			// No new cache entries are written for these loads. RGB_565 uses two bytes per pixel
			// instead of four, and the app logo is shown while loading, on failure and for an
			// empty URI.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.app_logo)
					.showImageOnFail(R.drawable.app_logo)
					.showImageForEmptyUri(R.drawable.app_logo).build();

			// Local schemes such as file or drawable always load synchronously. An http, https or
			// unknown URI only loads when it is already in the memory or disk cache. An uncached
			// http image therefore returns null here without a network call.
			boolean cahce = true;

			// 网络图片只有已缓存时才同步加载
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(uri);
			if (scheme == ImageDownloader.Scheme.HTTP
					|| scheme == ImageDownloader.Scheme.HTTPS
					|| scheme == ImageDownloader.Scheme.UNKNOWN) {
				List<Bitmap> bitmaps = MemoryCacheUtils
						.findCachedBitmapsForImageUri(uri,
								ImageLoader.getInstance().getMemoryCache());
				if (bitmaps.size() > 0
						|| DiskCacheUtils.findInCache(uri, ImageLoader
								.getInstance().getDiskCache()) != null) {
					cahce = true;
				} else {
					cahce = false;
				}
			}

			Bitmap bitmap = null;
			if (cahce) {
				ImageSize size = null;
				// The size is only set when both dimensions are positive. A zero or negative value
				// leaves it null, so the loader picks the size itself.
				if (width > 0 && height > 0) {
					size = new ImageSize(width, height);
				}
				bitmap = ImageLoader.getInstance().loadImageSync(uri, size,
						options);

			}
			return bitmap;
		}

		@Override
		public void loadImage(String uri, int width, int height,
				final ImageLoaderListener listener) {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.app_logo)
					.showImageOnFail(R.drawable.app_logo)
					.showImageForEmptyUri(R.drawable.app_logo).build();
			ImageSize size = null;
			if (width > 0 && height > 0) {
				size = new ImageSize(width, height);
			}

			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();

			// The result goes back through the SDK listener; a failure passes on the FailReason's
			// cause. A null listener is skipped so the load still completes.
			ImageLoader.getInstance().loadImage(uri, size, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (null != listener) {
								listener.onLoadComplete(loadedImage);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							if (null != listener) {
								listener.onLoadFailed(failReason.getCause());
							}
						}

					});

		}
	}

}
