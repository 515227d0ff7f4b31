/*
 * Shows a community portal page in the fragment's web view, loading a local HTML file whose path
 * `portalService.loadHomePage` returns. `processLogic` sets the title, records the visit and runs
 * the full `loadView` path with progress and error overlays. Pull-to-refresh, `onForceRefresh` and
 * `onStartFragment` go through `onForceLoadView` instead, which reloads the HTML only when the
 * response asks for an update and otherwise refreshes the page in place through JavaScript. Both
 * paths turn member or visitor response codes into an alert that stores a status flag and restarts
 * to the main activity. The title reads cached values that `accessCommunity` refreshes.
 */
package com.cydetia.view.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.view.app.view.NotifyErrorView;
import com.cydetia.view.app.widget.PullToRefreshLayout;
import com.cydetia.view.contact.service.CommunityService;
import com.cydetia.view.contact.ui.MCommunityActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.model.Response;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.util.AvatarUtil;
import com.cydetia.view.other.util.DJFileUtil;
import com.cydetia.view.other.util.NumberParser;

import java.io.File;

public class AppPrevFragment extends AppBaseFragment {
	/**
	 * Static, so one count is shared by every instance of this fragment; `reloadPic` increments it
	 * on each in-place refresh and resets it after calling the page's `initPic`.
	 */
	private static int clickCount = 0;
	@Override
	protected void setListener() {
		super.setListener();

		// The refresh indicator is closed by `refreshFinish(0)` inside `onForceLoadView`'s
		// callbacks, not here.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				appView.loadUrl("javascript:web.reloadTabByIndex()");
				onForceLoadView(false); // 传递false过去，强制不使用缓存
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		
		if(null!= topbarView){
			topbarView.setVisibility(View.VISIBLE);
		} 
		
		if("72307681599581792244252".equals(DJCacheUtil.readCommunityID())){
			RelativeLayout.LayoutParams para; 

			para = (RelativeLayout.LayoutParams) community_name2.getLayoutParams();
			
			para.setMargins(0, 0, 0, 0);

			if(Configuration.isSupport(mContext, R.string.canshowsearch_switch))
				para.addRule(RelativeLayout.LEFT_OF, R.id.ll_search);
			else 
				para.addRule(RelativeLayout.LEFT_OF, R.id.scan);

			community_name2.setSingleLine(false);

			community_name2.setLayoutParams(para);
			community_name2.setTextSize(16);
		}else{
			// 设置导航条标题左右边距为40dp
			float density = getResources().getDisplayMetrics().density;
			
			RelativeLayout.LayoutParams para; 
			
			para = (RelativeLayout.LayoutParams) community_name2.getLayoutParams();
			
			// Converts 40dp to pixels, truncated by the cast; at density 2.75 this is (int) 110.0
			// = 110 px on each side.
			para.setMargins((int) (40 * density), 0, (int) (40 * density), 0);
			
			para.addRule(RelativeLayout.LEFT_OF, R.id.scan);
			
			community_name2.setSingleLine(true);
			
			community_name2.setLayoutParams(para);
			community_name2.setTextSize(18);
		}

		// Retry clears this person's cached version entries, deletes the portal folder and file,
		// then reloads without cache. With person "p1" and community "c9" the keys are
		// "p1_sourceVersion" and "p1_c9htmlVersion", and the file is <portal>/p1/p1_c9portal.html.
		notifyErrorView.setOnRetryListener(new NotifyErrorView.OnRetryClickListener() {
			@Override
			public void onRetry() {
				String preKey = DJCacheUtil.readPersonID() + "_";
				String htmlPrekey = DJCacheUtil.readPersonID() + "_" + DJCacheUtil.readCommunityID();
				String rel = htmlPrekey + "portal.html";
				File root = new File(DJFileUtil.getPortalFolder() + "/" + DJCacheUtil.readPersonID());
				File f = new File(root, rel);

				// 清除版本缓存
				CacheAppData.remove(mContext, preKey + "sourceVersion");
				DJCacheUtil.remove(htmlPrekey + "htmlVersion");

				if (root.exists()) {
					root.delete();
				}
				if (f.exists()) {
					f.delete();
				}
				loadView(false); // 传递false进去，强制不使用缓存
			}
		});
	}

	/**
	 * The title is set from cached values before anything else. `accessCommunity` then runs
	 * asynchronously and calls `setCustomTitle` again once fresh community data is cached. The
	 * page load starts right away without waiting for it.
	 */
	protected void processLogic() {

		setCustomTitle();

		// 更新社区访问记录
		accessCommunity();
		loadView(false);
	}

	/** 事件处理 */
	@Override
	public void onClickEvent(View v) {
		super.onClickEvent(v);

		switch (v.getId()) {
		case R.id.button_try_again:// 重新试一次
			loadView(false); // 传递false进去，强制不使用缓存
			break;
		}
	}

	/** 加载网络 */
	public void loadView(boolean hasCache) {
		// The overlay is shown with progress and the error view is hidden before the request. On
		// success the overlay is only switched to the error view; the progress overlay goes away
		// when `onProgressUpdate` posts `PROCESS_GONE` at 100.
		notifyView.setVisibility(View.VISIBLE);
		notifyProgressView.setVisibility(View.VISIBLE);
		notifyErrorView.setVisibility(View.INVISIBLE);

		portalService.loadHomePage(DJCacheUtil.readCommunityID(), hasCache, null, new DataCallbackHandler<Void, Integer, Response<String>>() {
			@Override
			public void onSuccess(Response<String> r) {
				// The "theme" broadcast is sent for every response, before its code is inspected.
				Intent intent = new Intent();
				intent.setAction("theme");
				mContext.sendBroadcast(intent);

				boolean isSuccess = true;

				// A null response or blank data counts as failure. The member code stores status 0
				// and the visitor code stores status 1 under "CStatus_" + community ID + person
				// ID. Both return early, skipping the error overlay, the title update and
				// `super.onSuccess`.
				if (r != null && StringUtil.isNotBlank(r.getData())) {
					if (Integer.valueOf(RESPONSE_CODE_TO_MEMBER).equals(r.getCode())) { // 提示转为成员
						DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.visitor_in_prompt), mContext.getResources().getString(R.string.visitor_button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DJCacheUtil.keepInt(mContext, "CStatus_" + DJCacheUtil.readCommunityID() + DJCacheUtil.readPersonID(), 0);
										mApplication.exitToMainActivity(mContext);
										dialog.dismiss();
									}
								}, null, null, false);
						return;
					} else if (Integer.valueOf(RESPONSE_CODE_TO_VISITOR).equals(r.getCode())) { // 提示转为游客
						DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.visitor_out_prompt), mContext.getResources().getString(R.string.visitor_button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DJCacheUtil.keepInt(mContext, "CStatus_" + DJCacheUtil.readCommunityID() + DJCacheUtil.readPersonID(), 1);
										mApplication.exitToMainActivity(mContext);
										dialog.dismiss();
									}
								}, null, null, false);
						return;
					}

					else if (Integer.valueOf(RESPONSE_CODE_FAILED).equals(r.getCode())) {
						isSuccess = false;
					} else {

						// The local page is shown only when a file named "success" exists in the
						// person's portal folder. Without it, the person's sourceVersion entry is
						// removed and the error view is shown.
						String rel = "success";

						File root = new File(DJFileUtil.getPortalFolder() + "/" + DJCacheUtil.readPersonID());
						File f = new File(root, rel);

						if (f.exists()) {
							try {
								File htmlFile = new File(r.getData());

								if (htmlFile != null && htmlFile.exists()) {
									String content = new String(FileUtil.getBytes(htmlFile.getAbsolutePath()), "UTF-8");
									String baseUrl = "file://" + htmlFile.getParent() + "/";
									appView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
								} else {
									isSuccess = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
								isSuccess = false;
							}
						} else {
							CacheAppData.remove(mContext, DJCacheUtil.readPersonID() + "_" + "sourceVersion");
							isSuccess = false;
						}
					}
				} else {
					isSuccess = false;
				}

				if (!isSuccess) {
					notifyView.setVisibility(View.VISIBLE);
					notifyProgressView.setVisibility(View.INVISIBLE);
					notifyErrorView.setVisibility(View.VISIBLE);
				}

				// When the QiYu switch is on and a token is cached, the chat title colour follows
				// the theme's titleBackGroundColor, with topbar_blue as fallback.
				if (Configuration.isSupport(mContext, R.string.QiYu_switch)) {
					if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
						//setSyQiYuTitleColor
						SyQiYuManager.mSyQiYuManager.setTitleBackgroundColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", R.color.topbar_blue));//切换主题更新色值
					}
				}
				
				setCustomTitle();// 更新标题
				super.onSuccess(r);
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				// Only the first progress value is used. When the bar reads exactly 100, a
				// one-second delayed `PROCESS_GONE` is posted.
				notifyProgressView.getProgressView().setProgress(values[0]);

				if (notifyProgressView.getProgressView().getProgress() == 100) {
					// Once progress reaches 100, PROCESS_GONE is posted to the handler one second
					// later.
					handler.sendEmptyMessageDelayed(PROCESS_GONE, 1 * 1000);
				}

				super.onProgressUpdate(values);
			}
			
			@Override
			public void onError(AppException e) {
				notifyView.setVisibility(View.VISIBLE);
				notifyProgressView.setVisibility(View.INVISIBLE);
				notifyErrorView.setVisibility(View.VISIBLE);

				super.onError(e);
			}

			@Override
			public void onHandleFinal() {
				super.onHandleFinal();
			}
		});
	}

	/**
	 * Reloads without cache before the base class handles the refresh.
	 */
	@Override
	public void onForceRefresh() {
		onForceLoadView(false);
		super.onForceRefresh();
	}

	/**
	 * Does nothing when the web view is null. Unlike `loadView`, it leaves the progress overlay
	 * alone unless an update or failure occurs.
	 */
	public void onForceLoadView(boolean hasCache) {
		if (null != appView) {
			notifyErrorView.setVisibility(View.INVISIBLE);
			appView.setVisibility(View.VISIBLE);
			portalService.loadHomePage(DJCacheUtil.readCommunityID(), hasCache, null, new DataCallbackHandler<Void, Integer, Response<String>>() {
				@Override
				public void onSuccess(Response<String> r) {
					pullToRefreshLayout.refreshFinish(0);
					if (null != r) {
						Intent intent = new Intent();
						intent.setAction("theme");
						mContext.sendBroadcast(intent);

						// `NEED_UPDATE` reloads the whole page from the returned file. If reading
						// fails, the progress view is swapped for the error view; blank data
						// leaves the overlay showing progress. Failure codes show the error view.
						if (Integer.valueOf(RESPONSE_CODE_NEED_UPDATE).equals(r.getCode())) {
							notifyView.setVisibility(View.VISIBLE);
							notifyProgressView.setVisibility(View.VISIBLE);
							if (StringUtil.isNotBlank(r.getData())) {
								try {
									File htmlFile = new File(r.getData());
									String content = new String(FileUtil.getBytes(htmlFile.getAbsolutePath()), "UTF-8");
									String baseUrl = "file://" + htmlFile.getParent() + "/";
									appView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);

								} catch (Exception e) {
									e.printStackTrace();
									notifyProgressView.setVisibility(View.INVISIBLE);
									notifyErrorView.setVisibility(View.VISIBLE);
								}
							}
						} else if (Integer.valueOf(RESPONSE_CODE_TO_MEMBER).equals(r.getCode())) { // 提示转为成员
							// Same status values as in `loadView` (0 for member, 1 for visitor),
							// but the OK button text and listener go in a different argument slot
							// of `showAlert`.
							DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.visitor_in_prompt), null, null, mContext.getResources().getString(R.string.visitor_button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											DJCacheUtil.keepInt(mContext, "CStatus_" + DJCacheUtil.readCommunityID() + DJCacheUtil.readPersonID(), 0);
											mApplication.exitToMainActivity(mContext);
											dialog.dismiss();
										}
									}, false);
						} else if (Integer.valueOf(RESPONSE_CODE_TO_VISITOR).equals(r.getCode())) {// 提示转为游客
							DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.visitor_out_prompt), null, null, mContext.getResources().getString(R.string.visitor_button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											DJCacheUtil.keepInt(mContext, "CStatus_" + DJCacheUtil.readCommunityID() + DJCacheUtil.readPersonID(), 1);
											mApplication.exitToMainActivity(mContext);
											dialog.dismiss();
										}
									}, false);

						} else if (Integer.valueOf(RESPONSE_CODE_FAILED).equals(r.getCode())) {
							notifyView.setVisibility(View.VISIBLE);
							notifyProgressView.setVisibility(View.INVISIBLE);
							notifyErrorView.setVisibility(View.VISIBLE);
						} else {
							// Any other code, and also a null response, keeps the current page and
							// asks it to refresh its data through `web.refreshData`.
							appView.loadUrl("javascript:web.refreshData();");
							reloadPic();
						}
					} else {
						appView.loadUrl("javascript:web.refreshData();");
						reloadPic();
					}

					setCustomTitle();// 更新标题
					super.onSuccess(r);
				}

				@Override
				public void onError(AppException e) {
					pullToRefreshLayout.refreshFinish(0);
					notifyView.setVisibility(View.VISIBLE);
					notifyProgressView.setVisibility(View.INVISIBLE);
					notifyErrorView.setVisibility(View.VISIBLE);

					super.onError(e);
				}
			});
		}
	}
	private void reloadPic()
	{
		// Starting from 0, calls one to six raise the count to 6. The seventh call sees 6 > 5,
		// runs `initPic` and resets to 0, so the page re-inits its pictures on every seventh call.
		if(clickCount > 5)
		{
			appView.loadUrl("javascript:web.initPic();");
			clickCount = 0;
		}
		else
		{
			clickCount++;
		}
	}
	
	@Override
	public void onStartFragment() {
		// A curStatus of -1 skips the check. Otherwise a change in the cached status updates
		// curStatus and restarts to the main activity. The forced refresh runs in every case.
		if (this.curStatus != -1 && this.curStatus != DJCacheUtil.readStatusInt(mContext)) {
			this.curStatus = DJCacheUtil.readStatusInt(mContext);
			if (null != mApplication) {
				mApplication.exitToMainActivity(mContext);
			}
		}
		onForceRefresh();

		super.onStartFragment();
	}

	@Override
	public void onStopFragment() {
		super.onStopFragment();
	}

	/** 更新访问社区记录 */
	private void accessCommunity() {
		CommunityService communityService = ServiceFactory.getCommunityService(mContext);
		// Records the visit to `mCommunityID`. On success it caches the name, short chain and
		// logo.
		communityService.accessCommunity(DJCacheUtil.readPersonID(), mCommunityID, new DefaultDataCallbackHandler<Void, Void, MCommunity>() {
			@Override
			public void onSuccess(MCommunity community) {
				if (community != null) {
					mCommunityName = community.getcName();
					DJCacheUtil.keep("communityName", mCommunityName);
					DJCacheUtil.keep("communityShortChain", community.getShortChain());
					// 若旧的社区Logo和新的社区Logo不相同，删除头像和二维码缓存
					if (StringUtil.isNotBlank(DJCacheUtil.read("communityLogo"))) {
						if (!!!DJCacheUtil.read("communityLogo").equals(community.getLogo())) {
							AvatarUtil.deleteCommunityAvatar(mContext, mCommunityID);
							AvatarUtil.deleteCommunityQrCode(mContext, mCommunityID);
						}
					}
					DJCacheUtil.keep("communityLogo", community.getLogo());

					setCustomTitle();

					// A null contact set type is stored as opened, under "ContactSetType_" +
					// community ID.
					if (community.getContactSetType() == null) {
						// 若社区的联系人分组设置类型为null，默认设置为开放
						community.setContactSetType(MCommunity.CONTACTSETTYPE_OPENED);
					}
					DJCacheUtil.keepInt(mContext, "ContactSetType_" + community.getcID(), community.getContactSetType());
				}

				super.onSuccess(community);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case MCommunityActivity.RESULT_COMMUNITY_CHANGED:
				// RESULT_COMMUNITY_CHANGED for request 0 restarts the main activity only when the current
				// community no longer matches this fragment's. The cast requires the host activity
				// to be a MainActivity.
				if (!mCommunityID.equals(DJCacheUtil.readCommunityID())) {
					mApplication.exitToMainActivity((MainActivity) mActivity);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void refreshTheme() {
		super.refreshTheme();

		((MainActivity) mActivity).setupBg();

		// Alpha = 255 × opacity / 100, with 100 passed as the default opacity. Multiplying first
		// keeps integer precision: opacity 60 gives 15300 / 100 = 153.
		topbarView.getBackground().setAlpha(255 * (NumberParser.parseString(ThemeEngine.getInstance().getProperties("titleBackGroundOpacity"), 100)) / 100);
	}

	/** 设置标题 */
	private void setCustomTitle() {
		// A cached titleImageUrl replaces the text with that image. Without one, app code "116"
		// shows the bundled title drawable. All other apps show the text: titleName, or
		// communityName when titleName is empty.
		String titleName = DJCacheUtil.read("titleName");

		if (StringUtil.isEmpty(titleName)) {
			titleName = DJCacheUtil.read("communityName");
		}
		community_name2.setText(titleName);

		String titleImgUrl = DJCacheUtil.read("titleImageUrl");

		if (StringUtil.isNotEmpty(titleImgUrl)) {
			iv_title.setVisibility(View.VISIBLE);
			community_name2.setVisibility(View.GONE);

			ImageLoader.displayImage(titleImgUrl, iv_title);
		} else {
			if (Configuration.getAppCode(mContext, R.string.app_code).equals("116")) {
				iv_title.setVisibility(View.VISIBLE);
				community_name2.setVisibility(View.GONE);

				iv_title.setImageResource(R.drawable.portal_title_image);
			} else {
				iv_title.setVisibility(View.GONE);
				community_name2.setVisibility(View.VISIBLE);
			}
		}
	}
}
