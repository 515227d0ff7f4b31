/*
 * Full-screen pop-up menu with three option rows, each closing the screen with its own result
 * code. A caller that started it for a result can read that code; option 1 is hidden when
 * Configuration says community switching may not be shown. Tapping outside the rows, or pressing
 * Back or Menu, finishes without calling setResult, so the caller gets Activity.RESULT_CANCELED.
 * Every exit path pairs finish with the same hold animation for both enter and exit.
 */
package com.cydetia.view.main.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;

public class MenuActivity extends CydetiaBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Integer 0, equal to Activity.RESULT_CANCELED, the code a caller receives when the menu
     * closes without a choice.
     */
    public static final Integer            CANCEL_VALUE = 0;

    private LinearLayout option_1;
    private LinearLayout option_2;
    private LinearLayout option_3;
    private RelativeLayout outside;

    /**
     * Result codes passed to setResult; 1 equals Activity.RESULT_FIRST_USER, so none of the three
     * clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public final static int                OPTION_1     = 1;
    public final static int                OPTION_2     = 2;
    public final static int                OPTION_3     = 3;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.view_menu);
        setCanLog(false);
        setSwipeBackEnable(false);
    }

    @Override
    protected void findView() {
        outside = (RelativeLayout) findViewById(R.id.outside);
        option_1 = (LinearLayout) findViewById(R.id.option_1);
        // GONE also frees the row's space, so options 2 and 3 close up when community switching
        // may not be shown.
        if (!Configuration.isCanShowSwitchCommunity(mContext)) {
            option_1.setVisibility(View.GONE);
        }
        option_2 = (LinearLayout) findViewById(R.id.option_2);
        option_3 = (LinearLayout) findViewById(R.id.option_3);
    }

    @Override
    protected void setListener() {
        // The activity itself is the listener, so which row was tapped is decided by the id switch
        // in onClickEvent.
        option_1.setOnClickListener(this);
        option_2.setOnClickListener(this);
        option_3.setOnClickListener(this);
        outside.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No setResult here, so a tap outside the rows counts as a cancel for the caller.
                finish();
                // Must follow finish so the hold animation replaces the default exit transition.
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
        case R.id.option_1:
            // The result is set before finish so it is delivered with the finishing activity.
            setResult(OPTION_1);
            finish();
            // 隐藏动画的时候，屏蔽继承页面的动画
            overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            break;
        case R.id.option_2:
            setResult(OPTION_2);
            finish();
            // 隐藏动画的时候，屏蔽继承页面的动画
            overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            break;
        case R.id.option_3:
            setResult(OPTION_3);
            finish();
            // 隐藏动画的时候，屏蔽继承页面的动画
            overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            break;
        default:
            break;
        }
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public String getPageID() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu close the menu here and report the key as handled; all other keys go to
        // the base class.
        boolean result;
        switch (keyCode) {
        // Menu is handled exactly like Back: the menu closes without a result.
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BACK:
            finish();
            overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            // Returning true consumes the key, so the base class does not handle Back a second
            // time.
            result = true;
            break;
        default:
            // Keys other than Back and Menu keep their normal behaviour.
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
}
