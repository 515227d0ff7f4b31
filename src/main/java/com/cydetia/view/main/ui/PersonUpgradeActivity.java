/*
 * Shows a user's level-up notice and lets them share it as a picture. processLogic takes
 * notification JSON from the intent extra "notification" or, when absent, from a cache entry keyed
 * by person ID, community ID and "PersonUpgrade". It parses an MNotification and then its content
 * into an MPersonUpgrade, falling back to a default record on failure, fills in ranking and score
 * difference, and removes the cache entry. The transform button builds an off-screen share card,
 * waits for the avatar to load or fail, and then gotoShare saves the card as an image and opens
 * NewActivity with it attached.
 */
package com.cydetia.view.main.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.notification.MNotification;
import com.cydetia.mobile.esn.model.personInfo.MPersonUpgrade;
import com.cydetia.view.feed.ui.NewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.util.ImageUtil;
import com.cydetia.view.other.util.NumberParser;
import com.cydetia.view.other.util.ViewUtil;
import com.cydetia.view.other.widget.CircleWithCirqueImageView;
import com.cydetia.view.other.widget.IconView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知界面
 */
public class PersonUpgradeActivity extends CydetiaBaseActivity {

    /**
     * Read once in loadLayout; it is part of the cache key that processLogic both reads and
     * removes.
     */
    private String             communityID;
    /**
     * Filled by processLogic, either from the parsed notification or as a default record, and read
     * by tranform to build the share card.
     */
    private MPersonUpgrade     mpu;
    private RelativeLayout     outside;
    private TextView           ranking;
    private TextView           diffScore;
    private Button             tranform;
    private IconView           close;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_upgrade_person);
        setCanLog(false);

        communityID = DJCacheUtil.readCommunityID();
    }

    @Override
    protected void findView() {
        outside = (RelativeLayout) findViewById(R.id.outside);
        ranking = (TextView) findViewById(R.id.ranking);
        diffScore = (TextView) findViewById(R.id.diffScore);
        tranform = (Button) findViewById(R.id.tranform);
        close = (IconView) findViewById(R.id.close);
    }

    @Override
    protected void setListener() {
        outside.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the outside area, including the first down event, closes the screen
                // at once; returning true consumes it.
                PersonUpgradeActivity.this.finish();
                // 隐藏动画的时候，屏蔽继承页面的动画
                overridePendingTransition(0, 0);
                return true;
            }
        });
        tranform.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
        case R.id.close:
            finish();
            // 隐藏动画的时候，屏蔽继承页面的动画
            overridePendingTransition(0, 0);
            break;
        case R.id.tranform:
            // tranform only starts the avatar load; the share screen is opened later from its
            // callback, after finish has already been called here.
            tranform();
            finish();
            // 隐藏动画的时候，屏蔽继承页面的动画
            overridePendingTransition(0, 0);
            break;
        default:
            break;
        }
    }

    @Override
    protected void processLogic() {
        // 根据从别的页面传递过来的通知实体，判断是从哪支进入的
        Intent intent = getIntent();
        // JSON text of an MNotification whose notificationContent is itself JSON for an
        // MPersonUpgrade.
        String notification = intent.getStringExtra("notification");
        try {
            // Without the extra, the cached notice is used; its key is built by
            // StringUtil.makeupStringWithUnderline from the person ID, the community ID and
            // "PersonUpgrade", the same key removed at the end.
            if (notification == null) {
                // 没有传递通知时，读取缓存的升级通知
                notification = DJCacheUtil.read(StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), communityID, "PersonUpgrade"));
            }
            // Two-level parse: a null MNotification or empty content throws AppException, which
            // sends control to the default record below.
            MNotification mn = JSONUtil.parseJSON(notification, MNotification.class);
            if (mn == null) {
                throw new AppException();
            }
            String notificationContent = mn.getNotificationContent();
            if (StringUtil.isNotEmpty(notificationContent)) {
                mpu = JSONUtil.parseJSON(notificationContent, MPersonUpgrade.class);
            } else {
                throw new AppException();
            }
        } catch (AppException e) {
            e.printStackTrace();
            // Default record: rank 1, level 1, nickname "LV1", score difference 0, so the texts
            // below always have values.
            mpu = new MPersonUpgrade();
            mpu.setDiffScore(0);
            mpu.setLevel(1);
            mpu.setLevelNickName("LV1");
            mpu.setRanking(1);
        }

        // The format strings are HTML rendered by Html.fromHtml. Whichever source supplied the
        // data, the cached entry is removed after display so the same notice is not read from the
        // cache again.
        ranking.setText(Html.fromHtml(getString(R.string.upgrade_person_ranking, mpu.getRanking())));
        diffScore.setText(Html.fromHtml(getString(R.string.upgrade_person_diffScore, mpu.getDiffScore())));
        // 清空缓存
        DJCacheUtil.remove(StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), communityID, "PersonUpgrade"));
    }

    /**
     * 转换
     */
    private void tranform() {
        // mpu is set by processLogic on both the success and fallback paths; if it is still null,
        // the button does nothing beyond finishing.
        if (mpu != null) {
            // Inflated with no parent and never added to the screen; it serves only as the source
            // of the share image rendered in gotoShare.
            View view = View.inflate(mContext, R.layout.view_upgrate_share, null);
            final RelativeLayout bgView = (RelativeLayout) view.findViewById(R.id.bgView);
            bgView.setBackgroundDrawable(ImageUtil.openBigDrawable(mContext, R.drawable.person_upgrade_bg));
            final CircleWithCirqueImageView userhead = (CircleWithCirqueImageView) view.findViewById(R.id.userhead);
            TextView ranking2 = (TextView) view.findViewById(R.id.ranking2);
            TextView level = (TextView) view.findViewById(R.id.level);
            TextView levelName = (TextView) view.findViewById(R.id.levelName);

            ranking2.setText(getString(R.string.upgrade_person_ranking2, NumberParser.parseInteger(mpu.getRanking())));
            // This line shows the cached "personName", not the level number; the level nickname
            // goes in levelName below.
            level.setText(getString(R.string.upgrade_person_level, DJCacheUtil.read("personName")));
            levelName.setText(mpu.getLevelNickName());

            // 头像加载结束后，跳转发表页面
            if (!StringUtil.isEmpty(DJCacheUtil.readPersonID())) {
                progressShow(mContext.getResources().getString(R.string.processing_loading), false);
                // Both the success and the failure callbacks call gotoShare, so the share card is
                // sent with or without the avatar.
                ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(DJCacheUtil.readPersonID(), "2"), userhead, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        gotoShare(bgView);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        gotoShare(bgView);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            }
        }
    }

    /**
     * 跳转到发表页面
     */
    public void gotoShare(View bgView) {
        // Hides the progress shown in tranform before leaving for the post screen.
        progressHide();
        Intent intentNew = new Intent(mContext, NewActivity.class);
        // NewActivity receives from=9 and a prefilled feed text from text_person_upgrade.
        intentNew.putExtra("from", 9);
        intentNew.putExtra("feedContent", mContext.getResources().getString(R.string.text_person_upgrade));
        // 任意转发
        MLogger.onEvent(mContext, DJCacheUtil.readCommunityID(), "FeedFWD");
        File f = FileUtil.findUploadPicture(FileUtil.createPictureName());
        // The card view is drawn to a bitmap, written to a new upload picture file, then recycled;
        // only the file path is passed on.
        Bitmap bitmap = ViewUtil.convertViewToBitmap(bgView);
        FileUtil.saveBitmapToFile(bitmap, f);
        bitmap.recycle();

        List<FileBean> fileList = new ArrayList<FileBean>();
        FileBean fb = new FileBean();
        fb.filePath = f.getPath();
        fb.fileType = 1;
        fileList.add(fb);

        // The list is passed as a Serializable extra under "fileList" and holds one FileBean
        // pointing at the saved card.
        intentNew.putExtra("fileList", (Serializable) fileList);
        mContext.startActivity(intentNew);
    }

    @Override
    public String getPageID() {
        return null;
    }
}
