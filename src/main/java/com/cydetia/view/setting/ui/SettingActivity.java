/*
 * Settings screen that binds its rows in findView, hides some of them based on the app code and
 * customization switches, and sends every click through onClickEvent by view id. findView must run
 * before setListener and processLogic, because both use the fields it assigns. processLogic sets
 * the four switch icons from cached ints. onResume starts FileSizeTask, which writes the cache
 * size into the clear-cache label. The clear-cache action deletes folders on a background task and
 * then resets that label. Most switch values are stored per user under keys built from the cached
 * person ID.
 */
package com.cydetia.view.setting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.update.UpdateManager;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.android.tools.sdcard.SDCardUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.login.ui.IntroActivity;
import com.cydetia.view.login.ui.IntroVideoActivity;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.ui.BlackPersonsListActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.ui.CommonActivity;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.ResourceUtils;
import com.cydetia.view.other.widget.TrackBackGroundButton;

import java.io.File;

public class SettingActivity extends BaseTopActivity {

	/**
	 * Row containers; each one is registered in setListener with this activity as its click
	 * listener, so it reaches onClickEvent by its layout id.
	 */
	private RelativeLayout alter_rl, bind_account_rl, my_address_rl,my_black_list_rl, feedback_rl, new_version_rl, cache_rl, about_rl,rl_language_switch;
	private RelativeLayout intro_rl;
	private TextView cache_tv;
	private TrackBackGroundButton logout_bt;
	private ImageView input_iv;
	/**
	 * The four switch icons use their selected state to show a stored int: selected means the
	 * value is 1.
	 */
	private ImageView sound_iv;
	private ImageView vibrate_iv;
	private ImageView flow_iv;
	private String mUserID;
	
	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.fragment_setting);
		// The person ID is read once, when the layout loads.
		mUserID = DJCacheUtil.readPersonID();
		setSwipeBackEnable(false);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.menu_setting);
		
		alter_rl = (RelativeLayout) findViewById(R.id.alter_rl);
		View alter_rl_line = findViewById(R.id.alter_rl_line);
		bind_account_rl = (RelativeLayout) findViewById(R.id.bind_account_rl);
		my_address_rl = (RelativeLayout) findViewById(R.id.my_address_rl);
		my_black_list_rl = (RelativeLayout) findViewById(R.id.my_black_list_rl);
		// The black list row is hidden only when the app code string equals "128". It is still
		// bound and still gets a listener, so its case stays reachable in code.
		if(Configuration.getAppCode(mContext, R.string.app_code).equals("128")){
			my_black_list_rl.setVisibility(View.GONE);
		}
		feedback_rl = (RelativeLayout) findViewById(R.id.feedback_rl);
		new_version_rl = (RelativeLayout) findViewById(R.id.new_version_rl);
		cache_rl = (RelativeLayout) findViewById(R.id.cache_rl);
		cache_tv = (TextView) findViewById(R.id.cache_tv);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		// App code "020" hides the about row in the same way, by comparing strings.
		if(Configuration.getAppCode(mContext, R.string.app_code).equals("020")){
			about_rl.setVisibility(View.GONE);
		}
		intro_rl = (RelativeLayout) findViewById(R.id.intro_rl);
		rl_language_switch = (RelativeLayout) findViewById(R.id.rl_language_switch);
		logout_bt = (TrackBackGroundButton) findViewById(R.id.logout_bt);
		sound_iv = (ImageView) findViewById(R.id.sound_switch_iv);
		vibrate_iv = (ImageView) findViewById(R.id.vibrate_switch_iv);
		flow_iv = (ImageView) findViewById(R.id.flow_switch_iv);
		input_iv = (ImageView)findViewById(R.id.input_switch_iv);
		
		//导航页开关关闭时隐藏导航页入口
		if (!Configuration.isCustomizationSupport(mContext, R.string.intro_switch)) {
			intro_rl.setVisibility(View.GONE);
		}
		//定制版本隐藏意见反馈
		if (Configuration.isCustomization(mContext)) {
			feedback_rl.setVisibility(View.GONE);
		}

		// The password row is hidden only when both the password switch and the gesture switch are
		// off. Its divider is hidden along with it.
		if (!Configuration.isCustomizationSupport(mContext, R.string.modipassword_switch) && !Configuration.isCustomizationSupport(mContext, R.string.OpenGestures)) {
			alter_rl.setVisibility(View.GONE);
			alter_rl_line.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		alter_rl.setOnClickListener(this);
		bind_account_rl.setOnClickListener(this);
		my_address_rl.setOnClickListener(this);
		my_black_list_rl.setOnClickListener(this);
		feedback_rl.setOnClickListener(this);
		new_version_rl.setOnClickListener(this);
		cache_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		intro_rl.setOnClickListener(this);
		rl_language_switch.setOnClickListener(this);
		logout_bt.setOnClickListener(this);
		sound_iv.setOnClickListener(this);
		vibrate_iv.setOnClickListener(this);
		flow_iv.setOnClickListener(this);
		input_iv.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			// The topbar back arrow closes this screen.
			case R.id.topbar_left:
				finish();
				break;
			case R.id.alter_rl:
				Intent securityIntent = new Intent(mContext, securitySettingActivity.class);
				startActivity(securityIntent);
				break;
			case R.id.bind_account_rl:
				//未登录时，只允许查看，不可操作
				if (Configuration.ExpState.ExpStateNo == Configuration.getMISEXP(mContext)) {
					Intent bindIntent = new Intent(mContext, BindAccountActivity.class);
					startActivity(bindIntent);
				} else {
					DJToastUtil.showHintToast(mContext, getResources().getString(R.string.prompt_nologin));
				}
				break;
			case R.id.my_address_rl:
				Intent addressIntent = new Intent(mContext, WebActivity.class);
				addressIntent.putExtra("category", 21);
				addressIntent.putExtra("title", getResources().getString(R.string.title_my_address));
				// The URL is the web host, then the address path, then "?access_token=" and the
				// cached token. For example, path "/a" and token "t" give host +
				// "/a?access_token=t".
				addressIntent.putExtra("web_url", (BaseConfiguration.getWebHost(mContext) + getResources().getString(R.string.my_address_path) + "?access_token=" + DJCacheUtil.readToken()));
				startActivity(addressIntent);
				break;
			case R.id.my_black_list_rl:
				Intent blackIntent = new Intent(mContext, BlackPersonsListActivity.class);
				startActivity(blackIntent);
				break;
			case R.id.new_version_rl:
				// This is the opposite of the bind guard. The break inside the if leaves the
				// switch before any update check starts.
				if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
					DJToastUtil.showHintToast(mContext, getResources().getString(R.string.prompt_nologin));
					break;
				}
				
				// If the update manager reports an install, the whole app exits through
				// mApplication.exitApp(null). onFinish does nothing.
				UpdateManager updateManager = UpdateManager.getUpdateManager(new UpdateManager.OnOperateListener() {
					
					@Override
					public void onInstall() {
						mApplication.exitApp(null);
					}
					
					@Override
					public void onFinish() {
						
					}
				}, false);
				
				updateManager.checkAppUpdate(mContext, true);
				break;
			case R.id.cache_rl:
				// This confirm dialog has a title and two buttons. Cancel only dismisses it, and
				// the submit listener does the clearing.
				showConfirmPrompt(
						getResources().getString(R.string.alert_title_propmpt),
						getResources().getString(R.string.prompt_cache_clear), 
						getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},
						getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// If the SD card check fails, the method returns before the
								// progress dialog appears, so no spinner is left on screen.
								if (!SDCardUtil.checkSDCardState()) {
									
									DJToastUtil.showMessage(mContext, getResources().getString(R.string.setting_check_sdcard));
									
									return;
								}
								
								// The progress dialog shown here is hidden in onPostExecute
								// whether the deletion succeeds or fails.
								progressShow(getResources().getString(R.string.processing_waiting), false);
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected void onPostExecute(Boolean result) {
										// The success message and the plain label without a size
										// appear only when both folders were deleted; otherwise the
										// failure message shows and the label keeps its size.
										progressHide();
										if (!result) {
											DJToastUtil.showCrouton(mContext, getResources().getString(R.string.prompt_failure));
											return;
										}
										DJToastUtil.showCrouton(mContext, getResources().getString(R.string.setting_clear_success));
										cache_tv.setText(getResources().getString(R.string.setting_clear_cache));
									}

									@Override
									protected Boolean doInBackground(Void... params) {
										// The image loader cache is cleared first, no matter what
										// happens with the folder deletions that follow.
										ImageLoader.clearCache();

										// If the application holds a CommonActivity instance, it
										// is finished from this background thread before the
										// folders are deleted.
										CommonActivity activity = ((GlobalApplication) GlobalApplication.getContext()).getInstanceCommonActivity();
										if(activity !=null){
											activity.myFinish();
										}
										// 清除更新apk缓存，成功后再清除自定义apk下载目录
										boolean res = FileUtil.deleteFile(FileUtil.getUpdateFolder())
												&& FileUtil.deleteFile(FileUtil.getDownloadFolder());
										return res;
									}
								}.execute();
							}
						});
				break;
			case R.id.about_rl:
				Intent aboutIntent = new Intent(mContext, AboutActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.feedback_rl://意见反馈
				Intent feedBackIntent = new Intent(mContext, WebActivity.class);
				feedBackIntent.putExtra("category", 6);
				feedBackIntent.putExtra("title", getResources().getString(R.string.setting_advice_feedback));
				feedBackIntent.putExtra("web_url", (BaseConfiguration.getWebHost(mContext) + getString(R.string.form_show) + getString(R.string.form_feedback)));
				startActivity(feedBackIntent);
				break;
			case R.id.intro_rl:
				//有视频资源且配置为视频优先时启动视频，否则启动导航页
				if(!(ResourceUtils.getResourceID(mContext, "media", "raw", 0) == 0) && Configuration.getIntroSort(mContext).equals("VideoThanGuide")){
					startActivity(new Intent(mContext, IntroVideoActivity.class));
				}else{
					Intent intent = new Intent(mContext, IntroActivity.class);
					// The guide intro receives the background and logo string arrays as the
					// "background" and "image" extras.
					String[] strbg = mContext.getResources().getStringArray(R.array.intro_background);
					String[] strimg = mContext.getResources().getStringArray(R.array.intro_logo);
					intent.putExtra("background", strbg);
					intent.putExtra("image", strimg);
					startActivity(intent);
				}
				
				// The transition animation is turned off for whichever intro was started.
				overridePendingTransition(0, 0);
				break;
			case R.id.sound_switch_iv:
				// The key is the current person ID joined to "SoundMode" by
				// makeupStringWithUnderline, and it is re-read on each tap. An unset value reads
				// as 1, meaning on. The flip maps 1 to 0 and any other value to 1, so a first tap
				// on an unset key stores 0 and clears the icon.
				int soundswitch = CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SoundMode"), 1);
				soundswitch = soundswitch == 1 ? 0:1;
				
				CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SoundMode"), soundswitch);
				sound_iv.setSelected(soundswitch == 1);
				break;
			case R.id.vibrate_switch_iv:
				// Vibrate uses the same per-user key scheme, the same default of 1 and the same
				// flip, with the suffix "VibrateMode".
				int vibrateswitch = CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "VibrateMode"), 1);
				vibrateswitch = vibrateswitch == 1 ? 0:1;
				
				CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "VibrateMode"), vibrateswitch);
				vibrate_iv.setSelected(vibrateswitch == 1);
				break;
			case R.id.flow_switch_iv:
				// The traffic-saving switch follows the same pattern under "SaveTrafficMode", with
				// a default of 1.
				int flowswitch = CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SaveTrafficMode"), 1);
				flowswitch = flowswitch == 1 ? 0:1;
				
				CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SaveTrafficMode"), flowswitch);
				flow_iv.setSelected(flowswitch == 1);
				break;
			case R.id.input_switch_iv:
				// The secure-input key is shared by all users and defaults to 0. The first tap on
				// an unset key therefore stores 1 and selects the icon.
				int inputswitch = CacheAppData.readInt(mContext, "securityInputMode", 0);
				inputswitch = inputswitch == 1?0:1;
				CacheAppData.keepInt(mContext, "securityInputMode", inputswitch);
				input_iv.setSelected(inputswitch == 1);
				break;
			case R.id.rl_language_switch:
				Intent languageIntent = new Intent(mContext, LanguageSwitchActivity.class);
				startActivity(languageIntent);
				break;
			case R.id.logout_bt:
				// The logout confirm passes no title, only the message and the two buttons. Cancel
				// just dismisses it.
				showConfirmPrompt(getResources().getString(R.string.prompt_exit_sure), 
						getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},
						getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Any held CommonActivity is finished before doLogout runs,
								// matching the order used when clearing the cache.
								CommonActivity activity = ((GlobalApplication) GlobalApplication.getContext()).getInstanceCommonActivity();
								
								if(activity != null){
									activity.myFinish();
								}
								NormalUtils.doLogout(mContext, mApplication, false);
							}
						});
				break;
			default:
				// Any id without its own case shows the not-yet-available message.
				DJToastUtil.showMessage(mContext, getResources().getString(R.string.setting_unfulfilled));
				break;
		}
	}

	
	
	@Override
	protected void processLogic() {
		// The icons start from the same keys and defaults that the toggles use, so their initial
		// state matches what a tap would read.
		sound_iv.setSelected(CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SoundMode"), 1) == 1);
		vibrate_iv.setSelected(CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "VibrateMode"), 1) == 1);
		flow_iv.setSelected(CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SaveTrafficMode"), 1) == 1);
		input_iv.setSelected(CacheAppData.readInt(mContext, "securityInputMode", 0) == 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The size task is started again on every resume. The label therefore updates after
		// returning from another screen, and the image loader cache directory is the folder
		// measured.
		new FileSizeTask().execute(ImageLoader.getCacheDirectory());
	}

	@Override
	public String getPageID() {
		return "Setting";
	}

	/**
	 * Extends the framework's own AsyncTask class, not android.os.AsyncTask. It measures a folder
	 * in doInBackground and shows the total on the UI side.
	 */
	private class FileSizeTask extends com.cydetia.mobile.android.framework.handler.AsyncTask<File, Void, Long> {

		@Override
		protected Long doInBackground(File... params) {
			// When called with no folder, the measured size is 0.
			if (params.length <= 0) {
				return 0L;
			}
			
			try {
				// Any exception from measuring is printed and falls through to a size of 0, so the
				// label still gets a total.
				return FileUtil.getFileSize(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0L;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			
			//加上临时下载目录的size
			long downloadFolderSize = DJCacheUtil.readLong(mContext, "DownloadFolderSize", 0L);
			
			// The stored download-folder size is added to the measured cache size. For example, 0
			// measured plus 2048 stored gives 2048.
			result += downloadFolderSize;
			// When the total is 0, the label is left unchanged and shows no size in parentheses.
			if (result > 0) {
				String cacheStr = FileUtil.FormetFileSize(result);
				cache_tv.setText(getResources().getString(R.string.setting_clear_cache)
						+ "(" + cacheStr + ")");
			}
		}
	}
}
