/*
 * Shows the conversation settings page. It sets its layout and a titled top bar, and wires the
 * back button to finish. processLogic loads nothing, and getPageID returns null.
 */
package com.cydetia.view.im.ui;

import android.view.View;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

/**
 * 会话设置
 */
public class ConversationSettingActivity extends BaseTopActivity{

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_im_conversation_setting);
        topbarView.setTitle(R.string.menu_setting);
    }

    @Override
    protected void findView() {
        topbarView.setLeftImage(R.drawable.button_back);
    }

    @Override
    protected void setListener() {
        topbarView.setLeftClickListener(this);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.topbar_left:
                finish();
                break;
            default: break;
        }
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public String getPageID() {
        return null;
    }
}
