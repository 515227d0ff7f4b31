/*
 * Screen for changing the signed-in user's password through a web page and for turning a gesture
 * lock on or off, with setting or changing the gesture gated behind an identity check. The lock's
 * on/off state is cached per user as an int under the person ID joined to "lockPattern" with an
 * underline, and a boolean under "<personID>_lock_key" records whether a gesture exists. onResume
 * resets that int to 0 when no gesture exists, then redraws the switch and the change row from it.
 * Identity is checked either by a password sent to the OAuth host or by an SMS code sent to the
 * phone that getBindPhoneNumber caches under "mobile_phone", and either success opens
 * LockSetupActivity. When a gesture exists, flipping the switch goes to the server, and the cache
 * changes only if the server agrees.
 */
package com.cydetia.view.setting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.handler.AsyncTask;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.model.oauth.AccessToken;
import com.cydetia.mobile.android.framework.provider.oauth.OauthProvider;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.DJDialogUtil;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.util.DJToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全设置界面
 */
public class securitySettingActivity extends BaseTopActivity {
    /**
     * rl_modify_lockPattern and its divider modify_lockPattern_rl_line are kept visible only while
     * the lock is on; the selected state of lockPattern_switch_iv is what shows the switch as on
     * or off.
     */
    private RelativeLayout modify_password_rl, rl_modify_lockPattern;
    private LinearLayout lockPattern_ll;
    private RelativeLayout lockPattern_rl;
    private View modify_lockPattern_rl_line;
    private ImageView lockPattern_switch_iv;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_security_setting);
        setSwipeBackEnable(false);
    }

    @Override
    protected void findView() {
        topbarView.setLeftImage(R.drawable.button_back);
        topbarView.setTitle(R.string.security_setting);
        modify_password_rl = (RelativeLayout) findViewById(R.id.modify_password_rl);
        rl_modify_lockPattern = (RelativeLayout) findViewById(R.id.rl_modify_lockPattern);
        lockPattern_rl = (RelativeLayout) findViewById(R.id.lockPattern_rl);
        lockPattern_ll = (LinearLayout) findViewById(R.id.lockPattern_ll);
        modify_lockPattern_rl_line = findViewById(R.id.modify_lockPattern_rl_line);
        lockPattern_switch_iv = (ImageView) findViewById(R.id.lockPattern_switch_iv);
        // Hiding the password row also means the modify_password_rl case in onClickEvent cannot be
        // reached on builds without this customization.
        if (!Configuration.isCustomizationSupport(mContext, R.string.modipassword_switch)) {
            modify_password_rl.setVisibility(View.GONE);
        }

        // lockPattern_ll holds the whole gesture section, so hiding it removes both the switch and
        // the change row.
        if (!Configuration.isSupport(mContext, R.string.OpenGestures)) {
            lockPattern_ll.setVisibility(View.GONE);
        }
        // The bound phone is fetched here so showDialog can offer SMS verification later; the
        // reply is asynchronous, so a dialog opened before it arrives lists only password
        // verification unless a phone was already cached.
        getBindPhoneNumber();
    }

    @Override
    protected void setListener() {
        topbarView.setLeftClickListener(this);
        modify_password_rl.setOnClickListener(this);
        lockPattern_switch_iv.setOnClickListener(this);
        rl_modify_lockPattern.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View v) {
        // Every view that has no case of its own falls to the default branch, which shows the
        // not-yet-available message.
        switch (v.getId()) {
            case R.id.topbar_left:
                finish();
                break;
            case R.id.modify_password_rl:
                // Only the ExpStateNo state may open the password page; any other state from
                // getMISEXP shows the not-logged-in hint and stops.
                if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
                    DJToastUtil.showHintToast(mContext, getResources().getString(R.string.prompt_nologin));
                    return;
                }
                Intent alterIntent = new Intent(mContext, WebActivity.class);
                alterIntent.putExtra("category", 3);

                alterIntent.putExtra("title", getResources().getString(R.string.setting_change_password));
                // The web page gets the current person ID as its only query parameter, appended to
                // the configured modify URL.
                alterIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.modify) + "?personID="
                        + DJCacheUtil.readPersonID());
                startActivity(alterIntent);

                break;
            case R.id.lockPattern_switch_iv:
                // isExist tells whether a gesture has already been saved for this person; it
                // decides both the dialog and whether the server is told.
                boolean isExist = CacheAppData.readBoolean(mContext, DJCacheUtil.readPersonID() + "_lock_key",
                        false);

                int lockSwitch = CacheAppData.readInt(mContext,
                        StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(),
                                "lockPattern"), 0);
                // Cases, traced: cached 1 turns to 0 and hides the change row; cached 0 with no
                // gesture opens verification to create one and sets 1 locally; cached 0 with a
                // saved gesture shows the row and sets 1.
                if (lockSwitch == 1) {
                    lockSwitch = 0;
                    rl_modify_lockPattern.setVisibility(View.GONE);
                    modify_lockPattern_rl_line.setVisibility(View.GONE);
                }
                else {
                    if (!isExist) {
                        showDialog();
                    }
                    else {
                        rl_modify_lockPattern.setVisibility(View.VISIBLE);
                        modify_lockPattern_rl_line.setVisibility(View.VISIBLE);
                    }
                    // When no gesture exists, this 1 is never sent or stored, because the server
                    // call below is skipped; onResume then forces the cached value back to 0 if no
                    // gesture was saved.
                    lockSwitch = 1;
                }


                // The switch image and cached int are not changed here; setGestureStatus updates
                // both only after the server reports success.
                if (isExist) {
                    setGestureStatus(String.valueOf(lockSwitch));
                }
                break;
            case R.id.rl_modify_lockPattern:
                // Changing an existing gesture always goes through the same verification choice as
                // creating one.
                showDialog();
                break;
            default:
                DJToastUtil.showMessage(mContext, getResources().getString(R.string.setting_unfulfilled));
                break;
        }
    }

    @Override
    protected void processLogic() {
        // A missing key reads as 0, so a user who never turned the lock on sees it off.
        int open = CacheAppData.readInt(mContext,
                StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(),
                        "lockPattern"), 0);
        // Only 1 selects the switch, while any nonzero value shows the change row, so the two
        // checks differ for values other than 0 and 1.
        lockPattern_switch_iv.setSelected(open == 1);
        if (open == 0) {
            rl_modify_lockPattern.setVisibility(View.GONE);
            modify_lockPattern_rl_line.setVisibility(View.GONE);
        }
        else {
            rl_modify_lockPattern.setVisibility(View.VISIBLE);
            modify_lockPattern_rl_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageID() {
        return null;
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns to the front, for example after LockSetupActivity
        // finishes, so the switch reflects whatever that screen saved.
        super.onResume();
        boolean isExist = CacheAppData.readBoolean(mContext, DJCacheUtil.readPersonID() + "_lock_key",
                false);
        // The reset must be written before processLogic runs, or the switch would redraw from the
        // stale cached value.
        if (!isExist) {
            CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(),
                    "lockPattern"), 0);
        }
        processLogic();
    }

    private void checkPassword(DialogInterface dialogInterface, String password) {
        /********************************** start auth **********************************/
        final String userName = CacheAppData.read(mContext, "Username");
        new AsyncTask<Void, Void, AccessToken>() {
            /** Whether the check failed for another reason than a refused password (the server's 400). */
            private boolean failed;

            @Override
            protected void onPreExecute() {
                // The progress dialog opened here is closed in onCancelled or onPostExecute, so
                // every way the task ends hides it.
                progressShow(mContext.getResources().getString(R.string.checking), false);
                super.onPreExecute();
            }

            @Override
            protected AccessToken doInBackground(Void... params) {
                AccessToken token = null;
                try {
                    String url = Configuration.getAuthHost(mContext);
                    OauthProvider oauthProvider = ProviderFactory.getOauthProvider(mContext);
                    // A non-null token with a non-empty access token is the only outcome treated
                    // as a correct password.
                    token = oauthProvider.oauth(userName, password, url);
                } catch (Exception e) {
                    // Worked cases: an AppException with response code 400 leaves failed false,
                    // which leads to the wrong-password prompt; an AppException with 500, or any
                    // other exception type, sets failed true, which leads to the generic failure
                    // toast.
                    failed = !(e instanceof AppException) || ((AppException) e).getResponseCode() != 400;
                }
                return token;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressHide();
            }

            @Override
            protected void onPostExecute(AccessToken token) {
                progressHide();
                // If oauth returns null without throwing, failed stays false, so that case is also
                // reported as a wrong password.
                if (token != null && StringUtil.isNotEmpty(token.getAccess_token())) {
                    Intent lockSetupIntent = new Intent(mContext, LockSetupActivity.class);
                    startActivity(lockSetupIntent);
                }
                else if (failed) {
                    ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.prompt_failure));
                }
                else {
                    ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.password_error));
                    // The re-prompt's submit calls checkPassword again, so the user can keep
                    // retrying with no limit until they cancel.
                    DJDialogUtil
                            .showAlert(
                                    mContext,
                                    mContext.getResources().getString(R.string.please_input_password),
                                    mContext.getResources().getString(R.string.please_input_password),
                                    mContext.getResources().getString(R.string.btn_cancel),
                                    new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputText) {
                                            dialogInterface.dismiss();
                                        }
                                    },
                                    mContext.getResources().getString(R.string.btn_submit),
                                    new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputText) {
                                            checkPassword(dialogInterface, inputText);
                                            dialogInterface.dismiss();
                                        }
                                    }, false, true);
                }
                super.onPostExecute(token);
            }

        }.execute();
    }

    /**
     * The cached bound phone, which the code was sent to, is sent together with the entered code.
     */
    private void checkPhoneCode(DialogInterface dialogInterface, String code, final String title, final String hint) {

        // A null or empty cached phone is still passed on; the server's fail type decides the
        // message.
        final String mobile = DJCacheUtil.read("mobile_phone");

        // The callback gets the shared errorHandler, so errors not handled here go to the
        // activity's default handling.
        ServiceFactory.getLoginService(mContext).regByVcode(mobile, code,
                new DefaultDataCallbackHandler<Void, Void, MReturnData<String>>(errorHandler) {

                    @Override
                    public boolean onPreExecute() {
                        progressShow(mContext.getResources().getString(R.string.checking), false);
                        return super.onPreExecute();
                    }

                    @Override
                    public void onHandleFinal() {
                        // Progress shown in onPreExecute is closed here for success and failure
                        // alike.
                        progressHide();
                    }

                    @Override
                    public void onSuccess(MReturnData<String> result) {
                        super.onSuccess(result);
                        // Fail type -1 means a wrong code and re-prompts with the same title and
                        // hint; -2 shows the phone error; every other failure shows the generic
                        // message.
                        if (result.isSuccess()) {
                            Intent lockSetupIntent = new Intent(mContext, LockSetupActivity.class);
                            startActivity(lockSetupIntent);
                        }
                        else if (result.getFailType() == -1) {
                            ToastUtil.showMessage(mContext, getResources().getString(R.string.vCode_error));
                            DJDialogUtil.showAlert(mContext, title, hint, mContext.getResources()
                                    .getString(R.string.btn_cancel),
                                    new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputValue) {
                                            dialogInterface.dismiss();
                                        }
                                    }, mContext.getResources().getString(R.string.btn_submit), new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputValue) {
                                            // Each retry calls checkPhoneCode again with the same
                                            // title and hint, so the prompt text stays the same
                                            // across attempts.
                                            checkPhoneCode(dialogInterface, inputValue, title, hint);
                                            dialogInterface.dismiss();
                                        }
                                    }, false);
                        }
                        else if (result.getFailType() == -2) {
                            ToastUtil.showMessage(mContext, getResources().getString(R.string.phone_error));
                        }
                        else {
                            ToastUtil.showMessage(mContext, getResources().getString(R.string.prompt_failure));
                        }
                    }
                });

    }

    private void sendVCode(final String mobile_phone) {
        // Progress is shown before the request starts rather than in onPreExecute; onHandleFinal
        // below closes it.
        progressShow(mContext.getResources().getString(R.string.checking), false);
        // The title is formatted with the phone number, so the prompt shows which number the code
        // went to; checkPhoneCode reuses it for any re-prompt.
        final String title = mContext.getResources().getString(R.string.verification_code_prompt, mobile_phone);
        final String hint = mContext.getResources().getString(R.string.please_input_verification_code);
        ServiceFactory.getLoginService(mContext).sendVcode(mobile_phone,

                new DefaultDataCallbackHandler<Void, Void, MReturnData<String>>(errorHandler) {
                    @Override
                    public void onSuccess(MReturnData<String> result) {
                        super.onSuccess(result);
                        // Only a successful send opens the code-entry dialog; on failure the
                        // server's content is shown if non-empty, otherwise the generic failure
                        // text.
                        if (result.isSuccess()) {
                            DJDialogUtil.showAlert(mContext, title, hint, mContext.getResources()
                                    .getString(R.string.btn_cancel),
                                    new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputValue) {
                                            dialogInterface.dismiss();
                                        }
                                    }, mContext.getResources().getString(R.string.btn_submit), new DJDialogUtil.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i, String inputValue) {
                                            checkPhoneCode(dialogInterface, inputValue, title, hint);
                                            dialogInterface.dismiss();
                                        }
                                    }, false);
                        }
                        else {
                            String content = result.getContent();
                            if (StringUtil.isNotEmpty(content)) {
                                ToastUtil.showMessage(mContext, content);
                            }
                            else {
                                ToastUtil.showMessage(mContext, getResources().getString(R.string.prompt_failure));
                            }
                        }
                    }

                    @Override
                    public void onHandleFinal() {
                        progressHide();
                    }

                    @Override
                    public void onError(AppException error) {
                        super.onError(error);
                        // Default error handling runs first, and then this generic failure toast
                        // is shown as well.
                        ToastUtil.showMessage(mContext, getResources().getString(R.string.prompt_failure));
                    }
                });
    }

    /**
     * Public, so it can be called again to refresh the cached phone.
     */
    public void getBindPhoneNumber() {
        ServiceFactory.getLoginService(mContext).getCurrentPersonPhoneNumber(DJCacheUtil.readPersonID(),
                new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
                    @Override
                    public void onSuccess(MReturnData result) {
                        super.onSuccess(result);

                        // A null or unsuccessful result leaves any phone cached earlier in place,
                        // so a stale number can still enable SMS verification.
                        if (result != null) {
                            boolean success = result.isSuccess();
                            if (success) {
                                // The content is cast to String; a null content stores null, which
                                // later makes the phone read as empty and hides the SMS option.
                                String phone = (String) result.getContent();
                                DJCacheUtil.keep("mobile_phone", phone);
                            }
                        }

                    }
                });

    }

    /**
     * 手势修改dialog
     **/
    private void showDialog() {

        // When the cached "isWxLogin" flag is true and no phone is cached, verification is skipped
        // and LockSetupActivity opens directly.
        boolean isWxLogin = CacheAppData.readBoolean(mContext, "isWxLogin", false);
        if (isWxLogin && StringUtil.isEmpty(DJCacheUtil.read("mobile_phone"))) {
            Intent lockSetupIntent = new Intent(mContext, LockSetupActivity.class);
            startActivity(lockSetupIntent);
        }
        else {
            // Item order matters: index 0 is always password verification, and index 1 exists only
            // when a phone is cached, so which equals 1 only when SMS is available.
            final List<String> items = new ArrayList<String>();

            items.add(mContext.getResources().getString(R.string.password_verification));
            if (StringUtil.isNotEmpty(DJCacheUtil.read("mobile_phone"))) {
                items.add(mContext.getResources().getString(R.string.sms_verification));
            }
            DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.modify_lockPattern_prompt),
                    items, mContext
                            .getString(R.string.btn_cancel), new DialogUtil.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(int which) {
                            switch (which) {
                                case 0://密码验证
                                    DJDialogUtil
                                            .showAlert(
                                                    mContext,
                                                    mContext.getResources().getString(R.string.please_input_password),
                                                    mContext.getResources().getString(R.string.please_input_password),
                                                    mContext.getResources().getString(R.string.btn_cancel),
                                                    new DJDialogUtil.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i,
                                                                            String inputText) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    },
                                                    mContext.getResources().getString(R.string.btn_submit),
                                                    new DJDialogUtil.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i,
                                                                            String inputText) {
                                                            checkPassword(dialogInterface, inputText);
                                                            dialogInterface.dismiss();
                                                        }
                                                    }, false, true);
                                    break;
                                case 1://短信验证
                                    // The phone is read again at click time rather than captured
                                    // when the list was built.
                                    String mobile_phone = DJCacheUtil.read("mobile_phone");
                                    sendVCode(mobile_phone);
                                    break;
                            }
                        }
                    }, null);
        }
    }

    private void setGestureStatus(final String lockSwitch) {
        // The shared progress dialog is shown with its message text hidden, so only the spinner
        // appears during the request.
        ProgressLoading.progressShow(this, null, false);
        if (ProgressLoading.progressDialog != null) {
            ProgressLoading.progressDialog.tvMsg.setVisibility(View.GONE);
        }
        ServiceFactory.getLoginService(mContext).gestureOpen(DJCacheUtil.readPersonID(), lockSwitch,
                new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
                    @Override
                    public void onSuccess(MReturnData result) {
                        // A null or unsuccessful result leaves both the switch and the cached int
                        // unchanged, so the stored state follows only confirmed server changes.
                        if (result != null) {
                            boolean success = result.isSuccess();
                            if (success) {
                                // lockSwitch is always "0" or "1" from onClickEvent, so
                                // Integer.valueOf gets a plain digit here.
                                lockPattern_switch_iv.setSelected(Integer.valueOf(lockSwitch)== 1);
                                // The cached value is written under the same underline-joined key
                                // that processLogic and onClickEvent read, so later redraws match
                                // the server.
                                CacheAppData.keepInt(mContext,StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "lockPattern"),  Integer.valueOf(lockSwitch));
                            }
                        }
                        // The default success handling runs only after the local state is updated.
                        super.onSuccess(result);
                    }

                    @Override
                    public void onHandleFinal() {
                        // Progress closes here whatever the outcome of the request.
                        progressHide();
                    }
                });
    }

}
