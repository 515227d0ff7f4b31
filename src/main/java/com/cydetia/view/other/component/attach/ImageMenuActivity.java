/*
 * Shows a menu over the image viewer and returns the user's choice to the starting activity as the
 * result code. It receives decoded QR text and a file path by intent. Option 1 returns the file
 * path and option 2 returns the QR text, while options 3 and 4 return only their codes. The QR
 * option is hidden when no text was decoded. Tapping outside the menu, back or menu closes it
 * without setting a result.
 */
package com.cydetia.view.other.component.attach;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;

/**
 * 图片菜单
 */
public class ImageMenuActivity extends CydetiaBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 返回值
     */
    // 取消
    public static final Integer CANCEL_VALUE = 0;
    // 打开外部应用
    public static final int OPTION_1 = 1;
    // 识别二维码
    public static final int OPTION_2 = 2;
    // 取消
    public static final int OPTION_3 = 3;
    // 保存图片
    public static final int OPTION_4 = 4;

    /**
     * Decoded QR text; when empty, option 2 is hidden so it can never be returned.
     */
    private String url;
    /**
     * Path of the image file, returned unchanged with option 1.
     */
    private String filepath;

    private RelativeLayout outside;
    private LinearLayout option_1;
    private LinearLayout option_2;
    private LinearLayout option_3;
    private LinearLayout option_4;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.view_image_menu);
        setCanLog(false);
        url = getIntent().getStringExtra("url");
        filepath = getIntent().getStringExtra("filepath");
    }

    @Override
    protected void findView() {
        outside = (RelativeLayout)findViewById(R.id.outside);
        option_1 = (LinearLayout)findViewById(R.id.option_1);
        option_2 = (LinearLayout)findViewById(R.id.option_2);
        option_3 = (LinearLayout)findViewById(R.id.option_3);
        option_4 = (LinearLayout)findViewById(R.id.option_4);
        if (StringUtil.isEmpty(url)) {
            option_2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        option_1.setOnClickListener(this);
        option_2.setOnClickListener(this);
        option_3.setOnClickListener(this);
        option_4.setOnClickListener(this);

        // Closing here sets no result, so the caller gets the default canceled code, which matches
        // none of the options.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onClickEvent(View view) {
        // Each option sets its code as the result code, and only options 1 and 2 attach extras.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.option_1: {
                intent.putExtra("filepath", filepath);
                setResult(OPTION_1, intent);
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
                break;
            }
            case R.id.option_2: {
                intent.putExtra("url", url);
                setResult(OPTION_2, intent);
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
                break;
            }
            case R.id.option_3: {
                // No data intent is attached here, and the caller reads none for this code.
                setResult(OPTION_3);
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
                break;
            }
            case R.id.option_4: {
                setResult(OPTION_4);
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu keys both close the menu without a result; other keys go to the base
        // class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                finish();
                overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

    }

    @Override
    public String getPageID() {
        return null;
    }
}
