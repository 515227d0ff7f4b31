/*
 * Shows a gesture-lock screen that checks a drawn pattern with the server and closes itself once
 * the server accepts it. The activity closes right away when no lock flag is cached for the
 * current person. A pattern of fewer than 4 cells counts as a wrong attempt without a request.
 * Longer patterns go to checkGestureCode. One attempt counter is shared by the short-pattern path
 * and the server's wrong-pattern result. When that counter runs out, or the user says they forgot
 * the pattern, reLogin stops push, clears the session and opens LoginActivity with flags that
 * describe why.
 */
package com.cydetia.view.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.provider.httpClient.HttpClientFactory;
import com.cydetia.mobile.android.framework.service.BaseServiceFactory;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.common.MBasicTransInfo;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.login.view.LockPatternView;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.push.MPushMessageUtil;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.widget.CircleWithCirqueImageView;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.List;

public class LockActivity extends BaseTopActivity implements LockPatternView.OnPatternListener {
    /** 密码错误次数 */
    private int errorCount = 5;
    private TextView tv_name, tv_prompt, forget_gesture, other_login;
    private LockPatternView lockPatternView;
    private CircleWithCirqueImageView person_head_portrait;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_lock);
        setSwipeBackEnable(false);
        // The flag is stored under the current person ID plus "_lock_key", the same key
        // clearGesture sets to false, so a person without a stored lock never stays on this
        // screen.
        boolean isExist = CacheAppData.readBoolean(mContext, DJCacheUtil.readPersonID() + "_lock_key", false);
        if (!isExist) {
            finish();
        }
    }

    @Override
    protected void findView() {
        topbarView.setVisibility(View.GONE);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        person_head_portrait = (CircleWithCirqueImageView) findViewById(R.id.person_head_portrait);
        tv_name = (TextView) findViewById(R.id.tv_name);
        forget_gesture = (TextView) findViewById(R.id.forget_gesture);
        other_login = (TextView) findViewById(R.id.other_login);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
    }

    @Override
    protected void setListener() {
        lockPatternView.setOnPatternListener(this);
        forget_gesture.setOnClickListener(this);
        other_login.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.forget_gesture:
                forgetLockPattern();
                break;
            case R.id.other_login:// 切换账号
                reLogin(false, false);
                break;
            default:
                break;
        }

    }

    @Override
    protected void processLogic() {
        tv_name.setText(DJCacheUtil.read("personName"));
        // The avatar request needs a person ID, so the image stays unset when none is cached.
        if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
            ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(DJCacheUtil.readPersonID(), "2"), person_head_portrait);
        }
    }

    @Override
    public String getPageID() {
        return null;
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> gesture) {
        // 防止用户手势输入过快
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Every detected pattern is shown in Wrong mode and input is blocked for 1000 ms, whatever
        // the result. The posted runnable then clears the drawing and re-enables input, so no
        // second pattern can arrive while this one is being handled.
        lockPatternView.disableInput();
        lockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
            }
        }, 1000);

        // Patterns with fewer than 4 cells are rejected locally and cost one attempt, the same as
        // a server-side mismatch.
        if (gesture.size() < 4) {
            errorCount--;
            if (errorCount < 1) {
                showRelogin();
            } else {
                tv_prompt.setText(getResources().getString(R.string.lockpattern_error, String.valueOf(errorCount)));
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                tv_prompt.startAnimation(shake);
            }

        } else {
            // The cell list is turned into the string form that the login service compares against
            // the stored pattern for this person ID.
            String lockPaInputString = LockPatternView.patternToPatternString(gesture);
            ProgressLoading.progressShow(this, null, false);
            // The loading dialog is shown with no message, so its message view is hidden to leave
            // only the spinner.
            if (ProgressLoading.progressDialog != null) {
                ProgressLoading.progressDialog.tvMsg.setVisibility(View.GONE);
            }
            // 服务
            ServiceFactory.getLoginService(mContext).checkGestureCode(DJCacheUtil.readPersonID(), lockPaInputString,
                    new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
                        @Override
                        public void onHandleFinal() {
                            // Hides the loading dialog opened before the request.
                            progressHide();
                        }

                        @Override
                        public void onSuccess(MReturnData mrt) {
                            super.onSuccess(mrt);
                            if (mrt != null) {
                                boolean result = mrt.isSuccess();
                                if (result) {
                                    // A successful check just closes the lock screen; errorCount
                                    // is not reset.
                                    finish();
                                } else {
                                    int failType = mrt.getFailType();
                                    // Only fail type -1 is treated as a wrong pattern and counted.
                                    // Any other fail type leaves the counter and the prompt
                                    // unchanged.
                                    switch (failType) {
                                        case -1:
                                            errorCount--;
                                            if (errorCount < 1) {
                                                showRelogin();
                                            } else {
                                                tv_prompt.setText(getResources().getString(
                                                        R.string.lockpattern_error, String.valueOf(errorCount)));
                                                Animation shake = AnimationUtils
                                                        .loadAnimation(mContext, R.anim.shake);
                                                tv_prompt.startAnimation(shake);
                                            }
                                            break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(AppException result) {
                            super.onError(result);
                            // Transport or service errors show a generic failure toast and do not
                            // use up an attempt.
                            ToastUtil.showMessage(mContext,
                                    getResources().getString(R.string.prompt_failure));
                        }
                    });
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms of the hint exits the app. For example, presses at t
            // and t+1500 exit, while t and t+2500 show the hint again. Back is always consumed, so
            // it can never simply dismiss the lock screen.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_exit_again));
                exitTime = System.currentTimeMillis();
            } else {
                mApplication.exitApp(null);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the attempts-exhausted dialog. It has no negative button, and its only button calls
     * reLogin with Gesture5Error set, which also clears all cached data.
     */
    private void showRelogin() {
        DialogUtil.showAlert(mContext, getResources().getString(R.string.The_gesture_failed),
                getResources().getString(R.string.need_reLogin), null, null,
                getResources().getString(R.string.use_others_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reLogin(true, false);
                        dialog.dismiss();
                    }
                }, false);
    }

    /**
     * Offers cancel, which only closes the dialog, or re-login, which passes isForgetGesture and,
     * unlike the exhausted path, does not clear the cache.
     */
    private void forgetLockPattern() {
        DialogUtil.showAlert(mContext, getResources().getString(R.string.forget_LockPattern_reLogin), getResources()
                .getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, getResources().getString(R.string.reLogin), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                reLogin(false, true);
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * 重新登录
     */
    private void reLogin(boolean Gesture5Error, boolean isForgetGesture) {
        // Steps run in a fixed order: stop push, reset the cached bottom menu, build and start the
        // login intent, drop the HTTP session, run the basic sync call, then disconnect IM when it
        // is enabled.
        MPushMessageUtil.stopPush(mContext);
        ConfigManager.bottoms = null;
        Intent loginIntent = new Intent();
        // LoginActivity always gets formGesture=true. The other two flags are added only when
        // true, so a missing extra means false.
        loginIntent.putExtra("formGesture", true);
        if (Gesture5Error) {
            loginIntent.putExtra("Gesture5Error", Gesture5Error);
            // 手势连续错误5次时 注销
            mApplication.exitApp(DJCacheUtil.ClearType.ClearTypeAll); // 清除缓存
        }

        if (isForgetGesture) {
            loginIntent.putExtra("isForgetGesture", isForgetGesture);
        }

        // Records which person the lock belonged to, read from the cache at this point.
        loginIntent.putExtra("forgetGesture_personID",
                DJCacheUtil.readPersonID());
        if (Configuration.isSupport(mContext, R.string.QiYu_switch)) {
            Unicorn.setUserInfo(null);
        }
        loginIntent.putExtra("communityName", DJCacheUtil.read("communityName"));
        loginIntent.setClass(mContext, LoginActivity.class);
        mContext.startActivity(loginIntent);
        // 删除session
        HttpClientFactory.removeSession();

        BaseServiceFactory.getSynchService(mContext).basic(
                new DefaultDataCallbackHandler<Void, Void, MBasicTransInfo>() {
                    @Override
                    public void onSuccess(MBasicTransInfo mbti) {
                        super.onSuccess(mbti);
                    }

                    // Errors from this basic sync call are ignored, and they do not affect the
                    // move to the login screen.
                    @Override
                    public void onError(AppException result) {
                    }
                });
        if (Configuration.isSupport(mContext, R.string.im_switch)) {
            ConnectRongUtils.disconectRong(mContext);
        }
    }

    @SuppressWarnings("unused")
    private void clearGesture() {
        // Asks the server to clear the stored pattern. Only on success does it reset this person's
        // lockPattern int to 0 and the "_lock_key" flag to false. The flag is what loadLayout
        // checks, so this screen would then close as soon as it opens.
        ServiceFactory.getLoginService(mContext).gestureClear(DJCacheUtil.readPersonID(),
                new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
                    @Override
                    public void onSuccess(MReturnData mrt) {
                        if (mrt != null) {
                            boolean result = mrt.isSuccess();
                            if (result) {
                                CacheAppData.keepInt(
                                        mContext,
                                        StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(),
                                                "lockPattern"), 0);
                                CacheAppData.keepBoolean(mContext, DJCacheUtil.readPersonID() + "_lock_key", false);
                            }
                        }
                        super.onSuccess(mrt);
                    }
                });
    }
}
