/*
 * Shows a full-screen, swipeable pager of images passed in by intent, either as attachment objects
 * under "pics" or as plain URL strings under "urls", with a one-based "n/total" counter. Each page
 * first shows a copy found in the Universal Image Loader disk cache, then may load a larger or
 * missing version over the network, recording each page's cached file in pageFiles. The save and
 * open buttons and a long press all read pageFiles for the current page and copy that file to a
 * save location. Saving then broadcasts a media scan; opening decodes the image off the main
 * thread, looks for a QR code, and starts ImageMenuActivity for a result that onActivityResult
 * routes to another app, QR handling or a save. The activity registers itself as the application's
 * scan listener on load and on resume, and releases it on destroy only if it is still the one
 * registered.
 */
package com.cydetia.view.other.component.attach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.NetworkUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.mobile.esn.model.command.MCommand;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.VisitorCommunityUtil;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.qrcode.listener.IProcessScanListener;
import com.cydetia.view.other.component.qrcode.utils.QRCodeManager;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.other.util.ObjUtil;
import com.cydetia.view.other.view.RoundProgressBar;
import com.cydetia.view.other.widget.MViewPager;
import com.cydetia.view.other.widget.photoview.PhotoView;
import com.cydetia.view.other.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片全屏
 *
 */
public class ImageActivity extends CydetiaBaseActivity implements IProcessScanListener {

    /**
     * Request code for ImageMenuActivity; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_IMAGE_VIEW = 9;
    /**
     * When blank, saved files are named after the attachment's file name; otherwise after its file
     * ID plus ".jpg".
     */
    private String from;
    /**
     * Page count used by the adapter and the counter; it stays 1 when the intent carries neither
     * list.
     */
    private int imageSizes = 1;
    private int mPosition;
    private TextView image_num;
    private MViewPager mViewPager;
    private List<MAttachment> mAttachments;
    private String mCommunityID;

    private View button_save;
    private View button_open;

    private List<String> urls;
    /**
     * Cached source file per page, keyed by the page index as text, so page 2 is stored under "2".
     * It is filled when a page finds a cached copy or finishes a network load, and openSelect does
     * nothing past its checks while the current page has no entry.
     */
    private Map<String, File> pageFiles = new HashMap<String, File>();
    /**
     * When true, attachment file IDs are used directly as image URLs, and save or open work on the
     * cached file without copying it.
     */
    private boolean isUrl = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_image);
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        // pics is checked before urls, so urls only sets the page count when no attachment list
        // was passed.
        mAttachments = (List<MAttachment>)intent.getSerializableExtra("pics");
        urls = (List<String>)intent.getSerializableExtra("urls");
        if (mAttachments != null)
            imageSizes = mAttachments.size();
        else if (urls != null)
            imageSizes = urls.size();
        // Starting page, defaulting to the first; processLogic applies it once the adapter is set.
        mPosition = intent.getIntExtra("position", 0);
        mCommunityID = DJCacheUtil.readCommunityID();
        from = getIntent().getStringExtra("from");
        isUrl = intent.getBooleanExtra("isUrl", false);
        // Registered here so handleQrCode, which asks the application for its scan listener,
        // reaches this activity.
        mApplication.setScanListener(this);
    }

    @Override
    protected void findView() {
        mViewPager = (MViewPager)findViewById(R.id.mViewPager);
        button_save = findViewById(R.id.button_save);
        image_num = (TextView)findViewById(R.id.image_num);
        // onPageSelected keeps this up to date with the one-based index, so page index 2 of 5
        // shows "3/5".
        image_num.setText("1/" + imageSizes);
        button_open = findViewById(R.id.button_open);
    }

    @Override
    protected void setListener() {
        button_save.setOnClickListener(this);
        button_open.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                image_num.setText((position + 1) + "/" + imageSizes);
            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        // Save copies and scans the current image; open copies it and shows the image menu.
        switch (view.getId()) {
            case R.id.button_save: {
                openSelect(true, false);
                break;
            }
            case R.id.button_open: {
                openSelect(false, true);
                break;
            }
        }
    }

    @Override
    protected void processLogic() {
        // The adapter must be set first so setCurrentItem has pages to move to.
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(mPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the viewer, and repeats from a held key are ignored;
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            // Zero resources turn off the closing animation.
            overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A viewer closed above this one let go of the listener, so this one takes it back.
        mApplication.setScanListener(this);
    }

    @Override
    protected void onDestroy() {
        // The application lets go of the closed viewer, unless another screen registered since.
        if (mApplication.getScanListener() == this) {
            mApplication.setScanListener(null);
        }
        super.onDestroy();
    }

    public boolean getImage() {
        return true;
    }

    /**
     * 打开图片菜单，选择结果在 onActivityResult 中处理
     */
    private void startImageMenuIntent(Context context, String url, String filepath) {
        // url is the decoded QR text and may be null, in which case the menu hides its QR option.
        Intent intent = new Intent(context, ImageMenuActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("filepath", filepath);
        startActivityForResult(intent, REQUEST_IMAGE_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code pass through without action here.
        switch (requestCode) {
            case REQUEST_IMAGE_VIEW: {
                switch (resultCode) {
                    case ImageMenuActivity.OPTION_1: {
                        // The menu returns the same path it was given in startImageMenuIntent.
                        String filepath = data.getStringExtra("filepath");
                        boolean isSuccess = IntentUtil.openFileByOtherApp(mContext, filepath);
                        if (!isSuccess) {
                            DJToastUtil.showImageToast(mContext, getResources().getString(R.string.tips_open_fail), R.drawable.prompt_error, 3);
                        }
                        // The transition runs whether or not another app could open the file.
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        break;
                    }
                    case ImageMenuActivity.OPTION_2: {
                        // The QR text that openSelect decoded from the current image before
                        // opening the menu.
                        String url = data.getStringExtra("url");
                        // 处理二维码
                        handleQrCode(url);
                        break;
                    }
                    case ImageMenuActivity.OPTION_3: {
                        // 取消

                        break;
                    }
                    case ImageMenuActivity.OPTION_4: {
                        // 保存图片
                        openSelect(true, false);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public String getPageID() {
        return "Picture";
    }

    /**
     * Builds each page on demand from the attachments or URLs, choosing between a cached copy and
     * a network load for that position.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageSizes;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(mContext, R.layout.adapter_viewpager_pic, null);
            // The page view's id is its position in the pager.
            view.setId(position);
            final PhotoView photoView = (PhotoView)view.findViewById(R.id.photoview);
            final RoundProgressBar progressTV = (RoundProgressBar)view.findViewById(R.id.progressTV);
            String mMiddleURL = null;
            File localfile = null;
            // For attachments that are not URLs, a cached bigImg is shown with no network load.
            // Failing that, a cached middleImg is shown and bigImg is loaded only on Wi-Fi or when
            // SaveTrafficMode is 0. Failing that, a cached smallImg is shown and bigImg is loaded
            // on Wi-Fi or with the mode at 0, else middleImg. For example, on mobile data with the
            // default mode 1 and only smallImg cached, smallImg shows and middleImg loads.
            if (mAttachments != null && mAttachments.size() > 0) {
                if (isUrl) {
                    mMiddleURL = mAttachments.get(position).getFileID();
                    // IDs that already start with "http", in any case, are used as they are;
                    // others are prefixed with the web host.
                    if (StringUtil.isNotEmpty(mMiddleURL) && !mMiddleURL.toLowerCase().startsWith("http")) {
                        mMiddleURL = Configuration.getWebHost(mContext) + mMiddleURL;
                    }
                } else {
                    String bigImg = UrlUtil.getImageUrl(mCommunityID, mAttachments.get(position), 2);
                    String middleImg = UrlUtil.getImageUrl(mCommunityID, mAttachments.get(position), 3);
                    String smallImg = UrlUtil.getImageUrl(mCommunityID, mAttachments.get(position), 1);
                    localfile = DiskCacheUtils.findInCache(bigImg,
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                    if (localfile == null) {
                        localfile = DiskCacheUtils.findInCache(middleImg,
                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                        // SaveTrafficMode is stored per person and read with a default of 1, so a
                        // bigImg load on mobile data needs it set to 0.
                        if (NetworkUtil.isWifi(mContext)
                                || CacheAppData.readInt(mContext,
                                StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SaveTrafficMode"), 1) == 0) {
                            mMiddleURL = bigImg;
                        }
                    }
                    if (localfile == null) {
                        localfile = DiskCacheUtils.findInCache(smallImg,
                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                        if (NetworkUtil.isWifi(mContext)
                                || CacheAppData.readInt(mContext,
                                StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), "SaveTrafficMode"), 1) == 0) {
                            mMiddleURL = bigImg;
                        } else {
                            mMiddleURL = middleImg;
                        }
                    }
                }
            } else if (urls != null) {
                // A cached copy of the URL is shown as is; the network is only used when nothing
                // is cached.
                localfile = DiskCacheUtils.findInCache(urls.get(position),
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                if (localfile == null) {
                    mMiddleURL = urls.get(position);
                }
            }
            // The placeholder is shown when nothing is cached. Otherwise the cached file is
            // decoded synchronously on this thread and recorded for save and open.
            if (localfile == null) {
                photoView.setImageResource(R.drawable.pic_default);
            } else {
                pageFiles.put(position + "", localfile);
                Bitmap bitmap = com.cydetia.mobile.android.framework.component.imageloader.ImageLoader.loadImageSync(
                        FileUtil.urlFromPath(localfile.getAbsolutePath()));
                photoView.setImageBitmap(bitmap);
            }
            // Only set when a network load is wanted; the cached image stays visible until the
            // loaded one replaces it.
            if (StringUtil.isNotEmpty(mMiddleURL)) {
                ImageLoader.displayImage(mMiddleURL, photoView, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressTV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressTV.setVisibility(View.GONE);
                        photoView.setImageResource(R.drawable.pic_default);
                        // Decoding errors, missing files and connection failures each get their
                        // own message; every other case gets the generic one.
                        if (null != failReason) {
                            if (FailReason.FailType.DECODING_ERROR.equals(failReason.getType())) {
                                DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_no_support));
                            } else if (failReason.getCause() instanceof FileNotFoundException) {
                                DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_download_no_exist));
                            } else if (failReason.getCause() instanceof ConnectException) {
                                DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_network_waite));
                            } else {
                                DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_wrong_waite));
                            }
                        } else {
                            DJToastUtil.showMessage(mContext, getResources().getString(R.string.tips_wrong_waite));
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The page's entry is replaced with the file the loader cached for this
                        // URI, so save and open use the newest copy.
                        pageFiles.put(position + "",
                                DiskCacheUtils.findInCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache()));
                        progressTV.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // When both counts are equal the bar hides. A current value above total
                        // shows 100, and anything else shows a rounded percentage, so 512 of 2048
                        // gives 25.
                        if (current == total) {
                            progressTV.setVisibility(View.GONE);
                        } else if (current > total) {
                            progressTV.setProgress(100);
                        } else {
                            int progress = Math.round(100.0f * current / total);
                            progressTV.setProgress(progress);
                        }
                    }
                });
            }

            // A single tap closes the viewer without animation.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View arg0, float arg1, float arg2) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            photoView.setLongClickable(true);
            // A long press behaves like the open button.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    openSelect(false, true);
                    return true;
                }
            });

            container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // --------------------------------二维码解析----------------------------------------------//
    private void handleQrCode(String url) {
        // A null result shows the processing-failed message. On success, the application's scan
        // listener decides whether the command is accepted, and accepted preset menus and actions
        // open their screens. Failure types map to their own messages, with unknown ones treated
        // as unsupported.
        QRCodeManager.checkQRCodeType(this, url, new QRCodeManager.QRCodeProcessResult() {

            @Override
            public void onCodeProcessResult(MReturnData<MCommand> returnData) {
                if (returnData == null) {
                    ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.qrcode_processing_failed));
                } else {
                    if (returnData.isSuccess()) {
                        MCommand mCommand = returnData.getContent();
                        // Normally this activity, since it registers itself in loadLayout and
                        // onResume.
                        IProcessScanListener scanListener = mApplication.getScanListener();
                        boolean isProcess = scanListener.processScanResult(mCommand);
                        if (!isProcess) {
                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_support_qrcode));
                        } else {
                            // Preset menus are converted to the local model before the screen is
                            // entered.
                            if (MCommand.COMMAND_TYPE_PRESETMENU.equals(mCommand.getCommandType())) {
                                MPresetMenuMini presetMenuMini = mCommand.getPresetMenuMini();
                                PresetMenu presetMenu = ObjUtil.convertPresetMenuMiniToLocal(presetMenuMini);
                                NormalUtils.doEnterActivity(mContext, presetMenu);
                            } else if (MCommand.COMMAND_TYPE_ACTION.equals(mCommand.getCommandType())) {
                                MAction action = mCommand.getAction();
                                NormalUtils.doEnterActivityByAction(ImageActivity.this, action);
                            } else {
                                ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_support_qrcode));
                            }
                        }
                    } else {
                        if (MReturnData.COMMAND_QR_ERROR_NOT_SUPPORT.equals(returnData.getFailType())) {// 不支持的二维码
                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_support_qrcode));
                        } else if (MReturnData.COMMAND_QR_ERROR_PARAMTER_NOT_MATCH.equals(returnData.getFailType())) {// 无效社区或家园二维码
                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.qrcode_not_match));
                        } else if (MReturnData.COMMAND_QR_ERROR_SERVICE_ERROR.equals(returnData.getFailType())) {// 接口异常
                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.qrcode_processing_failed));
                        } else {
                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_support_qrcode));
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean processScanResult(MCommand mCommand) {
        // Accepts every preset menu command, and among action commands only the one whose code is
        // "action.uc.login.by.password"; everything else returns false.
        boolean result = true;
        boolean isPresetMenu = MCommand.COMMAND_TYPE_PRESETMENU.equals(mCommand.getCommandType());
        if (!isPresetMenu) {
            boolean isAction = MCommand.COMMAND_TYPE_ACTION.equals(mCommand.getCommandType());
            if (isAction) {
                MAction action = mCommand.getAction();
                if (action.getCode().equals("action.uc.login.by.password")) {
                    return result;// 用户动作单独处理
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * 处理保存，打开逻辑
     *
     * @param isSave 是否保存
     * @param isOpen 是否打开
     */
    private void openSelect(final boolean isSave, final boolean isOpen) {
        // Nothing happens unless isVisitorNeedAccess returns false.
        if (!VisitorCommunityUtil.isVisitorNeedAccess(mContext)) {
            // 先得到原图
            final int currentItem = mViewPager.getCurrentItem();
            // Null while the current page has neither a cached copy nor a finished load.
            final File srcfile = pageFiles.get(currentItem + "");
            if (mViewPager != null) {
                String fileName = null;
                // A URL is named by its hashCode, which can be negative, so a name like
                // "-12345.jpg" is possible.
                if (mAttachments != null && mAttachments.size() > 0) {
                    if (StringUtil.isBlank(from)) {
                        fileName = mAttachments.get(currentItem).getFileName();
                    } else {
                        fileName = mAttachments.get(currentItem).getFileID() + ".jpg";
                    }
                } else if (urls != null) {
                    fileName = urls.get(currentItem).hashCode() + ".jpg";
                }
                // An empty name, such as an attachment without a file name, shows an error instead
                // of saving.
                if (StringUtil.isEmpty(fileName)) {
                    DJToastUtil.showImageToast(mContext, getResources().getString(R.string.tips_wrong_waite), R.drawable.prompt_error, 3);
                } else {
                    // saveFile is used as the destination file by copyFile, the media scan and the
                    // menu's file path. null shows the check-storage toast.
                    final File saveFile = FileUtil.findOpenFile(fileName);
                    if (saveFile == null) {
                        DJToastUtil.showImageToast(mContext, getResources().getString(R.string.tips_check_sdcard), R.drawable.prompt_error, 3);
                    } else {
                        if (srcfile != null) {
                            // isUrl images are not copied. Save scans srcfile itself, and open
                            // decodes srcfile and hands it to the menu.
                            if (!isUrl) {
                                // The copy happens on every save or open, so repeating one
                                // overwrites the destination with the same source.
                                FileUtil.copyFile(srcfile, saveFile);
                            }
                            if (isSave) {
                                DJToastUtil.showImageToast(mContext, getResources().getString(R.string.tips_saved), R.drawable.prompt_success, 3);
                                // For isUrl images the scan targets the cached file itself, since
                                // nothing was copied.
                                Uri fileUri = isUrl ? Uri.fromFile(srcfile) : Uri.fromFile(saveFile);
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                                sendBroadcast(scanIntent);
                            } else if (isOpen) {
                                // The progress dialog stays up until onPostExecute, which runs on
                                // the main thread after decoding.
                                progressShow(getResources().getString(R.string.processing_loading));

                                new AsyncTask<Void, Void, String>() {

                                    @Override
                                    protected String doInBackground(Void... arg0) {
                                        // Multiple codes are searched first and the first result
                                        // is kept. The single-code parser is used only when that
                                        // finds none, and its result may be null, which hides the
                                        // menu's QR option.
                                        String codeResult = null;
                                        Bitmap bitMap = null;
                                        if (isUrl)
                                            bitMap = ImageLoader.loadImageSync(FileUtil.urlFromPath(srcfile.getAbsolutePath()));
                                        else
                                            bitMap = ImageLoader.loadImageSync(FileUtil.urlFromPath(saveFile.getAbsolutePath()));
                                        // 解析图片中的二维码
                                        List<String> listResult = QRCodeManager.parseMultiQRCode(bitMap);
                                        if (listResult != null && listResult.size() > 0) {
                                            codeResult = listResult.get(0);
                                        } else {
                                            codeResult = QRCodeManager.parseQRCode(mContext, bitMap);
                                        }
                                        return codeResult;
                                    }

                                    @Override
                                    protected void onPostExecute(String codeResult) {
                                        progressHide();
                                        // The menu receives the same file that was decoded: the
                                        // cached file for isUrl images, otherwise the copy.
                                        startImageMenuIntent(mContext, codeResult,
                                                (isUrl ? srcfile : saveFile).getAbsolutePath());
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            }
        }
    }
}
