/*
 * Boots app-wide services in a fixed order and keeps state that screens share. attachBaseContext
 * installs Tinker. onCreate then configures Bugly hot updates before calling super and sets the
 * install channel for analytics and crash reporting. It initializes IM and the QiYu_switch service
 * only when their switches are on. Screens read and replace the preset menus, topic presets,
 * listeners and XWalk view maps held here. A lifecycle callback counts started activities to
 * detect a return from the background, and after a configured idle interval it sends the member to
 * a gesture lock or login screen.
 */
package com.cydetia.view.other.context;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.BaseApplication;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.DjIMContext;
import com.cydetia.view.im.util.RongCloudEvent;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.login.ui.LockActivity;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.login.ui.SplashActivity;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.qrcode.listener.IProcessScanListener;
import com.cydetia.view.other.libs.wxlogin.listener.IWXBindListener;
import com.cydetia.view.other.receiver.KickedOfflineReceiver;
import com.cydetia.view.other.receiver.NetChangeReceiver;
import com.cydetia.view.other.ui.CommonActivity;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.stat.StatConfig;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.chromium.base.ApplicationStatus;
import org.xwalk.core.XWalkPreferences;

public class GlobalApplication extends BaseApplication {

    private Map<String, List<String>> customMainPageMap; //自定义主页面菜单
    /**
     * Static reference to the application, set in onCreate; getContext returns null until then.
     */
    private static Context mContext;
    private List<IWXBindListener> wxListeners = new ArrayList<IWXBindListener>();
    private List<TopicPreset> topicPresetList;
    private List<PresetMenu> presetMenuList;
    private Map<String, String> tagNamesToIcons;
    private IProcessScanListener scanListener = null;
    /**
     * Number of activities between onStart and onStop; zero means no activity of the app is
     * started.
     */
    private int activityCount = 0;
    /**
     * firstTime records when the app last came to the foreground and lastTime when the count last
     * fell to zero, both in epoch milliseconds; lastTime stays 0 until every activity has stopped
     * once.
     */
    private long firstTime = 0;
    private long lastTime = 0;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installed as soon as the base context is attached, before onCreate and the Bugly setup
        // in initBuglyHotUpdata run.
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the StrictMode policies and Beta settings are in place
        // before the base class starts.
        initBuglyHotUpdata();
        super.onCreate();
        StatisticsDataAPI.instance(this);

        String channel = WalleChannelReader.getChannel(this);
        // A blank channel read from the APK falls back to "cydetia", and that same value is then
        // handed to both StatConfig and Bugly.
        if(StringUtil.isBlank(channel)) channel = "cydetia";
        Log.d("channel:",""+channel);
        //set Mta channelID
        StatConfig.setInstallChannel(channel);
        //set Bugly channelID
        Bugly.setAppChannel(this, channel);

        mContext = this;
        // mContext must be assigned first because it is what CrashHandler and the later
        // Configuration checks receive.
        CrashHandler.getInstance().init(mContext);
        //初始化bugly崩溃上报
        CrashReport.initCrashReport(getApplicationContext());
        DJCacheUtil.init();
        
        topicPresetList = new ArrayList<TopicPreset>();
        presetMenuList = new ArrayList<PresetMenu>();
        tagNamesToIcons = new HashMap<String, String>();

        if (Configuration.isSupport(mContext, R.string.im_switch))
        {
          //融云初始化
          RongIM.init(this);
          RongCloudEvent.init(this);
          DjIMContext.init(this);
          // network changes reconnect IM (a manifest receiver no longer gets them)
          registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
          // signed in elsewhere: tell the member and log out
          KickedOfflineReceiver.register(this);
        }

        //初始化XWalkView配置
        initXwalkView();
        ApplicationStatus.initialize(this);
        //注册七鱼客服
        if (Configuration.isSupport(mContext, R.string.QiYu_switch))
        {
            SyQiYuManager.init(this);
        }
        registerActivityCallbacks();
    }

    public static Context getContext(){
		return mContext;
	}

    public List<TopicPreset> getTopicPresetList(){
    	return topicPresetList;
    }

    public void addTopicPresetList(List<TopicPreset> topicPresetList){
    	// Replaces the contents in place, so a list obtained earlier from getTopicPresetList sees
    	// the change; a null argument just leaves the list empty.
    	this.topicPresetList.clear();
    	if (topicPresetList != null) {
    		this.topicPresetList.addAll(topicPresetList);
		}
    }

    public List<PresetMenu> getPresetMenuList(){
    	return presetMenuList;
    }


    /**
     * Rebuilds the name-to-icon map from the new menus, skipping null entries and null names; with
     * duplicate names the last menu's icon wins, while menuWithTagName returns the first match.
     * The argument must not be null, as addAll runs on it before any check.
     */
    public void addPresetMenuList(List<PresetMenu> presetMenuList){
    	this.presetMenuList.clear();
		this.presetMenuList.addAll(presetMenuList);
		if (tagNamesToIcons == null) {
			tagNamesToIcons = new HashMap<String, String>();
		}
		tagNamesToIcons.clear();
		for (PresetMenu presetMenu : presetMenuList) {
			if (presetMenu != null && presetMenu.getmName() != null) {
				tagNamesToIcons.put(presetMenu.getmName(), presetMenu.getIcon());
			}
		}
    }

    public void exitToMainActivity(Context context){
         exitToMainActivity(context, null);
    }
    
    
    public void exitApp(DJCacheUtil.ClearType type)	{
    	// A CommonActivity is finished first only when a token is stored and the company_key
    	// resource equals the fixed value here; the base exitApp then runs, and cached data is
    	// cleared only for a non-null type.
    	if (StringUtil.isNotEmpty(DJCacheUtil.readToken()) && mContext.getResources().getString(R.string.company_key).equals("6816471952741844684")) {
    		CommonActivity instanceCommonActivity = getInstanceCommonActivity();
    		if (instanceCommonActivity != null) {
    			instanceCommonActivity.myFinish();
    		}
		}
    	super.exitApp();
    	if (type != null) {
    		DJCacheUtil.clear(type);
		}

    }
    
    public void exitToMainActivity(Context context,Intent data){
        // Passes null, so no cached data is cleared before MainActivity is started.
        exitApp(null);

        if(data == null){
            data = new Intent();
        }

        // setClass replaces any component already set on the intent, while its extras and flags
        // are kept for MainActivity.
        data.setClass(context , MainActivity.class);
        context.startActivity(data);
    }

    public String getIconByTagNames(String tagNames) {
    	// Returns null when the map or the name is null, or when no preset menu carries that name.
    	return tagNamesToIcons != null && tagNames != null ? tagNamesToIcons.get(tagNames):null;
    }

    public List<IWXBindListener> getWxListeners()
    {
      return wxListeners;
    }

	public PresetMenu menuWithTagName(String tagName) {
		PresetMenu pm = null;

		if (StringUtil.isNotEmpty(tagName) && presetMenuList != null) {
			for (PresetMenu temp : presetMenuList) {
				if (temp != null) {
					if (tagName.equals(temp.getmName())) {
						pm = temp;
						break;
					}
				}
			}

		}

		return pm;
	}


	public PresetMenu menuWithTagID(String tagID) {
		PresetMenu pm = null;

		if (StringUtil.isNotEmpty(tagID) && presetMenuList != null) {
			for (PresetMenu temp : presetMenuList) {
				if (temp != null) {
					if (tagID.equals(temp.getmID())) {
						pm = temp;
						break;
					}
				}
			}

		}

		return pm;
	}

	public IProcessScanListener getScanListener() {
		return scanListener;
	}

	public void setScanListener(IProcessScanListener scanListener) {
		this.scanListener = scanListener;
	}

	private Intent data;

    public Intent getData()
    {
      return data;
    }

    public void setData(Intent data)
    {
      this.data = data;
    }

  //配置xwalkview 的各项初始化值
    private void initXwalkView() {
        /**
         * 关闭XWalkView的多窗口功能
         */
        XWalkPreferences.setValue("support-multiple-windows", false);
        /**
         * 是否允许本地文件跨域访问
         */
        XWalkPreferences.setValue("allow-universal-access-from-file", false);
        /**
         * 是否打开远程调试模式
         */
        XWalkPreferences.setValue("remote-debugging", false);
        /**
         * JS端代码是否可以打开新窗口
         */
        XWalkPreferences.setValue("javascript-can-open-window", true);
        /**
         * XWalkView是否支持动画
         */
        XWalkPreferences.setValue("animatable-xwalk-view", false);
    }


    private Map<String,Object> xWalkViewMap = new HashMap<String, Object>(); //加载过的xWalkview
    private Map<String,String> viewInfoUniqueParamNameMap = new HashMap<String, String>(); //存储UniqueParamName
    private Map<String,String> viewInfoRUniqueParamValueMap = new HashMap<String, String>(); //存储RUniqueParamValue

    /**
     * Getters return the live maps and setters replace the whole map, so entries stay until a
     * setter swaps the map.
     */
    public Map<String, Object> getXWalkViewMap() {
        return xWalkViewMap;
    }

    public void setxWalkViewMap(Map<String, Object> xWalkViewMap) {
        this.xWalkViewMap = xWalkViewMap;
    }

    public Map<String, String> getViewInfoUniqueParamNameMap() {
        return viewInfoUniqueParamNameMap;
    }

    public void setViewInfoUniqueParamNameMap(Map<String, String> viewInfoUniqueParamNameMap) {
        this.viewInfoUniqueParamNameMap = viewInfoUniqueParamNameMap;
    }

    public Map<String, String> getViewInfoRUniqueParamValueMap() {
        return viewInfoRUniqueParamValueMap;
    }

    public void setViewInfoRUniqueParamValueMap(Map<String, String> viewInfoRUniqueParamValueMap) {
        this.viewInfoRUniqueParamValueMap = viewInfoRUniqueParamValueMap;
    }

    public Map<String, List<String>> getCustomMainPageMap() {
        return customMainPageMap;
    }

    public void setCustomMainPageMap(Map<String, List<String>> customMainPageMap) {
        this.customMainPageMap = customMainPageMap;
    }

    /**
     * 获取当前处于实例状态的CommonActivity，没有则返回null
     */
    public CommonActivity getInstanceCommonActivity() {
    	// aList is the activity list kept by the base class; the first CommonActivity with
    	// isInstance set is returned.
    	CommonActivity instanceActivity = null;
		for (Activity item : aList) {
			if (item instanceof CommonActivity) {
				if (((CommonActivity)item).isInstance == true) {
					instanceActivity = (CommonActivity) item;
					break;
				}
			}
		}
		return instanceActivity;
	}

    private void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				// When the last started activity stops, the time is stored so the next start can
				// measure how long the app sat in the background.
				activityCount--;
				if (activityCount == 0) {
		            lastTime = System.currentTimeMillis();
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				// The check runs only when nothing is started yet, that is when the app comes to
				// the foreground, and never for SplashActivity, which still counts once started
				// below.
				if ((activityCount == 0) && !(activity instanceof SplashActivity)) {
					firstTime = System.currentTimeMillis();
					
					Integer GesturesResignActiveIntervalTime = 0;
					if (StringUtil.isNotEmpty(mContext.getResources().getString(R.string.GesturesResignActiveIntervalTime))) {
						// The resource must be a decimal integer of seconds, or valueOf throws
						// NumberFormatException; an empty string keeps the interval at 0.
						GesturesResignActiveIntervalTime = Integer.valueOf(mContext.getResources().getString(R.string.GesturesResignActiveIntervalTime));
					}
		            // Example: with an interval of 300, the limit is 300000 ms, which a return
		            // after 6 minutes (360000 ms) exceeds and a return after 4 minutes (240000 ms)
		            // does not. While lastTime is still 0, the gap is the whole epoch time, so the
		            // test passes for any realistic interval.
		            if (Configuration.isSupport(mContext, R.string.WhetherEveryTimeLogin) && (Configuration.isSupport(mContext, R.string.OpenGestures)) && 
		            		((firstTime - lastTime) > (GesturesResignActiveIntervalTime * 1000))) {
						// The flag is stored per person under a key built from the person id and
						// "lockPattern", and defaults to 0 when unset.
						int lockPattern = CacheAppData.readInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(),"lockPattern"),0); //判断打开登录手势密码
						// The lock screen needs both the flag at 1 and a stored token; otherwise
						// this branch opens the login screen, even without a token.
						if (lockPattern == 1 && StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
		            		Intent lockIntent = new Intent(mContext, LockActivity.class);
		            		activity.startActivity(lockIntent);
						}else {
		                    Intent intent=new Intent(mContext,LoginActivity.class);
		                    intent.putExtra("WhetherEveryTimeLogin", true); 
		                    activity.startActivity(intent);
						}
		            }else if (StringUtil.isNotEmpty(DJCacheUtil.readToken()) && Configuration.isSupport(mContext, R.string.WhetherEveryTimeLogin) &&
		            		((firstTime - lastTime) > (GesturesResignActiveIntervalTime * 1000))) {
		                // In practice this branch is reached only when OpenGestures is off, since
		                // its other two conditions repeat the first test; it also needs a stored
		                // token.
		                Intent intent=new Intent(mContext,LoginActivity.class);
		                intent.putExtra("WhetherEveryTimeLogin", true); 
		                activity.startActivity(intent);
		            }
		        }
				// Incremented after the check, so the check sees the count from before this start.
				activityCount++;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
			}
			
			@Override
			public void onActivityResumed(Activity activity) {

			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				
			}
		});
		
	}

    public LinkedList<Activity> getActivityList() {
        return aList;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void setStrictMode() {
        // The thread policy permits everything, while the VM policy detects every violation and
        // only logs it.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    protected void initBuglyHotUpdata() {
        setStrictMode();

        // 设置是否开启热更新能力
        Beta.enableHotfix = true;
        // 设置是否自动下载补丁
        Beta.canAutoDownloadPatch = true;
        // 设置是否提示用户重启
        Beta.canNotifyUserRestart = false;
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true;

        /**** Beta高级设置*****/
        /**
         * 全量升级状态回调
         */
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeFailed(boolean b) {
            }

            @Override
            public void onUpgradeSuccess(boolean b) {
            }

            @Override
            public void onUpgradeNoVersion(boolean b) {
            }

            @Override
            public void onUpgrading(boolean b) {
            }

            @Override
            public void onDownloadCompleted(boolean b) {

            }
        };

        // 补丁回调接口
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFileUrl) {
            }
            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
            }
            @Override
            public void onDownloadSuccess(String patchFilePath) {
            }
            @Override
            public void onDownloadFailure(String msg) {
            }
            @Override
            public void onApplySuccess(String msg) {
            }
            @Override
            public void onApplyFailure(String msg) {
            }
            @Override
            public void onPatchRollback() {
            }
        };

        // 初始化Bugly SDK，第三个参数为调试模式
        Bugly.init(this, getResources().getString(R.string.bugly_id), false);
    }
}
