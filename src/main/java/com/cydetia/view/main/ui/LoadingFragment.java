/*
 * Fragment page that inflates fragment_loading and, in findView, sets the shared prompt title as
 * its header. It loads no data, registers no listeners, handles no clicks and reports a null page
 * ID.
 */
package com.cydetia.view.main.ui;

import android.os.Bundle;
import android.view.View;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseFragment;

public class LoadingFragment extends BaseFragment {
    @Override
    protected int getContentView() {
        return R.layout.fragment_loading;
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
