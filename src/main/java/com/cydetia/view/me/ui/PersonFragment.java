/*
 * Builds the user's own page: a list whose headers are a personal card in one of three styles, two
 * prompt banners and an optional block of operate buttons, followed by menu items taken from a
 * portal layout. processLogic renders a cached layout file first, then loadData fetches the layout
 * from the server. Each usable layout passes through loadListView, which picks the card style,
 * rebuilds the headers and calls loadPersonMessage to fill in name, sex, description, level,
 * counters and banner visibility. customStyle is the shared state that decides which card view
 * later calls write to. Avatar changes go from the picker through uploadFile.
 */
package com.cydetia.view.me.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.provider.listener.IDownloadListener;
import com.cydetia.mobile.android.tools.MD5Utils;
import com.cydetia.mobile.android.tools.file.FilePathUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.model.cdn.MCDNGateway;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MBadgePerson;
import com.cydetia.mobile.esn.model.personInfo.MMemberIntegral;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.mobile.esn.model.personInfo.MPersonCommon;
import com.cydetia.mobile.esn.model.personInfo.MPersonDynam;
import com.cydetia.view.app.model.BadgePerson;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.provider.BadgePersonBDProvider;
import com.cydetia.view.app.service.BadgePersonService;
import com.cydetia.view.feed.util.IconViewUtils;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.im.util.RongCloudEvent;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.callback.IFileUploadCallback;
import com.cydetia.view.main.callback.IRefreshView;
import com.cydetia.view.main.model.UploadFileList;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.provider.impl.MemberIntegralDao;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.adapter.MeNewAdapter;
import com.cydetia.view.me.model.MeItemViewBean;
import com.cydetia.view.me.view.MeOperateItemView;
import com.cydetia.view.me.view.PersonMessageView;
import com.cydetia.view.me.view.PersonMessageViewAlashan;
import com.cydetia.view.me.view.PersonMessageViewWangzi;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.provider.FileUploadService;
import com.cydetia.view.other.component.imagepicker.ImagePickerOption;
import com.cydetia.view.other.component.imagepicker.ImagePickerUtils;
import com.cydetia.view.other.component.multimage.util.FileUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.db.UploadDao;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.util.AvatarUtil;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.ImageUtil;
import com.cydetia.view.other.util.TimeUtil;
import com.cydetia.view.other.util.Utils;
import com.cydetia.view.other.widget.IconView;
import com.cydetia.view.other.widget.ParallaxScollListView;
import com.cydetia.view.setting.ui.SettingActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.seeyon.esn.entity.mainpage.ApplyElement;
import com.seeyon.esn.entity.mainpage.MobileMainPage;
import com.seeyon.esn.entity.mainpage.MobileMainPageRow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人Fragment
 */
public class PersonFragment extends BaseFragment implements ImagePickerUtils.OnCapturePrepare, StartActivityForResultDelegate {
	
	/** 个人编辑 */
	public static final int PERSON_EDIT = 0x1001;
	/** 个人编辑成功 */
	public static final int PERSON_EDIT_SUCCESS = 1;
	/** 个人刷新 */
	private static final int PERSONREFRESH=0x1002;
	/** 个人绑定手机 */
	public static final int PERSON_BIND_PHONE=0x1010;
	
	private TextView ic_setting, topTitleTV;
	/**
	 * Only one card view is in the list at a time, and customStyle decides which of these three
	 * fields later setters use. The Alashan and Wangzi fields stay null until their style has been
	 * built once.
	 */
	private PersonMessageView messageView;
	private PersonMessageViewAlashan messageViewAlashan;
	private PersonMessageViewWangzi messageViewWangzi;
	private ParallaxScollListView listView;
	private RelativeLayout topbarView;
	private LinearLayout topbar_right, mbadgesView;
	private MeNewAdapter newAdapter;
	/**
	 * Holds the last record accepted by loadPersonMessage. It is only read inside that same
	 * callback, for the phone-account flag that drives the bind banner.
	 */
	private MPersonCommon mPersonCommon;
	/**
	 * These header views are re-inflated on every rebuild. The old references are kept so the next
	 * rebuild can first remove the earlier copy from the list and never stack two of them.
	 */
	private View propmtRL, propmtRL_collect, weixinView, collectView, wholeOperateView;
	// 图片上传工具类
	private ImagePickerUtils imagePickerUtils;
	// 缓存读取
	private UploadDao mUploadDao;
	// 发布队列数
	private int mUploadCount;
	// 最后一次更新个人信息
	private String lastUpdatePersonInfo;
	/**
	 * Rows of the toolbar type, gathered by loadListView and turned into the operate block by
	 * addWholeOperateView.
	 */
	private List<MobileMainPageRow> operateRows;
	/**
	 * Local store of badge records. Both the Wangzi header build and loadBadgePersons read the
	 * current person's badges from it.
	 */
	private BadgePersonBDProvider badgePersonBDProvider;
	/** ApplyElement的集合 */
	private ArrayList<ApplyElement> applyElements;
	/** 我的界面Item的Bean集合 */
	private ArrayList<MeItemViewBean> meItemViewBeans;
	/** 姓名 */
	private String pName;
	/** 用户自定义风格，默认为标准风格 */
	private String customStyle = "PERSONAL_SPACE_CARD_STANDARD";
	/**
	 * Created only in setListener, when the QiYu switch is on and a token is cached. onDestroy
	 * checks it for null before unregistering.
	 */
	private UnreadCountChangeListener listener ;

	@Override
	protected int getContentView() {
		return R.layout.fragment_me;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Creates the helpers that later steps use. The upload DAO supplies the send-queue count
		// in onResume, and the picker reports images back through onCapture.
		mUploadDao = new UploadDao(mContext);
		// This fragment is passed twice, once as the capture callback and once as the delegate
		// that starts activities for results. Picker results therefore come back through
		// onActivityResult here.
		imagePickerUtils = new ImagePickerUtils(mActivity, this, this);
		badgePersonBDProvider=ProviderFactory.getBadgePersonBDProvider(mContext);
	}

	@Override
	protected void findView() {
		topbarView = (RelativeLayout) findViewById(R.id.topbarView);
		topbar_right = (LinearLayout) findViewById(R.id.topbar_right);
		topTitleTV = (TextView) findViewById(R.id.topTitleTV);
		listView = (ParallaxScollListView) findViewById(R.id.listView);
		// Loading more is switched off, so onLoadMore below stays empty and the list only reacts
		// to pull-to-refresh.
		listView.setPullLoadEnable(false);
		ic_setting = (IconView) findViewById(R.id.ic_setting);
	}

	@Override
	protected void setListener() {
		topbar_right.setOnClickListener(this);

		listView.setOnTopScrollListener(new ParallaxScollListView.OnTopScrollListener() {
			@Override
			public void onTopScroll(boolean topShow) {
				// When the list reports its top state, the bar takes the cached pName and the
				// theme title color. Otherwise it clears the title and turns transparent. pName is
				// empty until loadPersonMessage has succeeded once.
				if (topShow) {
					topTitleTV.setText(pName);
					topbarView.setBackgroundColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", R.color.topbar_blue));
				} else {
					topTitleTV.setText(null);
					topbarView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				}
			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh always forces a network reload of the layout. It also fetches
				// badges, which only has a visible effect when the Wangzi card exists.
				loadData(true);
				loadBadgePersons(DJCacheUtil.readPersonID());
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The unread listener is registered only when QiYu is on and a token exists. onDestroy
		// removes it whenever it was registered, even after the token is cleared.
		if(Configuration.isSupport(mContext, R.string.QiYu_switch)&&StringUtil.isNotEmpty(DJCacheUtil.readToken())){
			listener = new UnreadCountChangeListener() {

				@Override
				public void onUnreadCountChange(int count) {
					// newAdapter is created in processLogic. The new count is stored on the
					// adapter and the list is redrawn so the QiYu item can show it.
					newAdapter.setQiYuUnReadCount(count);
					newAdapter.notifyDataSetChanged();
				}
			};
			addUnreadCountChangeListener(true);
		}

	}

	@Override
	protected void processLogic() {
		// Builds the standard card before the adapter exists. This makes it the default until a
		// layout row asks for another style.
		initNormalHeader();
		meItemViewBeans = new ArrayList<>();
		newAdapter = new MeNewAdapter(mContext, meItemViewBeans);
		// Seeds the unread count once at start-up under the same condition that setListener uses.
		// Later changes arrive through the listener.
		if(Configuration.isSupport(mContext, R.string.QiYu_switch)&&StringUtil.isNotEmpty(DJCacheUtil.readToken())){
			int count = Unicorn.getUnreadCount();
			newAdapter.setQiYuUnReadCount(count);
		}
		listView.setAdapter(newAdapter);

		// A layout cached on disk is rendered first, so the page has content before the network
		// answers. An empty or missing file skips this step.
		String personalSourceString = FileUtil.getFileContent(Configuration.getPersonalSourceFilePath(mContext));
		if(StringUtil.isNotEmpty(personalSourceString)){
			Type typeToken = new TypeToken<MobileMainPage>() {}.getType();
			try{
				Gson gson = new GsonBuilder().create();
				// Gson needs the TypeToken to map the JSON onto MobileMainPage. Any parse error
				// falls through to the catch block, which deletes the file so the next start does
				// not fail again.
				MobileMainPage mobileMainPage =gson.fromJson(personalSourceString, typeToken);
				if(mobileMainPage!=null&&mobileMainPage.getPortalRowList() != null) {
					// loadListView clears the menu beans and refills applyElements. The beans are
					// rebuilt here straight away because loadPersonMessage only refills them when
					// the server returns counts.
					loadListView(mobileMainPage);
					if(applyElements!=null&&applyElements.size()>0){
						meItemViewBeans.clear();
						for(ApplyElement applyElement : applyElements){
							MeItemViewBean meItemViewBean=new MeItemViewBean();
							meItemViewBean.setApplyElement(applyElement);
							meItemViewBeans.add(meItemViewBean);
						}
					}
					newAdapter.notifyDataSetChanged();
				}
			}catch(Exception e){
				// 缓存解析失败，删除缓存文件
				File file = new File(Configuration.getPersonalSourceFilePath(mContext));
				if(file.exists()){
					file.delete();
				}
			}
		}
		// Always a network request at start-up, even when the cached layout rendered without
		// error.
		loadData(true);

	}

	/**
	 * @param isForce 是否强制网络刷新数据
	 */
	public void loadData(boolean isForce) {
		//load head
		messageView.getNameView().setText(DJCacheUtil.read("personName"));
		// Resets the avatar to a default drawable before the remote image loads. The app-code
		// check comes first, so for code 026 the standard card's head gets that drawable whatever
		// style is active. The company-key check applies only when neither special style is
		// active.
		if (Configuration.getAppCode(mContext, R.string.app_code).equals("026")) {
			messageView.getHeadView().setImageResource(R.drawable.user_head_def_xlt);
		} else if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
			messageViewAlashan.getHeadView().setImageResource(R.drawable.user_head_def);
		}else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
			messageViewWangzi.getHeadView().setImageResource(R.drawable.user_head_def);
		}else if (getString(R.string.company_key).equals("6816471952741844684")) {
			messageView.getHeadView().setImageResource(R.drawable.user_head_def_jth);
		} else {
			messageView.getHeadView().setImageResource(R.drawable.user_head_def);
		}

		// The remote avatar is requested only when a person ID is cached. It goes into the head
		// view of the style that customStyle names.
		if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
			if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
				ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(
						DJCacheUtil.readPersonID(), "2"),
						messageViewAlashan.getHeadView());
			} else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
				ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(
						DJCacheUtil.readPersonID(), "2"),
						messageViewWangzi.getHeadView());
			} else {
				ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(
						DJCacheUtil.readPersonID(), "2"),
						messageView.getHeadView());
			}

		}
		// load data
		if (!isForce) {
			// A non-forced call, such as the one made when the fragment is shown again, asks
			// TimeUtil whether enough time has passed since lastUpdatePersonInfo. Forced calls
			// skip this check.
			isForce = TimeUtil.useNetRequest(lastUpdatePersonInfo, 600000L);
		}
		if (isForce) {
			loadPersonalSource();
			// 更新时间
			lastUpdatePersonInfo = TimeUtil.getTime();
		}
	}

	/** 普通样式头 */
	private void initNormalHeader() {
		// All three cards are removed first so that only one card header is ever in the list.
		// removeHeader ignores the null fields of styles never built.
		removeHeader(messageView);
		removeHeader(messageViewAlashan);
		removeHeader(messageViewWangzi);
		// A fresh view is made on every call. Anything that held the earlier messageView now
		// points at a detached view.
		messageView = new PersonMessageView(mContext);
		// The flag "Y" selects a scaled background image. Any other value paints the background
		// with the theme title color instead.
		if(mContext.getString(R.string.my_use_image).equals("Y")){
			IconViewUtils.setScaledImage(mContext, messageView.getBgView(), R.drawable.person_header_image_bg);
		}else{
			messageView.getBgView().setBackgroundColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
		}
		
		messageView.getHeadView().setCircleColor(mContext.getResources().getColor(R.color.color_35ffffff));
		if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(DJCacheUtil.readPersonID(), "2"),
					messageView.getHeadView());
		}
		messageView.getHeadView().setOnClickListener(this);
		messageView.setOnClickListener(this);
		// The sex icon stays hidden until loadPersonMessage learns a sex value of 1 or 2.
		messageView.getSexView().setVisibility(View.GONE);
		// 不显示编辑按钮
		messageView.getEditButton().setVisibility(View.GONE);
		// The card is added before addYellowlineView re-adds the banners. Since they are added
		// afterwards, the banners always follow the card among the headers.
		listView.addHeaderView(messageView);
		listView.setParallaxImageView(messageView, messageView.getBgView());
		// With the level switch off, the level and integral views stay hidden. loadPersonMessage
		// also checks this switch before it shows the level again.
		if (!Configuration.isSupport(mContext, R.string.level_switch)) {
			messageView.getLevelView().setVisibility(View.GONE);
			messageView.getIntegralView().setVisibility(View.GONE);
		}
		addYellowlineView();
	}
	
	/** 创建网信样式 */
	private void initWangziHeader() {
		removeHeader(messageView);
		removeHeader(messageViewAlashan);
		removeHeader(messageViewWangzi);
		messageViewWangzi = new PersonMessageViewWangzi(mContext);
		messageViewWangzi.getBgView().setBackgroundColor(
				ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
		messageViewWangzi.getHeadView().setCircleColor(
				mContext.getResources().getColor(R.color.color_35ffffff));
		if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(
					DJCacheUtil.readPersonID(), "2"),
					messageViewWangzi.getHeadView());
		}
		messageViewWangzi.getHeadView().setOnClickListener(this);
		messageViewWangzi.setOnClickListener(this);
//		不需要性别或等级
		messageViewWangzi.getSexView().setVisibility(View.GONE);
		// 不显示编辑按钮
		messageViewWangzi.getEditButton().setVisibility(View.GONE);
		messageViewWangzi.getLevelView().setVisibility(View.GONE);
		
//		文字说明点击变为勋章说明
		mbadgesView = messageViewWangzi.getBadgesView();
		// Badges are looked up in the local database for the current community. The cached person
		// ID fills both the user and the person fields.
		BadgePerson findBadgePerson = new BadgePerson();
		findBadgePerson.setCommunityID(DJCacheUtil.readCommunityID());
		findBadgePerson.setUserID(DJCacheUtil.readPersonID());
		findBadgePerson.setPersonID(DJCacheUtil.readPersonID());
		List<BadgePerson> badgePersonList = badgePersonBDProvider.findOneBadgePerson(findBadgePerson);

		// With no badges, the badge row is hidden and the description shows the no-badge text.
		// Tapping that text opens the badge editor web page.
		if (badgePersonList.size() <= 0) {
			messageViewWangzi.getBadgesView().setVisibility(View.GONE);
			messageViewWangzi.getDescView().setVisibility(View.VISIBLE);
			messageViewWangzi.getDescView().setText(mContext.getResources().getString(R.string.wz_no_badge));
			View.OnClickListener click=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent editIntent = new Intent(mContext, WebActivity.class);
					editIntent.putExtra("category", 24);
					// The person ID and the access token are appended directly to the configured
					// edit_badgeperson base URL. The base URL is used exactly as configured.
					editIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.edit_badgeperson) + "personID="+DJCacheUtil.readPersonID()+"&access_token="+DJCacheUtil.readToken());
					// Request code 16897 is answered in onActivityResult. There, result code 16898
					// reloads the badges from the server.
					startActivityForResult(editIntent, 16897);
				}
			};
			messageViewWangzi.getDescView().setOnClickListener(click);
		} else {
			messageViewWangzi.getBadgesView().setVisibility(View.VISIBLE);
			messageViewWangzi.getDescView().setVisibility(View.GONE);
			// mbadgesView was just taken from the new card. removeAllViews still runs before
			// addBadges so a refill never duplicates icons.
			if (mbadgesView != null) {
				mbadgesView.removeAllViews();

				addBadges(mContext, badgePersonList, mbadgesView);
				View.OnClickListener imgClick=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent editIntent = new Intent(mContext, WebActivity.class);
						editIntent.putExtra("category", 24);
						editIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.edit_badgeperson) + "personID="+DJCacheUtil.readPersonID()+"&access_token="+DJCacheUtil.readToken());
						Logger.D("djsq","url = "+Configuration.getWebUrl(mContext, R.string.edit_badgeperson) + "personID="+DJCacheUtil.readPersonID());
						startActivityForResult(editIntent, 16897);
					}
				};
				mbadgesView.setOnClickListener(imgClick);

			}
		}
		// Header order follows the standard card: the card first, then the banners added by
		// addYellowlineView.
		listView.addHeaderView(messageViewWangzi);
		listView.setParallaxImageView(messageViewWangzi, messageViewWangzi.getBgView());
		addYellowlineView();
	}

	/** 创建阿拉善样式 */
	private void initAlashanHeader() {
		removeHeader(messageView);
		removeHeader(messageViewAlashan);
		removeHeader(messageViewWangzi);
		messageViewAlashan = new PersonMessageViewAlashan(mContext);
		messageViewAlashan.getBgView().setBackgroundColor(
				ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
		messageViewAlashan.getHeadView().setCircleColor(
				mContext.getResources().getColor(R.color.color_35ffffff));
		messageViewAlashan.getHeadView().setOnClickListener(this);
		if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(
					DJCacheUtil.readPersonID(), "2"),
					messageViewAlashan.getHeadView());
		}
		messageViewAlashan.setOnClickListener(this);
		// 从数据库获取积分信息
		MemberIntegralDao mMemberIntegralDao = new MemberIntegralDao(mContext);
		MMemberIntegral mMemberIntegral = mMemberIntegralDao.findMemberByPid(DJCacheUtil.readPersonID(), DJCacheUtil.readPersonID());
		// Unlike the other two styles, this card shows its edit button. Clicks on the edit view go
		// to onClickEvent.
		messageViewAlashan.getEditButton().setVisibility(View.VISIBLE);
		messageViewAlashan.getEditView().setOnClickListener(this);
		// 隐藏等级与积分
		messageViewAlashan.getLevelView().setVisibility(View.GONE);
		messageViewAlashan.getIntegralView().setVisibility(View.GONE);

		ImageView levelView = messageViewAlashan.getPersonLevelView();
		TextView FundsView = messageViewAlashan.getFundsIntegralView();
		TextView JoinView = messageViewAlashan.getJoinActivityIntegralView();
		TextView GrowView = messageViewAlashan.getGrowIntegralView();

		if (mMemberIntegral != null) {
			// A level of 0 leaves the crown view in its layout state. Any other level selects a
			// crown drawable through Utils.getCrownDrawble.
			if (mMemberIntegral.getLevel() != 0) {
				levelView.setVisibility(View.VISIBLE);
				levelView.setBackgroundResource(Utils.getCrownDrawble(mMemberIntegral.getLevel()));
			}

			if (mMemberIntegral.getFundsScore() != null) {
				// Each score is cut to an int, so 12.9 shows as 12. A null score leaves that
				// view's text unchanged, as does a null integral record.
				FundsView.setText("" + mMemberIntegral.getFundsScore().intValue());
			}
			if (mMemberIntegral.getJoinActivityScore() != null) {
				JoinView.setText("" + mMemberIntegral.getJoinActivityScore().intValue());
			}
			if (mMemberIntegral.getGrowScore() != null) {
				GrowView.setText("" + mMemberIntegral.getGrowScore().intValue());
			}
		}

		listView.addHeaderView(messageViewAlashan);
		listView.setParallaxImageView(messageViewAlashan, messageViewAlashan.getBgView());
		addYellowlineView();
	}
	
	private void removeHeader(View view) {
		// Null means that header was never built, so there is nothing to remove.
		if (view != null) {
			listView.removeHeaderView(view);
		}
	}

	private void addYellowlineView() {
		// Both banners are re-inflated on each card rebuild and the old pair is removed first.
		// propmtRL and propmtRL_collect then point at the new copies, whose visibility
		// loadPersonMessage sets later.
		removeHeader(weixinView);
		removeHeader(collectView);
		// 根据情况添加 填写信息黄条幅
		weixinView = View.inflate(mContext, R.layout.view_weixin_prompt, null);
		propmtRL = weixinView.findViewById(R.id.propmtRL);
		listView.addHeaderView(weixinView);
		propmtRL.setOnClickListener(this);
		// 根据情况添加 采集信息黄条幅
		collectView = View.inflate(mContext, R.layout.view_collect_infos_prompt, null);
		propmtRL_collect = collectView.findViewById(R.id.propmtRL_collect);
		listView.addHeaderView(collectView);
		propmtRL_collect.setOnClickListener(this);
	}
	
	/** 
	* @Description: 创建操作区视图，每组放在一个view中，作为列表头添加
	* 
	* @param: [rows]
	* 
	* @return: void
	*/
	private void addWholeOperateView(List<MobileMainPageRow> rows) {
		// Each toolbar row that has elements becomes one group inflated from view_me_operate. Rows
		// with a null or empty element list add nothing.
		removeHeader(wholeOperateView);
		wholeOperateView = View.inflate(mContext, R.layout.view_me_whole_operate, null);
		LinearLayout ll_whole_operate_views=(LinearLayout) wholeOperateView.findViewById(R.id.ll_whole_operate_views);
		for (MobileMainPageRow row : rows) {
			List<ApplyElement> operateElements = row.getApplyElementList();
			if(operateElements!=null&&operateElements.size()>0){
				//添加组
				View operateView = View.inflate(mContext, R.layout.view_me_operate, null);
				LinearLayout ll_operate_views=(LinearLayout) operateView.findViewById(R.id.ll_operate_views);
				//创建子view（操作模块），然后添加到组里
				for (final ApplyElement operateElement : operateElements) {
					// For app code 059, three unique codes get replacement icon names. The
					// ApplyElement itself is changed, so the new icon stays on that object.
					if (Configuration.getAppCode(mContext, R.string.app_code).equals("059")) {
						switch (operateElement.getUniqueCode()) {
							case "sm.menu.addressbook":
								operateElement.setIco("common_iconLeft26_jiatehui_haoyou");//好友
								break;
							case "sm.menu.personal.info":
								operateElement.setIco("common_iconLeft26_jiatehui_gerenziliao");//个人资料
								break;
							case "store.menu.myScore":
								operateElement.setIco("common_iconLeft26_jiatehui_jifen");//积分
								break;
							default:
								break;
						}
					}
					MeOperateItemView view = new MeOperateItemView(mContext);
					view.getTextView().setText(operateElement.getShow_title());
					// A named icon is resolved through NormalUtils.getTopicIcon. An element
					// without an icon falls back to the fixed class-situation icon string.
					if(operateElement.getIco()!=null) {
						view.getIconView().setText(NormalUtils.getTopicIcon(mContext, operateElement.getIco()).intValue());
					}else{
						view.getIconView().setText(R.string.common_iconLeft26_classSituation);
					}
					view.getIconView().setCirclePaintColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
					view.getIconView().setTextColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
					// Items in a group, like the groups themselves, get weight 1, so they share
					// the layout's space equally. For example, three items each take one third.
					params.weight = 1;
					ll_operate_views.addView(view, params);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// An item without a company menu ID does nothing when tapped.
							// Otherwise the preset menu is loaded from the local database for the
							// current community, and a missing entry shows a toast.
							if (StringUtil.isNotEmpty(operateElement.getCompanyMenuID())) {
								PresetMenu presetMenu = ProviderFactory.getTopicReceiveProviderDB(mContext)
										.loadPresetMenuByID(DJCacheUtil.readCommunityID(), operateElement.getCompanyMenuID());
								if (presetMenu != null) {
									NormalUtils.doEnterActivity(mContext, presetMenu);
								} else {
									DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
								}
							}
						}
					});
				}
				//添加组
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				ll_whole_operate_views.addView(operateView, params);
			}
		}
		// loadListView calls this after its row loop, so the block follows any card and banners
		// rebuilt during that pass.
		listView.addHeaderView(wholeOperateView);
	}

	/**
	 * 强制刷新数据。
	 */
	@Override
	public void onForceRefresh() {

		// Forces a network reload of the layout before the base class does its own refresh.
		loadData(true);

		super.onForceRefresh();
	}

	/**
	 * 刷新主题。
	 */
	@Override
	protected void refreshTheme() {
		ic_setting.setTextColor(ThemeEngine.getInstance().getColor("themeIconColor", io.rong.imkit.R.color.color_white));
		topTitleTV.setTextColor(ThemeEngine.getInstance().getColor("themeTitleColor", io.rong.imkit.R.color.color_white));

		// Only the standard card's background is recolored. The Alashan and Wangzi cards keep the
		// color they were given when built.
		messageView.getBgView().setBackgroundColor(
				ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));

		// 刷新主题颜色
		super.refreshTheme();
	}

	@Override
	public String getPageID() {
		return "Me";
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		// 设置按钮
		case R.id.topbar_right:
			Intent setIntent = new Intent(mContext, SettingActivity.class);
			startActivity(setIntent);
			break;
		// 点击头像更换头像
		case R.id.person_userhead:
			// App code 110 turns off avatar changes entirely. For other codes the picker opens
			// only when getMISEXP returns ExpStateNo; otherwise a not-logged-in hint shows.
			if (!Configuration.getAppCode(mContext, R.string.app_code).equals("110")) {
				if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
					DJToastUtil.showHintToast(mContext, mContext.getResources().getString(R.string.prompt_nologin));
					break;
				}
				// All four picker values are 204. uploadFile later scales the uploaded file with
				// 204 as well before showing it.
				ImagePickerOption option = new ImagePickerOption(204, 204, 204, 204);
				imagePickerUtils.open(option);
			}
			break;
		// 跳至编辑界面
		case R.id.rl_edit:
			goToDetailInfo();
			break;
		case R.id.propmtRL:
			goToWeixinBind();
			break;
		case R.id.propmtRL_collect:
			goToCollectAdInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger.E("HE", "onHiddenChanged:::" + hidden);
		// Showing the fragment reloads without forcing, so the time check in loadData decides
		// whether the network is used.
		if (!hidden) {
			loadData(false);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void addCustomViews(IRefreshView view) {
		super.addCustomViews(view);
	}

	@Override
	protected void addCutomeViews() {
		// Registers all three card views with the base class. The fields of styles never built are
		// null at this point.
		addCustomViews(messageView);
		addCustomViews(messageViewAlashan);
		addCustomViews(messageViewWangzi);
		super.addCutomeViews();
	}

	/**
	 * 跳转个人信息编辑页面
	 */
	private void goToDetailInfo() {
		Intent webIntent = new Intent(mContext, WebActivity.class);
		int category = 21;
		webIntent.putExtra("category", category);
		// The detail URL comes from Configuration using the cached person ID. startActivity is
		// used here, so this page returns no result to onActivityResult.
		String url = Configuration.getPersonDetailUrl(mContext, DJCacheUtil.readPersonID());
		webIntent.putExtra("web_url", url);
		webIntent.putExtra("sourceID", "sm.menu.personal.info");
		webIntent.putExtra("sourceType", "10");
		mContext.startActivity(webIntent);
	}

	/** 跳转绑定页面 */
	private void goToWeixinBind() {
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("category", 18);
		intent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.url_goToWeixinBindPhone) + "access_token=" + DJCacheUtil.readToken() + "&companyID=" + DJCacheUtil.readCommunityID());
		intent.putExtra("title", mContext.getResources().getString(R.string.btn_bind_phone));
		// onActivityResult reloads person data only when the returned result code equals
		// PERSON_BIND_PHONE itself.
		startActivityForResult(intent, PERSON_BIND_PHONE);
	}

	/** 跳转至调查问卷页面 */
	private void goToCollectAdInfo() {
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("category", 22);
		intent.putExtra("canSkip", true);
		// The form ID and the page title are read from cache keys that end with the current
		// community ID. Request 1001 reloads person data only on result code 1001.
		intent.putExtra("web_url", Configuration.getClectFormUrl(mContext, DJCacheUtil.read("ColInfoFormID_" + DJCacheUtil.readCommunityID())));
		intent.putExtra("title", DJCacheUtil.read("CName_" + DJCacheUtil.readCommunityID()));
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * load个人动态数据
	 */
	public void loadPersonalSource() {
		// On success, a page with a row list drives a full rebuild through loadListView, which
		// then requests person data itself. A null page or row list does nothing. On error, person
		// data is still loaded under the current layout.
		ServiceFactory.getPersonService(mContext).getPersonalSource(DJCacheUtil.readCommunityID(), new DataCallbackHandler<Void, Void, MobileMainPage>() {
			@Override
			public void onSuccess(MobileMainPage mobileMainPage) {
				super.onSuccess(mobileMainPage);
				if (mobileMainPage != null && mobileMainPage.getPortalRowList() != null) {
					loadListView(mobileMainPage);
				}
			}

			@Override
			public void onError(AppException e) {
				super.onError(e);
				loadPersonMessage(false);
			}

		});

	}

	/**
	 * load个人信息
	 *
	 * @param loadSource
	 *            是否获取数据源
	 */
	public void loadPersonMessage(final boolean loadSource) {
		ServiceFactory.getPersonService(mContext).findCommon(DJCacheUtil.readPersonID(),
				DJCacheUtil.readCommunityID(), new DefaultDataCallbackHandler<Void, Void, MPersonCommon>(errorHandler) {
					@Override
					public void onSuccess(MPersonCommon result) {
						// A result without a basic part is ignored. super.onSuccess still runs
						// afterwards either way.
						if (result != null&&result.getBasic()!=null) {
							mPersonCommon = result;
							// person basic 基本信息
							MPersonBasic personBasic = result.getBasic();
							if(personBasic!=null){
								// Only sex values 1 and 2 are shown. Value 1 picks the male icon
								// and color and value 2 the female ones. Any other value leaves
								// the sex view as it was.
								if (personBasic.getSex() != null
										&& (personBasic.getSex() == 1 || personBasic.getSex() == 2)) {
									// 设置性别
									Integer sexInteger = personBasic.getSex();
									int sex = 0;
									if (sexInteger != null && sexInteger == 1) {
										// The icon glyph is looked up by resource name in the app
										// package. The result is an int resource ID that setText
										// then accepts.
										sex = mContext.getResources().getIdentifier("icon_male", "string",
												mContext.getPackageName());
									} else {
										sex = mContext.getResources().getIdentifier("icon_female", "string",
												mContext.getPackageName());
									}
									int circlePaintColor = 0;
									if (sexInteger != null && sexInteger == 1) {
										circlePaintColor = mContext.getResources().getColor(R.color.color_intro2_bg);
									} else {
										circlePaintColor = mContext.getResources().getColor(R.color.color_intro3_bg);
									}
									if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
										messageViewAlashan.getSexView().setVisibility(View.VISIBLE);
										messageViewAlashan.getSexView().setCirclePaintColor(circlePaintColor);
										messageViewAlashan.getSexView().setText(sex);
									}else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
										messageViewWangzi.getSexView().setVisibility(View.VISIBLE);
										messageViewWangzi.getSexView().setCirclePaintColor(circlePaintColor);
										messageViewWangzi.getSexView().setText(sex);
									} else {
										// When the standard card uses a background image, the sex
										// is shown as a drawable instead of the icon-font view,
										// whose color is still set.
										if(mContext.getString(R.string.my_use_image).equals("Y")){
											messageView.getSexView().setCirclePaintColor(circlePaintColor);
											messageView.getSexView().setVisibility(View.GONE);
											messageView.getIvSexView().setVisibility(View.VISIBLE);
											if (sexInteger != null && sexInteger == 1) {
												messageView.getIvSexView().setImageResource(R.drawable.icon_male);
											}else{
												messageView.getIvSexView().setImageResource(R.drawable.icon_female);
											}
										}else{
											messageView.getSexView().setVisibility(View.VISIBLE);
											messageView.getSexView().setCirclePaintColor(circlePaintColor);
											messageView.getSexView().setText(sex);
										}
									}
								}

								if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
									if (!StringUtil.isEmpty(personBasic.getDesc())) {
										messageViewAlashan.getDescView().setText(personBasic.getDesc());
									} else {
										messageViewAlashan.getDescView().setText(mContext.getResources().getString(R.string.tips_no_introduction));
									}
								}else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
										// The Wangzi card ignores the person's description and
										// always gets the no-badge text. That text is visible only
										// when the header build or loadBadgePersons found no
										// badges.
										messageViewWangzi.getDescView().setText(mContext.getResources().getString(R.string.wz_no_badge));
								} else {
									if (!StringUtil.isEmpty(personBasic.getDesc())) {
										messageView.getDescView().setText(personBasic.getDesc());
									} else {
										messageView.getDescView().setText(mContext.getResources().getString(R.string.tips_no_introduction));
									}
								}
								// Kept for onTopScroll, which puts it in the collapsed title bar.
								pName = personBasic.getpName();
								if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
									messageViewAlashan.getNameView().setText(personBasic.getpName());
								} else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
									messageViewWangzi.getNameView().setText(personBasic.getpName());
								} else {
									messageView.getNameView().setText(personBasic.getpName());
								}
								// Cached under personName, which loadData shows at once on its
								// next call, before any fetch.
								DJCacheUtil.keep("personName", personBasic.getpName());
							}

							// person count 动态信息
							final MPersonDynam personDynam = result.getCount();
							if (personDynam != null) {
								// Only the standard card shows the level, and only when the level
								// switch is on.
								if (customStyle.equals("PERSONAL_SPACE_CARD_STANDARD")&&Configuration.isSupport(mContext, R.string.level_switch)) {
									messageView.getLevelView().setVisibility(View.VISIBLE);
									messageView.getLevelView().setText(personDynam.getLevel());
								}
								if (personDynam.getScore() != null) {
									Double score = personDynam.getScore();
									Double allScore = personDynam.getNextScore();
									// The progress is score divided by next score, e.g. 30 of 120
									// gives 0.25 and the text "30/120". This always writes to the
									// standard card's integral view.
									messageView.getIntegralView().setProgress((float)(score / allScore));
									messageView.getIntegralView().setText(score.intValue()+"/"+allScore.intValue());
								}

								// 收集数据
								if (personDynam.getFilledCol() == 0) {
									propmtRL_collect.setVisibility(View.VISIBLE);
								} else {
									propmtRL_collect.setVisibility(View.GONE);
								}

								final Integer feedNums = personDynam.getFeeds();

								/** 刷新列表中的数据 */
								if(applyElements!=null&&applyElements.size()>0){
									meItemViewBeans.clear();
									for(ApplyElement applyElement : applyElements){
										// App code 059 swaps icons through changeJthIcon before
										// the bean is built.
										if (Configuration.getAppCode(mContext, R.string.app_code).equals("059")) {
											changeJthIcon(applyElement);
										}
										MeItemViewBean meItemViewBean=new MeItemViewBean();
										if(StringUtil.isNotEmpty(applyElement.getUniqueCode())&&applyElement.getUniqueCode().equals("sm.menu.my.feeds")){
											meItemViewBean.setFeedNum(feedNums);
										}
										if(StringUtil.isNotEmpty(applyElement.getUniqueCode())&&applyElement.getUniqueCode().equals("sm.menu.my.feed.send.queue")){
											meItemViewBean.setSendNum(mUploadCount);
										}
										meItemViewBean.setApplyElement(applyElement);
										meItemViewBeans.add(meItemViewBean);
									}
								}
								newAdapter.notifyDataSetChanged();
							}

							// 绑定手机号提示
							if (mPersonCommon.isHasPhoneAccount()) {
								propmtRL.setVisibility(View.GONE);
							}else{
								propmtRL.setVisibility(View.VISIBLE);
							}
						}
						super.onSuccess(result);
					}
			
					@Override
					public void onHandleFinal() {
						// A true flag chains a layout reload after this request finishes,
						// successful or not. Every call in this class passes false.
						if (loadSource) {
							loadPersonalSource();
						}
						super.onHandleFinal();
					}


		});

	}
	
	/** 获取勋章信息 */
	private void loadBadgePersons(String personID) {
		BadgePersonService badgePersonService = ServiceFactory.getBadgePersonService(mContext);
		// The callback does not read the server's response. On success it re-reads the badges from
		// the local provider and redraws the Wangzi badge row from that.
		badgePersonService.getOneBadgePerson(personID, DJCacheUtil.readCommunityID(), new DataCallbackHandler<Void, Void, MReturnData<List<MBadgePerson>>>() {

			@Override
			public void onSuccess(MReturnData<List<MBadgePerson>> listMReturnData) {
				super.onSuccess(listMReturnData);
				BadgePerson findBadgePerson = new BadgePerson();
				findBadgePerson.setCommunityID(DJCacheUtil.readCommunityID());
				findBadgePerson.setUserID(DJCacheUtil.readPersonID());
				findBadgePerson.setPersonID(DJCacheUtil.readPersonID());
				List<BadgePerson> badgePersonList = badgePersonBDProvider.findOneBadgePerson(findBadgePerson);

				// Nothing happens unless the Wangzi card has been built, since both its view and
				// its badge row are needed.
				if (mbadgesView != null && messageViewWangzi!=null) {
					if (badgePersonList.size() <= 0) {
						mbadgesView.setVisibility(View.GONE);
						messageViewWangzi.getDescView().setVisibility(View.VISIBLE);
						messageViewWangzi.getDescView().setText(mContext.getResources().getString(R.string.wz_no_badge));
						View.OnClickListener click=new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent editIntent = new Intent(mContext, WebActivity.class);
								editIntent.putExtra("category", 24);
								editIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.edit_badgeperson) + "personID="+DJCacheUtil.readPersonID()+"&access_token="+DJCacheUtil.readToken());
								startActivityForResult(editIntent, 16897);
							}
						};
						messageViewWangzi.getDescView().setOnClickListener(click);
					} else {
						mbadgesView.setVisibility(View.VISIBLE);
						messageViewWangzi.getDescView().setVisibility(View.GONE);
					}
					// The row is cleared and refilled even when the list is empty. The click
					// listener set in initWangziHeader stays on the same row view.
					mbadgesView.removeAllViews();
					addBadges(mContext, badgePersonList, mbadgesView);
				}
			}

			@Override
			public void onError(AppException e) {
				super.onError(e);
			}
		});
	}

	@Override
	public void onResume() {
		// Only the field is updated here. The send-queue item shows the new count at the next
		// loadPersonMessage rebuild.
		loadSendQueueCount();
		super.onResume();
	}
	
	private void loadSendQueueCount() {
		try {
			// On an exception the error message is logged and mUploadCount keeps its previous
			// value.
			mUploadCount = mUploadDao.findUploadCountByUid(DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID());
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	@Override
	public void onCapture(String imagePath) {
		// The picked file must exist and be readable. The head view of the active style is passed
		// on, to receive the new image after a successful upload.
		File file = new File(imagePath);
		if (file.exists() && file.canRead()) {
			if (customStyle.equals("PERSONAL_SPACE_CARD_ALS")) {
				uploadFile(messageViewAlashan.getHeadView(), imagePath);
			} else if (customStyle.equals("PERSONAL_SPACE_CARD_WANGZ")) {
				uploadFile(messageViewWangzi.getHeadView(), imagePath);
			} else {
				uploadFile(messageView.getHeadView(), imagePath);
			}

		} else {
			DJToastUtil.showMessage(mContext,mContext.getResources().getString(R.string.text_choose_file_failed));
		}
	}

	@Override
	public void onCapture(List<String> fileList) {
		// do nothing
	}

	/**
	 * 加载文件列表
	 */
	private void loadListView(MobileMainPage mobileMainPage) {
		// Rebuilds the page from a portal layout. Rows are read in order. List rows add their
		// elements to the menu list. A space row adds an empty ApplyElement, which becomes a blank
		// item. Toolbar rows are gathered for the operate block. A style row sets customStyle, and
		// if several appear the last one wins. The ALS and WANGZ styles rebuild the header here.
		// STANDARD brings the standard card back only when another card is shown.
		meItemViewBeans.clear();
		List<MobileMainPageRow> rows = mobileMainPage.getPortalRowList();
		applyElements = new ArrayList<>();
		operateRows= new ArrayList<>();
		for (MobileMainPageRow row : rows) {
			if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PORTALROWTYPE_APPLAY_LIST")) {
				applyElements.addAll(row.getApplyElementList());
			}else if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PORTALROWTYPE_SPACE")){
				applyElements.add(new ApplyElement());
			} else if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PERSONAL_SPACE_CARD_STANDARD")) {
				if (!customStyle.equals("PERSONAL_SPACE_CARD_STANDARD")) {
					initNormalHeader();
				}
				customStyle = "PERSONAL_SPACE_CARD_STANDARD";
			} else if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PERSONAL_SPACE_CARD_ALS")) {
				customStyle = "PERSONAL_SPACE_CARD_ALS";
				initAlashanHeader();
			}else if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PERSONAL_SPACE_CARD_WANGZ")) {
				customStyle = "PERSONAL_SPACE_CARD_WANGZ";
				initWangziHeader();
			}else if (StringUtil.isNotEmpty(row.getPortalRowType())&&row.getPortalRowType().equals("PORTALROWTYPE_APPLAY_TOOLBAR")) {
				operateRows.add(row);
			}
		}
		if (operateRows!=null&&operateRows.size()>0){
			addWholeOperateView(operateRows);
		}
		// Posted so the bounds call runs after this method and the header changes it made have
		// finished.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setViewsBounds(1.0);
			}
		});
		// The chosen style is stored in the cache once every row has been read.
		DJCacheUtil.keepHeader(customStyle);

		// 读取个人信息　
		loadPersonMessage(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image picker sees every result first, so its own request codes reach this switch and
		// fall to the default case.
		imagePickerUtils.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			if (resultCode == 1001) {
				// 问卷调查刷新
				loadPersonMessage(false);
			}
			break;
		case PERSON_EDIT:
			if (resultCode == PERSON_EDIT_SUCCESS) {
				loadPersonMessage(false);
			}
			break;
		case PERSON_BIND_PHONE:
			if (resultCode == PERSON_BIND_PHONE) {
				// 绑定手机号成功，刷新页面
				loadPersonMessage(false);
			}
			break;
		// Unlike the other codes, PERSONREFRESH reloads person data whatever the result code.
		case PERSONREFRESH:
			loadPersonMessage(false);
			break;
		case 16897:
			if (resultCode == 16898) {
				// 勋章编辑返回，刷新勋章
				loadBadgePersons(DJCacheUtil.readPersonID());
			}
			break;
		default:
			break;
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * 上传文件
	 */
	private void uploadFile(final ImageView iv, String filePath) {
		// The picked image is written, smaller, into a new avatar file. If that fails, nothing is
		// uploaded and a failure toast is shown.
		File avatarFile = com.cydetia.mobile.android.tools.file.FileUtil.findUploadAvatar(com.cydetia.mobile.android.tools.file.FileUtil.createPictureName());
		if (ImageUtil.getSmallerImage(filePath, avatarFile)) {
			FileUploadService fileUploadService = new FileUploadService(mContext);
			UploadFileList<FileBean> fileBeens = new UploadFileList<>();
			final FileBean fileBean = new FileBean();
			fileBean.size = avatarFile.length();
			fileBean.name = avatarFile.getName();
			fileBean.filePath = avatarFile.getPath();
			fileBean.fileType = 1;
			fileBeens.add(fileBean);
			// A single public file entry is sent. Every outcome below hides the progress dialog
			// and deletes the temporary avatar file.
			fileBeens.isPublic = true;
			showProgressLoading(mContext.getResources().getString(R.string.processing_uploading), false);
			fileUploadService.uploadFileToCDN(DJCacheUtil.readCommunityID(), 0, fileBeens, new IFileUploadCallback() {
				@Override
				public void onSuccess(UploadFileList<FileBean> fileBeans, boolean paramBoolean) {
					// Only the first entry is read, which matches the single file added above.
					FileBean fileB = fileBeans.get(0);
					MCDNGateway gateway = fileBeans.getCdnUploadToken().getCdnGateway();
					// With no gateway, the HTTPS domain is sent to the server as null.
					String cdnDomainHTTPS = null;
					if (gateway != null)
						cdnDomainHTTPS = gateway.getDomainHTTPS();
					String cdnKey = fileB.fileID;
					String hashCode = fileB.key;
					long size = fileB.size;
					String fileName = fileB.name;
					// 上传头像参数至服务器
					uploadFileParamToServer(DJCacheUtil.readCommunityID(), fileName, cdnDomainHTTPS, hashCode,
							String.valueOf(size), cdnKey,
							new DefaultDataCallbackHandler<Void, Void, Map<String, String>>() {
								@Override
								public void onSuccess(Map<String, String> resultMap) {
									super.onSuccess(resultMap);
									// "0" under Status is the marker that uploadFileParamToServer
									// sets when the server call returns without an exception. Any
									// other map, or null, is treated as a failure.
									if (resultMap != null
											&& resultMap.containsKey("Status")
											&& resultMap.get("Status").equals("0")) {
										// 上传成功，重新加载个人头像
										try {
											// The local file is shown as a center square scaled
											// with 204, so the head updates without fetching the
											// avatar again.
											Bitmap bitmap = ImageUtil.centerSquareScaleBitmap(
													avatarFile.getAbsolutePath(), 204);
											iv.setImageBitmap(bitmap);
											DJToastUtil.showCrouton(mContext, mContext.getResources().getString(R.string.tips_upload_success));
											// The chat integrations refresh their user info only
											// when their switch is on and a token exists. The QiYu
											// avatar URL uses the "1" variant.
											if(Configuration.isSupport(mContext, R.string.QiYu_switch)&&StringUtil.isNotEmpty(DJCacheUtil.readToken())){
												SyQiYuManager.mSyQiYuManager.setRightAvatar(UrlUtil.getPersonAvatarUrl(DJCacheUtil.readPersonID(), "1"));
												SyQiYuManager.mSyQiYuManager.initUserInfo();
											}
											if(Configuration.isSupport(mContext, R.string.im_switch)&&StringUtil.isNotEmpty(DJCacheUtil.readToken())){
												RongCloudEvent.getInstance().initUserInfo(mContext);
											}
											// Clears the locally stored avatar for this person
											// through AvatarUtil.
											AvatarUtil.deleteUserAvatar(mContext, DJCacheUtil.readPersonID());
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										DJToastUtil.showCrouton(mActivity, mContext.getResources().getString(R.string.tips_upload_failed2));
									}
									// 删除临时头像
									avatarFile.delete();

									hideProgressLoading();
								}

								@Override
								public void onError(AppException e) {
									super.onError(e);
									DJToastUtil.showCrouton(mActivity, mContext.getResources().getString(R.string.tips_upload_failed2));
									// 删除临时头像
									avatarFile.delete();

									hideProgressLoading();
								}
							});
				}

				@Override
				public void onLocaleError(UploadFileList<FileBean> fileBeans, String msg, boolean paramBoolean) {
					DJToastUtil.showCrouton(mActivity, msg);
					// 删除临时头像
					avatarFile.delete();

					hideProgressLoading();
				}

				@Override
				public void onUploadError(UploadFileList<FileBean> fileBeans, Object error, boolean paramBoolean) {
					DJToastUtil.showCrouton(mActivity, mContext.getResources().getString(R.string.tips_upload_failed));
					// 删除临时头像
					avatarFile.delete();
					hideProgressLoading();
				}

				@Override
				public void onNoNetwork(UploadFileList<FileBean> fileBeans, String msg, boolean paramBoolean) {
					DJToastUtil.showCrouton(mActivity, msg);
					// 删除临时头像
					avatarFile.delete();
					hideProgressLoading();
				}
			});
		} else {
			DJToastUtil.showCrouton(mActivity, mContext.getResources().getString(R.string.tips_upload_failed));
		}
	}
	
	/**
	 * 上传CDN参数至服务器
	 */
	private void uploadFileParamToServer(final String communityID, final String fileName, final String cdnDomainHTTPS,
			final String originalCDNAddr, final String fileSize, final String etag,
			DefaultDataCallbackHandler<Void, Void, Map<String, String>> defaultDataCallbackHandler) {
		// The provider call runs on MAsyncTask's background path. A normal return yields a map
		// with Status "0", while an exception is printed and leaves the map null for the caller to
		// reject.
		new MAsyncTask<Void, Void, Map<String, String>>(defaultDataCallbackHandler) {
			@Override
			protected Map<String, String> doBackground(Void... params) {
				Map<String, String> map = null;
				try {

					ProviderFactory.getCDNProvider(mContext).uploadCDNParamToServer(communityID, fileName,
							cdnDomainHTTPS, originalCDNAddr, fileSize, etag);
					map = new HashMap<>();
					map.put("Status", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			}
		}.execute();
	}

	/**
	 * 添加勋章
	 */
	public static void addBadges(final Context mContext, List<BadgePerson> badgePersonList, LinearLayout mbadgesView) {
		// 读取缓存文件
		final File badgeImageDir = new File(FilePathUtil.getOpenFolder() + "/badge");
		// Badge images are cached in a badge folder under the open folder. The folder is created
		// on first use.
		if (!badgeImageDir.exists()) {
			badgeImageDir.mkdirs();
		}
		for (final BadgePerson badgePerson : badgePersonList) {
			final RelativeLayout rl_view = (RelativeLayout) View.inflate(mContext,R.layout.view_badge_wangzi, null);
			final ImageView view = (ImageView) rl_view.findViewById(R.id.iv_image);
			final String badgeUrl = badgePerson.getIco();
			// The file name is the MD5 of the icon URL, so the same URL always maps to the same
			// cached file and is downloaded only once.
			final String sole = MD5Utils.generate(badgeUrl);
			final File icoFile = new File(badgeImageDir + "/" + sole);
			if (!icoFile.exists()) {
				// A missing file is downloaded on its own thread, one per badge. The image is set
				// later through view.post, which returns to the UI thread when downloadEnd fires.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ProviderFactory.getFileProvider(mContext).downloadFile(badgeUrl, badgeImageDir.getAbsolutePath(), sole, new IDownloadListener() {
							@Override
							public void downloadStart() {
							}

							@Override
							public void downloadProgress(final int current, final int total) {
							}

							@Override
							public void downloadEnd() {
								view.post(new Runnable() {
									@Override
									public void run() {
										view.setBackgroundDrawable(Drawable.createFromPath(badgeImageDir + "/" + sole));
									}
								});
						}
						});
					}
				}).start();
			} else {
				// 使用本地缓存
				view.setBackgroundDrawable(Drawable.createFromPath(badgeImageDir + "/" + sole));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
			// Each badge gets weight 1, so n badges split the row into n equal parts.
			params.weight = 1;
			mbadgesView.addView(rl_view, params);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the standard card's background image. messageView is always set, because
		// processLogic builds it at start.
		messageView.getBgView().setImageDrawable(null);

		// Unregistering also needs the QiYu switch to be on now. The token is not checked here.
		if(Configuration.isSupport(mContext, R.string.QiYu_switch)){
			if (listener!=null){
				addUnreadCountChangeListener(false);
			}
		}

	}

	private void addUnreadCountChangeListener(boolean flag) {
		// The flag selects registration (true, from setListener) or removal (false, from
		// onDestroy) of the same listener field.
		Unicorn.addUnreadCountChangeListener(listener, flag);
	}

	private void changeJthIcon(ApplyElement applyElement){
		// Called only for app code 059. Known unique codes get replacement icon names, and any
		// other code leaves the element unchanged.
		switch (StringUtil.filterNull(applyElement.getUniqueCode())){
			case "worksshow.menu.myWorks":
				applyElement.setIco("common_iconLeft26_jiatehui_wodezuopin");//我的作品
				break;
			case "sm.menu.charge":
				applyElement.setIco("common_iconLeft26_jiatehui_wodeyue");//我的余额
				break;
			case "customer.menu.service":
				applyElement.setIco("common_iconLeft26_jiatehui_kefu");//我的客服
				break;
			case "store.menu.shoppingcart":
				applyElement.setIco("common_iconLeft26_jiatehui_gouwuche");//我的购物车
				break;
			case "sm.menu.my.orderdeal":
				applyElement.setIco("common_iconLeft26_jiatehui_wodedingdan");//我的订单
				break;
			case "sm.menu.my.feeds":
				applyElement.setIco("common_iconLeft26_jiatehui_wofadexiaoxi");//我发的消息
				break;
			case "store.menu.collection":
				applyElement.setIco("common_iconLeft26_jiatehui_wodeshoucang");//我的收藏
				break;
			case "sm.menu.link":
				applyElement.setIco("common_iconLeft26_jiatehui_bianjiquanjubao");//编辑全局报
				break;
			case "sm.menu.my.feed.favorites":
				applyElement.setIco("common_iconLeft26_jiatehui_woxihuandewenzhang");//我喜欢的文章
				break;
			case "sm.menu.my.feed.send.queue":
				applyElement.setIco("common_iconLeft26_jiatehui_fasongduilie");//发送队列
				break;
			case "sm.menu.invitation":
				applyElement.setIco("common_iconLeft26_jiatehui_yaoqing");//邀请
				break;
			default:
				break;
		}
	}

}
