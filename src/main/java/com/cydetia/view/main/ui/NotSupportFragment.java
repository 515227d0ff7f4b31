/*
 * Static prompt page: getContentView supplies fragment_notsupport and findView sets the same
 * prompt title that LoadingFragment uses. Every other hook is empty, and getPageID returns null.
 */
package com.cydetia.view.main.ui;

import android.os.Bundle;
import android.view.View;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseFragment;

/**
 * 功能：不支持的功能提示页面
 */
public class NotSupportFragment extends BaseFragment {
    @Override
    protected int getContentView() {
        return R.layout.fragment_notsupport;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void findView() {
        setTitle(R.string.alert_title_propmpt);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClickEvent(View v) {
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public String getPageID() {
        return null;
    }
}
