/*
 * Static helpers used across the app's screens. They end a user session, theme a root view's
 * background, resolve menu icons, route portal menu entries and scanned-code actions to screens,
 * and convert between byte arrays and hex text. Logout tears down push, caches, customer-service
 * chat, the HTTP session, cookies in both the system WebView and the XWalk engine, and the Rong IM
 * connection, then sends the user to a visitor, guest or login screen chosen by a stored entry
 * type. Menu routing checks a menu's status and access rules first, then branches on its open type
 * and code to build an Intent. The class keeps no state apart from one public static string, and
 * otherwise works on its arguments and on app-wide singletons such as ThemeEngine, DJCacheUtil and
 * SyQiYuManager.
 */
package com.cydetia.view.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.provider.httpClient.HttpClientFactory;
import com.cydetia.mobile.android.framework.service.BaseServiceFactory;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.mobile.esn.model.common.MBasicTransInfo;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.contact.ui.CommunityCategoryActivity;
import com.cydetia.view.contact.ui.InviteActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.ui.SessionListActivity;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.VisitorCommunityUtil;
import com.cydetia.view.me.ui.MyFeedActivity;
import com.cydetia.view.me.ui.PersonFavActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.push.MPushMessageUtil;
import com.cydetia.view.other.component.qrcode.ui.QrcodeResultActivity;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.pay.model.MProduct4Qy;
import com.cydetia.view.setting.ui.SendingActivity;
import com.cydetia.view.setting.ui.SettingActivity;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiyukf.unicorn.api.Unicorn;

import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

import org.xwalk.core.XWalkCookieManager;

/**
 * 正常分类的工具类
 */
public class NormalUtils {
	
	/**
	 * Package name string of the Rong IM library's ipc package; it is public and not final, so any
	 * code can reassign it.
	 */
	public static String RONG_PACKAGENAME = "io.rong.imlib.ipc" ;
    /**
     * Kill这个包的后台进程
     * @param context
     * @param packageName
     */
    public static void killThisPackageIfRunning(Context context, String packageName) {
        // Nothing checks whether the package is running: the kill request is sent every time. The
        // platform only acts on that package's background processes and needs the
        // KILL_BACKGROUND_PROCESSES permission.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
    }
    
    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {
        // Finds the name by matching this process's pid against the system's list of running app
        // processes.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        // Reached only when no entry in the list has this pid, so callers must handle a null name.
        return null;
    }
    
    /**
     * 注销
     */
    public static void doLogout(Context mContext, GlobalApplication mApplication, boolean reLogin) {
        // Push is stopped first, before the caches that hold the session are cleared by exitApp
        // below.
        MPushMessageUtil.stopPush(mContext);

        // Drops the cached bottom menu configuration so the next signed-in user builds it afresh.
        ConfigManager.bottoms = null;

        // Clears every cache type through the application object; the steps below still read the
        // entry type and saved credentials from CacheAppData.
        mApplication.exitApp(DJCacheUtil.ClearType.ClearTypeAll);

        // The customer-service product list and the Unicorn user info are reset only when the QiYu
        // switch is on; the null check lets logout run before SyQiYuManager has an instance.
        if (Configuration.isSupport(mContext, R.string.QiYu_switch)) {
            if (SyQiYuManager.mSyQiYuManager != null) {
                SyQiYuManager.mSyQiYuManager.getMProduct4QyList().clear();
            }
            // 七鱼IM退出登录
            Unicorn.setUserInfo(null);

        }

        Intent intent = new Intent();
        // Entry type picks the next screen. 1 means visitor mode into a fixed community, 2 means
        // guest browsing of community categories, and anything else, including the default -1 when
        // nothing is stored, means the login screen.
        int type = CacheAppData.readInt(mContext, "mobile.enter.type", -1);
        // Visitor mode keeps the stored enterCommunityID as the current community and sets the
        // person ID to "guest" before opening the main screen.
        if (type == 1) {
            DJCacheUtil.keepCommunityID(CacheAppData.read(mContext, "enterCommunityID"));
            DJCacheUtil.keepPersonID(mContext, "guest");
            intent.setClass(mContext, MainActivity.class);
        } else if (type == 2) {
            DJCacheUtil.keepPersonID(mContext, "guest");
            intent.setClass(mContext, CommunityCategoryActivity.class);
            intent.putExtra("noLogin", 1);
        } else {
            intent.putExtra("communityName", DJCacheUtil.read("communityName"));
            intent.setClass(mContext, LoginActivity.class);

            // 重新登录时带上已保存的用户名和密码
            if(reLogin){
                intent.putExtra("Username", CacheAppData.read(mContext, "Username"));
                if(Configuration.ExpState.ExpStateNo == Configuration.getMISEXP(mContext)){
                    intent.putExtra("Password", CacheAppData.read(mContext, "Password"));
                }
            }
        }

        // The next screen is requested before the HTTP session and cookies are cleared, so that
        // clearing runs afterwards on this thread.
        mContext.startActivity(intent);

        // http会话清除
        HttpClientFactory.removeSession();
        // 清空cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Session, all and expired cookies are removed from the platform WebView store; the same
        // three calls are repeated for XWalk because that engine keeps its own cookie store.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.removeExpiredCookie();

        // A new XWalkCookieManager is built on each logout just to issue the removal calls.
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        xWalkCookieManager.removeAllCookie();
        xWalkCookieManager.removeSessionCookie();
        xWalkCookieManager.removeExpiredCookie();

        // A basic sync request is sent after cookies are cleared; success only runs the default
        // handler and errors are ignored, so logout never waits for or fails on this call.
        BaseServiceFactory.getSynchService(mContext).basic(new DefaultDataCallbackHandler<Void, Void, MBasicTransInfo>() {

            @Override
            public void onSuccess(MBasicTransInfo result) {
                super.onSuccess(result);
            }

            @Override
            public void onError(AppException e) {

            }
        });


        //登出rongCloud
        if (Configuration.isSupport(mContext, R.string.im_switch)) {
            // Rong IM is disconnected last, and only when the IM switch is enabled for this build.
            ConnectRongUtils.disconectRong(mContext);
        }
    }
    /**
     * 设置门户背景颜色
     */
    public static void setPortalBg(final View rootView) {

        // Both values come from the current theme; the style key is spelled "backgroudStyle" and
        // must stay that way to match the theme property name.
        String imgID = ThemeEngine.getInstance().getProperties(
                "backgroundImage");
        String bgStyle = ThemeEngine.getInstance().getProperties(
                "backgroudStyle");

        // Style "1" shows the background image, any other non-empty style shows the theme colour,
        // and a missing or empty style also falls back to the image.
        if (StringUtil.isNotEmpty(bgStyle)) {
            if (bgStyle.equals("1")) {
                setBgImg(rootView, imgID);
            } else {
                rootView.setBackgroundDrawable(null);
                rootView.setBackgroundColor(ThemeEngine.getInstance().getColor("backgroundColor",
                        R.color.color_edeef2));
            }
        } else {
            setBgImg(rootView, imgID);
        }
    }

    /**
     * Shared by setPortalBg. It shows the theme image when an ID is given and the theme background
     * colour otherwise, including when the download fails.
     */
    private static void setBgImg(final View rootView, String imgID) {
        if (StringUtil.isNotBlank(imgID)) {
            // Download URL is built from the current community ID, the image ID and a fixed "1"
            // argument.
            String url = UrlUtil.getPictureDownloadUrl(
                    DJCacheUtil.readCommunityID(), imgID, "1");
            // The image loads asynchronously; rootView is captured by the listener, so the
            // background changes when loading finishes, possibly after the caller has returned.
            ImageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A null bitmap leaves the current background untouched rather than falling
                    // back to the colour.
                    if (bitmap != null) rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // On failure the drawable is cleared before the colour is set, so no earlier
                    // image stays visible behind the fallback colour.
                    rootView.setBackgroundDrawable(null);
                    rootView.setBackgroundColor(ThemeEngine.getInstance().getColor("backgroundColor",
                            R.color.color_edeef2));
                }
            });
        } else {
            // Blank image ID: same fallback as a failed download, using ThemeEngine's
            // backgroundColor lookup with color_edeef2.
            rootView.setBackgroundDrawable(null);
            rootView.setBackgroundColor(ThemeEngine.getInstance().getColor("backgroundColor",
                    R.color.color_edeef2));
        }
    }

    /**
     * 根据应用指定的ICON，获取到正常的ICON
     * @param mContext
     * @param icon
     * @return
     */
    public static Integer getTopicIcon(Context mContext, String icon) {
        // Result is a string resource ID, looked up by name in this package's "string" resources
        // rather than drawables.
        Integer iconId = 0;
        try {
            if (StringUtil.isNotBlank(icon)) {
                // getIdentifier returns 0 when no string resource has this name; e.g. an unknown
                // name such as "icon_x" leaves iconId at 0.
                iconId = mContext.getResources().getIdentifier(icon, "string", mContext.getPackageName());
            }
        } catch (Exception e) {
            // Lookup errors are logged and treated like a missing resource, so this method never
            // throws to its caller.
            Logger.E("djsq", "获取应用ICON出错", e);
        }
        // Any 0 result, from a blank name, an unknown name or an exception, becomes
        // icon_topic_default, so callers always get a usable resource ID.
        return iconId == 0 ? R.string.icon_topic_default : iconId;
    }


    /**
     * 根据菜单的打开方式和代码打开对应的界面
     * @param mContext
     * @param presetMenu 指定的Menu
     */
    public static void doEnterActivity(Context mContext, PresetMenu presetMenu) {
        // A status of exactly 0 blocks the menu with a "not displayed" toast; a null status counts
        // as enabled.
        if (presetMenu.getStatus() != null && presetMenu.getStatus() == 0 ) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.new_ac_content_display_no));
            return;
        }
        // The all-community entry skips the visitor access check; every other code must pass
        // checkPresetMenuAccessControl or nothing happens. The open type (native, webview, pending
        // or other) then picks the branch and the code picks the screen.
        String pageCode = presetMenu.getCode();
        // 全部社区目录不做访问控制检查
        if ("sm.menu.allCommunity".equalsIgnoreCase(pageCode)
                || VisitorCommunityUtil.checkPresetMenuAccessControl(mContext, presetMenu)) {

            //如果是原生界面则根据代码跳转
            if ("native".equalsIgnoreCase(presetMenu.getOpenType())) {
                //直接拨打电话
                if ("phone".equalsIgnoreCase(pageCode)) {
                    // The menu's content is used as the phone number to dial.
                    IntentUtil.telToSomeOne(mContext, presetMenu.getContent());
                    //签到
                } else if ("sm.menu.signon".equalsIgnoreCase(pageCode)) {
                    IntentUtil.openSignIN(mContext, presetMenu);
                    //签出、群组、通讯录等
                } else if ("sm.menu.signon.checkout".equalsIgnoreCase(pageCode)
                        || "sm.menu.group".equalsIgnoreCase(pageCode)
                        || "contact".equalsIgnoreCase(pageCode)
                        || "sm.menu.addressbook".equalsIgnoreCase(pageCode)
                        || "header.bottomMenu.atMe".equalsIgnoreCase(pageCode)
                        || "sm.menu.allGroup".equalsIgnoreCase(pageCode)
                        || "sm.menu.contacts".equalsIgnoreCase(pageCode)) {
                    // These codes, like the unmatched native codes at the end, are handed to
                    // IntentUtil.openIntent with the whole menu as the "presetMenu" extra; the
                    // code decides the screen there.
                    Intent data = new Intent();
                    data.putExtra("presetMenu", presetMenu);
                    IntentUtil.openIntent(mContext, data, presetMenu.getCode());
                    //我的动态
                } else if ("sm.menu.my.feeds".equalsIgnoreCase(pageCode)) {
                    // Each of these "my" screens gets the menu's display name as its "show_title"
                    // extra.
                    Intent myfeedIntent = new Intent(mContext, MyFeedActivity.class);
                    myfeedIntent.putExtra("show_title", presetMenu.getmName());
                    mContext.startActivity(myfeedIntent);
                } else if ("sm.menu.my.feed.send.queue".equalsIgnoreCase(pageCode)) {//发送队列
                    Intent sendingIntent = new Intent(mContext, SendingActivity.class);
                    sendingIntent.putExtra("show_title", presetMenu.getmName());
                    mContext.startActivity(sendingIntent);
                } else if ("sm.menu.my.feed.favorites".equalsIgnoreCase(pageCode)) {
                    Intent favIntent = new Intent(mContext, PersonFavActivity.class);
                    favIntent.putExtra("show_title", presetMenu.getmName());
                    mContext.startActivity(favIntent);
                } else if ("sm.menu.invitation".equalsIgnoreCase(pageCode)) {
                    Intent inviteIntent = new Intent(mContext, InviteActivity.class);
                    inviteIntent.putExtra("show_title", presetMenu.getmName());
                    mContext.startActivity(inviteIntent);
                } else if ("sm.menu.personal.info".equalsIgnoreCase(pageCode)) {

                    // In the native branch the personal info page URL is built from the cached
                    // person ID, unlike the webview branch, which uses the menu's content URL.
                    Intent webIntent = new Intent(mContext, WebActivity.class);
                    int category = 21;
                    webIntent.putExtra("category", category);

                    String userDetailUrl = Configuration
                                    .getPersonDetailUrl(
                                            mContext,
                                            DJCacheUtil.readPersonID());

                    webIntent.putExtra("web_url", userDetailUrl);
                    webIntent.putExtra("title", presetMenu.getmName());
                    webIntent.putExtra("tagName", presetMenu.getmName());
                    webIntent.putExtra("sourceID", "sm.menu.personal.info");
                    webIntent.putExtra("sourceType", "10");

                    mContext.startActivity(webIntent);
                    //自定义打开的url
                } else if ("sm.menu.customMainPage".equalsIgnoreCase(pageCode)) {
                    // Custom main page needs content to open; an empty content shows the "no
                    // customer" toast instead.
                    if (StringUtil.isNotEmpty(presetMenu.getContent())) {
                        Intent data = new Intent();
                        data.putExtra("presetMenu", presetMenu);
                        data.putExtra("from", "portal");
                        IntentUtil.openIntent(mContext, data, presetMenu.getCode());
                    } else {
                        DJToastUtil.showMessage(mContext, mContext.getResources().getString(
                                R.string.no_customer_exist));
                    }
                } else if ("customer.menu.service".equalsIgnoreCase(pageCode)) {// 聊天

                    // Customer service has three routes: the QiYu chat for app code "128", the
                    // session list for other app codes when QiYu is on, and a Rong IM
                    // customer-service conversation when QiYu is off.
                    if (Configuration.isSupport(mContext, R.string.QiYu_switch)) {
                        if (Configuration.getAppCode(mContext, R.string.app_code).equals("128")) {
                            List<MProduct4Qy> mProduct4QyList = SyQiYuManager.mSyQiYuManager.getMProduct4QyList();
                            MProduct4Qy singleMProduct4Qy;
                            // First product in the manager's list is reused; an empty or null list
                            // gets a new product whose session title is the QiYuChatListWCY
                            // string.
                            if (mProduct4QyList != null && mProduct4QyList.size() > 0) {
                                singleMProduct4Qy = mProduct4QyList.get(0);
                            } else {
                                singleMProduct4Qy = new MProduct4Qy();
                                singleMProduct4Qy.setSessionTitle(mContext.getResources().getString(
                                        R.string.QiYuChatListWCY));
                            }
                            // The product's shop name is overwritten with the menu's display name
                            // in either case, so the chat title follows the menu.
                            singleMProduct4Qy.setShopName(presetMenu.getmName());

                            SyQiYuManager.mSyQiYuManager.startCustomServiceChat(singleMProduct4Qy, true, true);

                        } else {
                            SessionListActivity.start(mContext, presetMenu.getmName());
                        }
                    } else {
                        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation")
                                .appendPath(Conversation.ConversationType.CUSTOMER_SERVICE.getName().toLowerCase())
                                .appendQueryParameter("targetId", ConnectRongUtils.getCustomerServiceID())
                                .appendQueryParameter("title", "").build();

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra("customServiceInfo", Conversation.ConversationType.CUSTOMER_SERVICE);
                        mContext.startActivity(intent);
                    }
                } else if ("sm.menu.allCommunity".equalsIgnoreCase(pageCode)) {// 添加全部社区
                    // Opens the community category screen with noLogin = 5, the value this class
                    // uses for adding all communities (logout uses 1 for guests).
                    addAllCommunity(mContext);
                } else if ("sm.menu.mobile.setting".equalsIgnoreCase(pageCode)) {// 设置
                    Intent setIntent = new Intent(mContext, SettingActivity.class);
                    mContext.startActivity(setIntent);
                } else {
                    // Any other native code goes to IntentUtil.openIntent with from = "portal" so
                    // the target knows it came from the portal.
                    Intent data = new Intent();
                    data.putExtra("presetMenu", presetMenu);
                    data.putExtra("from", "portal");
                    IntentUtil.openIntent(mContext, data, presetMenu.getCode());
                }
            }
            //如果是页面则用webview打开
            else if ("webview".equalsIgnoreCase(presetMenu.getOpenType())) {
                // 个人信息，办公
                if ("sm.menu.personal.info".equalsIgnoreCase(pageCode) ||
                        "web".equalsIgnoreCase(pageCode)
                        || "serviceForm".equalsIgnoreCase(pageCode)
                        || "sm.menu.inquiryApp".equalsIgnoreCase(pageCode)
                        || "Portal".equalsIgnoreCase(pageCode)) {

                    // 消息处理页面
                    if (presetMenu.getContent() != null && presetMenu.getContent().contains("staff.cydetia.com/myPushMessage")) {
                        // Content pointing at the push message page opens the feed screen with
                        // type "13" instead of a web page.
                        Intent blogInent = new Intent(mContext, MyFeedActivity.class);
                        blogInent.putExtra("type", "13");
                        mContext.startActivity(blogInent);
                    } else if ("Portal".equalsIgnoreCase(pageCode) || (presetMenu.getContent() != null
                            && (presetMenu.getContent().contains("/m/p.action")
                            || presetMenu.getContent().contains("/m/site.action") || presetMenu.getContent().contains("/m/c.action")))) {
                        // Portal code, or content containing one of the three portal action paths,
                        // opens WebActivity with category 10.
                        Intent webProtalIntent = new Intent(mContext, WebActivity.class);
                        int category = 10;
                        webProtalIntent.putExtra("category", category);

                        webProtalIntent.putExtra("web_url", presetMenu.getContent());
                        webProtalIntent.putExtra("title", presetMenu.getmName());
                        webProtalIntent.putExtra("tagName", presetMenu.getmName());
                        webProtalIntent.putExtra("sourceID", presetMenu.getmID());
                        webProtalIntent.putExtra("sourceType", "10");

                        mContext.startActivity(webProtalIntent);

                    } else if ("serviceForm".equalsIgnoreCase(pageCode)
                            || "sm.menu.inquiryApp".equalsIgnoreCase(pageCode)
                            ) {
                        // Service form and inquiry app codes use category 15.
                        Intent webIntent = new Intent(mContext, WebActivity.class);
                        int category = 15;
                        webIntent.putExtra("category", category);
                        webIntent.putExtra("web_url", presetMenu.getContent());
                        webIntent.putExtra("title", presetMenu.getmName());
                        webIntent.putExtra("tagName", presetMenu.getmName());
                        webIntent.putExtra("sourceID", presetMenu.getmID());
                        webIntent.putExtra("sourceType", "10");

                        mContext.startActivity(webIntent);
                    } else {
                        Intent webIntent = new Intent(mContext, WebActivity.class);
                        int category = 10;

                        // Remaining codes here (personal info, web) start at category 10. URLs
                        // containing the form show URL get 12, the step main URL gets 21, and a
                        // personInfo show URL also gets 21.
                        String url = presetMenu.getContent();
                        if (url != null && url.indexOf(Configuration.getFormShowUrl(mContext)) != -1) {//url为服务表单;
                            category = 12;
                        } else if (url != null && url.indexOf(mContext.getString(R.string.step_url_main)) != -1) {
                            category = 21;
                        } else if(url != null && url.contains("/md/r/personInfo.action?type=show")){
                            category = 21;
                            // The personInfo URL already has "?type=show", so "&personID=..."
                            // appends a second query parameter, e.g.
                            // ".../personInfo.action?type=show&personID=42".
                            url += "&personID=" + DJCacheUtil.readPersonID();
                        }

                        webIntent.putExtra("category", category);
                        webIntent.putExtra("web_url", url);
                        webIntent.putExtra("title", presetMenu.getmName());
                        webIntent.putExtra("tagName", presetMenu.getmName());
                        webIntent.putExtra("sourceID", presetMenu.getmID());
                        webIntent.putExtra("sourceType", "10");
                        mContext.startActivity(webIntent);
                    }
                } else if ("statistical_analysis".equalsIgnoreCase(pageCode)) {//统计分析
                    // Statistical analysis opens its content URL with category 10 and no URL
                    // checks.
                    Intent webIntent = new Intent(mContext, WebActivity.class);
                    int category = 10;
                    webIntent.putExtra("category", category);
                    webIntent.putExtra("web_url", presetMenu.getContent());
                    webIntent.putExtra("title", presetMenu.getmName());
                    webIntent.putExtra("tagName", presetMenu.getmName());
                    webIntent.putExtra("sourceID", presetMenu.getmID());
                    webIntent.putExtra("sourceType", "10");
                    mContext.startActivity(webIntent);
                } else if ("store.menu.shoppingcart".equalsIgnoreCase(pageCode)
                        || "store.menu.cource".equalsIgnoreCase(pageCode)
                        || "store.menu.courcelist".equalsIgnoreCase(pageCode)
                        || "store.menu.crossshopcourcelist".equalsIgnoreCase(pageCode)
                        || "store.menu.myCource".equalsIgnoreCase(pageCode)
                        || "store.menu.becomeMember".equalsIgnoreCase(pageCode)
                        || "store.menu.myScore".equalsIgnoreCase(pageCode)
                        ) {
                    // Store codes in this group pass the content URL unchanged with category 21.
                    Intent payIntent = new Intent(mContext, WebActivity.class);
                    int category = 21;
                    payIntent.putExtra("category", category);
                    String url = presetMenu.getContent();
                    payIntent.putExtra("web_url", url);
                    payIntent.putExtra("title", presetMenu.getmName());
                    payIntent.putExtra("tagName", presetMenu.getmName());
                    payIntent.putExtra("sourceID", presetMenu.getmID());
                    payIntent.putExtra("sourceType", "10");
                    mContext.startActivity(payIntent);
                } else if ("store.menu.shopping".equalsIgnoreCase(pageCode)
                        || "store.menu.crossshopcommoditylist".equalsIgnoreCase(pageCode)
                        || "store.menu.jishispaceedit".equalsIgnoreCase(pageCode)
                        || "store.menu.score".equalsIgnoreCase(pageCode)
                        || "store.menu.scoreOrderdeal".equalsIgnoreCase(pageCode)
                        || "sm.menu.charge".equalsIgnoreCase(pageCode)) {
                    Intent payIntent = new Intent(mContext, WebActivity.class);
                    int category = 21;
                    payIntent.putExtra("category", category);
                    String url = presetMenu.getContent();
                    //没有shopType时补上shopType=0
                    if("store.menu.shopping".equalsIgnoreCase(pageCode) && !url.contains("shopType")){
                        // Only store.menu.shopping gets the default: e.g. "...?a=1" becomes
                        // "...?a=1&shopType=0", while a URL already containing "shopType" is left
                        // as is; the append assumes the URL already has a query string.
                        url +="&shopType=0";
                    }
                    payIntent.putExtra("web_url", url);
                    payIntent.putExtra("title", presetMenu.getmName());
                    payIntent.putExtra("tagName", presetMenu.getmName());
                    payIntent.putExtra("sourceID", presetMenu.getmID());
                    payIntent.putExtra("sourceType", "10");
                    mContext.startActivity(payIntent);
                } else if ("store.menu.orderdeal".equalsIgnoreCase(pageCode)
                        || "worksshow.menu.myWorks".equalsIgnoreCase(pageCode)
                        || "worksshow.menu.worksShow".equalsIgnoreCase(pageCode)) {
                    // Works show is the one code here that puts no category extra in the intent;
                    // order deal and my works get 21.
                    Intent payIntent = new Intent(mContext, WebActivity.class);
                    // 作品展示不指定category
                    if(!"worksshow.menu.worksShow".equalsIgnoreCase(pageCode)){
                        payIntent.putExtra("category", 21);
                    }
                    String url = presetMenu.getContent();

                    payIntent.putExtra("web_url", url);
                    payIntent.putExtra("title", presetMenu.getmName());
                    payIntent.putExtra("tagName", presetMenu.getmName());
                    payIntent.putExtra("sourceID", presetMenu.getmID());
                    payIntent.putExtra("sourceType", "10");
                    mContext.startActivity(payIntent);
                } else if ("common_iconLeft26_serviceForm".equalsIgnoreCase(pageCode) || "sm.menu.my.inquiry".equalsIgnoreCase(pageCode)
                        || "sm.menu.my.orderdeal".equalsIgnoreCase(pageCode) || "store.menu.shoplist".equalsIgnoreCase(pageCode)) {

                    // These four codes default to category 15; my order deal and the serviceForm
                    // icon code are raised to 21, so the inquiry and shop list codes stay at 15.
                    Intent webIntent = new Intent(mContext, WebActivity.class);
                    int category = 15;

                    if ("sm.menu.my.orderdeal".equalsIgnoreCase(pageCode) || "common_iconLeft26_serviceForm".equalsIgnoreCase(pageCode)) {
                        category = 21;
                    }
                    webIntent.putExtra("category", category);
                    webIntent.putExtra("web_url", presetMenu.getContent());
                    webIntent.putExtra("title", presetMenu.getmName());
                    webIntent.putExtra("tagName", presetMenu.getmName());
                    webIntent.putExtra("sourceID", presetMenu.getmID());
                    webIntent.putExtra("sourceType", "10");
                    mContext.startActivity(webIntent);
                } else if ("sm.menu.invitation".equalsIgnoreCase(pageCode)) {//邀请函明细
                    // In the webview branch the invitation code opens its content URL with
                    // category 23, while the same code with native open type opens InviteActivity.
                    Intent payIntent = new Intent(mContext, WebActivity.class);
                    int category = 23;//邀请函明细
                    payIntent.putExtra("category", category);
                    String url = presetMenu.getContent();
                    payIntent.putExtra("web_url", url);
                    payIntent.putExtra("title", presetMenu.getmName());
                    payIntent.putExtra("tagName", presetMenu.getmName());
                    payIntent.putExtra("sourceID", presetMenu.getmID());
                    payIntent.putExtra("sourceType", "10");
                    mContext.startActivity(payIntent);
                } else if ("sm.menu.notes.show".equalsIgnoreCase(pageCode) || "sm.menu.notes.myNotes".equalsIgnoreCase(pageCode)) {//笔记
                    // Both note codes open their content URL with category 21.
                    Intent noteIntent = new Intent(mContext, WebActivity.class);
                    int category = 21;//笔记
                    noteIntent.putExtra("category", category);
                    String url = presetMenu.getContent();
                    noteIntent.putExtra("web_url", url);
                    noteIntent.putExtra("title", presetMenu.getmName());
                    noteIntent.putExtra("tagName", presetMenu.getmName());
                    noteIntent.putExtra("sourceID", presetMenu.getmID());
                    noteIntent.putExtra("sourceType", "10");
                    mContext.startActivity(noteIntent);
                } else {
                    // Fallback for other webview codes: 12 for a form show URL, 21 for a step main
                    // URL, 10 otherwise, with a null URL keeping 10.
                    Intent webIntent = new Intent(mContext, WebActivity.class);
                    int category = 10;

                    String url = presetMenu.getContent();
                    if (null != url) {
                        if (url.indexOf(Configuration.getFormShowUrl(mContext)) != -1) {//url为服务表单;
                            category = 12;
                        } else if (url.indexOf(mContext.getString(R.string.step_url_main)) != -1) {
                            category = 21;
                        }
                    }

                    // App code "128" forces category 21 after the URL checks, so it overrides a 12
                    // that a form show URL would give.
                    final String appCode = Configuration.getAppCode(mContext, R.string.app_code);
                    if(appCode.equals("128")){
                        category = 21;
                    }

                    webIntent.putExtra("category", category);
                    webIntent.putExtra("web_url", url);
                    webIntent.putExtra("title", presetMenu.getmName());
                    webIntent.putExtra("tagName", presetMenu.getmName());
                    webIntent.putExtra("sourceID", presetMenu.getmID());
                    webIntent.putExtra("sourceType", "10");
                    mContext.startActivity(webIntent);
                }
            } else if ("pending".equalsIgnoreCase(presetMenu.getOpenType())) {//待办
                // Pending items are routed the same way as unknown open types: through
                // IntentUtil.openIntent with the menu and from = "portal".
                Intent data = new Intent();
                data.putExtra("presetMenu", presetMenu);
                data.putExtra("from", "portal");
                IntentUtil.openIntent(mContext, data, presetMenu.getCode());
            } else {
                Intent data = new Intent();
                data.putExtra("presetMenu", presetMenu);
                data.putExtra("from", "portal");
                IntentUtil.openIntent(mContext, data, presetMenu.getCode());
            }
        }
    }

    /**
     * 加全部社区
     *
     * @param mContext
     */
    private static void addAllCommunity(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, CommunityCategoryActivity.class);
        intent.putExtra("noLogin", 5);
        mContext.startActivity(intent);
    }

    /**
     * 处理二维码中的Action
     * @param mContext
     * @param action 指定的Action
     */
    public static void doEnterActivityByAction(Activity mContext, MAction action) {

        // Action content is a JSON object of string values; e.g. {"cID":"7"} gives community ID
        // "7" for the join-community result page.
        if ("action.uc.join.community".equalsIgnoreCase(action.getCode())) {

            String content = action.getContent();
            // Parsed map is cast and read in one step; a content without "cID" passes a null
            // community ID to the result page.
            String joinCommunityID = ((Map<String, String>) JSONUtil.parseJSON(
                    content, new TypeToken<Map<String, String>>() {
                    }.getType())).get("cID");

            // 打开二维码结果页加入社区
            Intent mIntent = new Intent(mContext, QrcodeResultActivity.class);
            mIntent.putExtra("joinCommunityID", joinCommunityID);
            mIntent.putExtra("action", action);
            mContext.startActivity(mIntent);

        } else if ("action.uc.join.group".equalsIgnoreCase(action.getCode())) {
            String content = action.getContent();
            // Group join reads both "cID" and "gID" from the same JSON object.
            Map<String, String> paramMap = JSONUtil.parseJSON(
                    content, new TypeToken<Map<String, String>>() {
                    }.getType());
            String joinCommunityID = paramMap.get("cID");
            String joinGroupID = paramMap.get("gID");

            // 打开二维码结果页加入群组
            Intent mIntent = new Intent(mContext, QrcodeResultActivity.class);
            mIntent.putExtra("joinCommunityID", joinCommunityID);
            mIntent.putExtra("joinGroupID", joinGroupID);
            mIntent.putExtra("action", action);
            // Only the group join is started for a result, with request code 0, so the calling
            // Activity's onActivityResult sees when that page closes.
            mContext.startActivityForResult(mIntent, 0);

        } else if ("action.uc.login.by.password".equalsIgnoreCase(action.getCode())) {
            String content = action.getContent();
            Map<String, String> paramMap = JSONUtil.parseJSON(
                    content, new TypeToken<Map<String, String>>() {
                    }.getType());
            // Credentials from the code are not used to log in here: they are returned to whoever
            // started this Activity, with result code 2002, and this Activity then finishes.
            Intent data = new Intent();
            data.putExtra("username", paramMap.get("username"));
            data.putExtra("password", paramMap.get("password"));
            mContext.setResult(2002, data);
            mContext.finish();
        } else {
            // Unknown action codes only show a toast; nothing is opened.
            ToastUtil.showMessage(mContext, "不支持的二维码");
        }
    }
    
    /**
     * Appends each byte's signed decimal value with no separator or padding; e.g. {1, -2, 10}
     * gives "1-210", so the result cannot be split back into bytes.
     */
    public static String ByteArrayToString(byte[] ba) {
        // Initial capacity of two characters per byte is only a sizing hint; negative or
        // three-digit values just make the builder grow.
        StringBuilder hex = new StringBuilder(ba.length * 2);
        for (byte b : ba)
            hex.append(String.valueOf(b));

        return hex.toString();
    }
    
    /**
     * Lowercase hex with two digits per byte; e.g. {10, -1} gives "0aff".
     */
    public static final String bytesToHexString( byte[] bytes ) {
        StringBuffer stringbuffer = new StringBuffer( bytes.length );

        for( int i = 0; i < bytes.length; ++i ) {
            // Masking with 0xff turns the signed byte into 0–255, so -1 becomes 255 ("ff") instead
            // of a negative number.
            int j = bytes[i] & 0xff;
            String s = Integer.toHexString( j );

            // Values below 16 give a single hex digit, so a leading 0 keeps every byte at two
            // characters; e.g. 10 gives "a", written as "0a".
            if( s.length() < 2 ) {
                stringbuffer.append( 0 );
            }

            stringbuffer.append( s.toLowerCase() );
        }

        return stringbuffer.toString();
    }
    
    /**
     * Inverse of bytesToHexString: each pair of characters becomes one byte, e.g. "0aff" gives
     * {10, -1}.
     */
    public static byte[] hexStringToByte(String hex) {
        // Integer division means an odd-length string yields floor(length / 2) bytes and its last
        // character is not read.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // High digit shifted left four bits is ORed with the low digit; for "ff", 15 << 4 | 15
            // = 255, stored as byte -1.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Maps a character to its position in "0123456789abcdef", so only lowercase hex digits give
     * 0–15; any other character, including uppercase A–F, gives -1.
     */
    private static byte toByte(char c) {
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }
}
