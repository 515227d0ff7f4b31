/*
 * Displays a RongIM image message in the layout's PhotoFragment and lets the user save or open the
 * image. processLogic passes the "message" extra to the fragment, whose download callback records
 * the local file URI in mDownloaded. Both buttons first copy that file to a ".jpg" target from
 * FileUtil.findOpenFile. Save then asks the media scanner to index the copy. Open hands the copy
 * to another app and reports failure with a toast. Until a download has finished, both buttons do
 * nothing.
 */
package com.cydetia.view.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.other.widget.TrackBackGroundButton;

import io.rong.imkit.tools.PhotoFragment;
import io.rong.imlib.model.Message;

import java.io.File;

public class ImageMessageShowActivity extends CydetiaBaseActivity implements View.OnClickListener {

    private TrackBackGroundButton button_save;

    private TrackBackGroundButton button_open;

    private PhotoFragment mPhotoFragment;

    /**
     * Null until the fragment reports a finished download; onClickEvent ignores clicks while it is
     * null.
     */
    private Uri mDownloaded;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_im_message_photo);
    }

    @Override
    protected void findView() {
        button_save = (TrackBackGroundButton) findViewById(R.id.button_save);
        button_open = (TrackBackGroundButton) findViewById(R.id.button_open);
        // Takes the first fragment in the manager and casts it, assuming the layout's
        // PhotoFragment is registered there by the time findView runs.
        mPhotoFragment = (PhotoFragment)getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    protected void setListener() {
        button_save.setOnClickListener(this);
        button_open.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.button_save:
            case R.id.button_open: {
                if (mDownloaded != null) {
                    // 文件名
                    File from = new File(mDownloaded.getPath());
                    // Example: a downloaded file named "abc" is copied as "abc.jpg".
                    String name = from.getName() + ".jpg";
                    // 文件
                    File saveFile = FileUtil.findOpenFile(name);

                    // Both buttons copy first, so the open path hands other apps the .jpg copy
                    // rather than the downloaded file.
                    FileUtil.copyFile(from, saveFile);

                    // 需要保存到sdcard
                    if (R.id.button_save == view.getId()) {
                        // 保存成功
                        DJToastUtil.showImageToast(mContext,
                                getResources().getString(R.string.image_message_save_to_sdcard),
                                R.drawable.prompt_success, 3);

                        //发送广播，扫描SD卡
                        Uri fileUri = Uri.fromFile(saveFile);
                        // The MEDIA_SCANNER_SCAN_FILE broadcast asks the system to add the saved
                        // copy to the media store so gallery apps can see it.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                        sendBroadcast(scanIntent);
                    }
                    // 直接打开该文件
                    else if (R.id.button_open == view.getId()) {
                        boolean isSuccess = IntentUtil.openFileByOtherApp(mContext,
                                saveFile.getAbsolutePath());

                        // openFileByOtherApp reports false when no app could open the file, which
                        // is the case the error toast covers.
                        if (!isSuccess) {
                            // 没找到打开文件的方式
                            DJToastUtil.showImageToast(mContext,
                                    getResources().getString(R.string.image_message_open_failed),
                                    R.drawable.prompt_error, 3);
                        }
                    }
                }
                break;
            }
            default: break;
        }
    }

    @Override
    protected void processLogic() {
        Uri photo = getIntent().getParcelableExtra("photo");
        Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
        Message message = getIntent().getParcelableExtra("message");

        // Without a "message" extra the fragment is never initialised, so mDownloaded stays null
        // and the buttons stay inert.
        if(message != null){
            mPhotoFragment.initPhoto(message, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                // A failed download leaves mDownloaded null, so save and open remain no-ops.
                @Override
                public void onDownloadError() {

                }
            });
        }
    }

    @Override
    public String getPageID() {
        return null;
    }
}
