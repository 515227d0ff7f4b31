/*
 * Lets the user take a photo or pick images and hands the resulting file paths to an
 * OnCapturePrepare listener. open shows a camera/album dialog. The start methods launch activities
 * through StartActivityForResultDelegate with request codes 8193 (camera), 8194 (single gallery
 * pick) or 8195 (multi-select). The host must forward its results to onActivityResult, which
 * returns a state constant. When an ImagePickerOption is set, a camera or single-pick result is
 * first sent through the system crop activity under code 26, and the cropped path is reported only
 * when that result comes back.
 */
package com.cydetia.view.other.component.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.android.tools.sdcard.SDCardUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.component.multimage.ui.ImageFolerActivity;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.other.util.DJToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerUtils {
    private Context context;
    private StartActivityForResultDelegate startForResultDelegate;
    private OnCapturePrepare onCapturePrepare;
    /**
     * When null, results are reported directly without cropping; open() with no argument leaves it
     * null.
     */
    private ImagePickerOption imagePickerOption;
    /**
     * Set by openCapture before the camera starts, or taken from a multi-select result that
     * carries a capture path.
     */
    private File capturePath;

    /**
     * These are the return values of onActivityResult; IMAGE_PICKER_UNKNOWN is returned for any
     * request code not handled here.
     */
    public static final int IMAGE_PICKER_SUCCESS = 0x00000001; // 成功

    public static final int IMAGE_PICKER_CANCEL = 0x00000002; // 取消

    public static final int IMAGE_PICKER_UNKNOWN = 0x00000003; // 未知

    /**
     * The output file of the last crop this instance started; it is read back when the code 26
     * result arrives.
     */
    private File cropFile;

    public ImagePickerUtils(Context context, StartActivityForResultDelegate startForResultDelegate, OnCapturePrepare onCapturePrepare) {
        this.context = context;
        this.startForResultDelegate = startForResultDelegate;
        this.onCapturePrepare = onCapturePrepare;
    }

    /**
     * 弹出拍照/相册选择框
     */
    public void open(ImagePickerOption imagePickerOption) {
        // The stored option decides whether the later result is cropped.
        this.imagePickerOption = imagePickerOption;
        List<String> items = new ArrayList<String>();
        items.add(context.getResources().getString(R.string.btn_take_photo));
        items.add(context.getResources().getString(R.string.btn_album));
        DialogUtil.showAlert(context, context.getResources().getString(R.string.btn_operation), items, context.getString(R.string.btn_cancel), new DialogUtil.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int where) {
                // where follows the order of items: 0 is take photo and 1 is album. Cancel or any
                // other index does nothing.
                switch (where) {
                    case 0:
                        openCapture();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        }, null);
    }

    public void open() {
        open(null);
    }

    /**
     * 功能：文件选择<br>
     */
    private void openGallery() {
        // Each launcher checks SD card state first and only shows a toast if the card is unusable.
        if (!SDCardUtil.checkSDCardState()) {
            DJToastUtil.showMessage(context, context.getResources().getString(R.string.text_sd_unusable));
        } else {
            // The system picker over external images; its result is handled under 8194.
            Intent selectIntent = new Intent(Intent.ACTION_PICK, null);
            selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startForResultDelegate.startActivityForResult(selectIntent, 8194);
        }
    }

    /**
     * 多图选择 <br>
     * 
     * @param haveSelectCount 已选择的数量
     */
    public void openGallery(int haveSelectCount) {
        if (!SDCardUtil.checkSDCardState()) {
            DJToastUtil.showMessage(context, context.getResources().getString(R.string.text_sd_unusable));
        } else {
            // The in-app multi-select screen receives the number already chosen as
            // haveSelectedCount; its result is handled under 8195.
            Intent selectIntent = new Intent(context, ImageFolerActivity.class);
            selectIntent.putExtra("haveSelectedCount", haveSelectCount);
            startForResultDelegate.startActivityForResult(selectIntent, 8195);
        }
    }

    /**
     * 功能：拍照<br>
     * 步骤：创建临时文件，启动拍照<br>
     */
    public void openCapture() {
        if (!SDCardUtil.checkSDCardState()) {
            DJToastUtil.showMessage(context, context.getResources().getString(R.string.text_sd_unusable));
        } else {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The target file is created and kept before the camera starts, because the camera
            // writes to EXTRA_OUTPUT and the 8193 branch reads capturePath rather than the result
            // Intent.
            capturePath = FileUtil.findUploadPicture(FileUtil.createPictureName());
            Uri imageUri = Uri.fromFile(capturePath);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startForResultDelegate.startActivityForResult(captureIntent, 8193);
        }
    }

    /**
     * 功能：图片处理回调处理<br>
     */
    public int onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays UNKNOWN for any request code that the switch does not handle.
        int processState = IMAGE_PICKER_UNKNOWN;
        // 从多图选择界面带回拍照路径时，按拍照结果处理
        if (requestCode == 8195 && data != null && data.hasExtra("capturePath")) {
            String capturePathStr = data.getStringExtra("capturePath");
            if (StringUtil.isNotEmpty(capturePathStr)) {
                // Rewriting the code sends this result through the camera branch. If the file does
                // not exist, capturePath keeps its previous value, and a null value there leads to
                // CANCEL.
                requestCode = 8193;
                File capturePathFile = new File(capturePathStr);
                if (capturePathFile != null && capturePathFile.exists()) {
                    capturePath = capturePathFile;
                }
            }
        }

        switch (requestCode) {
            // 系统裁切完成之后
            case 26:
                if (resultCode == Activity.RESULT_OK) {
                    // 通知可以开始上传图片文件
                    processState = IMAGE_PICKER_SUCCESS;
                    // cropFile is null unless this instance started a crop. In that case no
                    // path is reported.
                    if (cropFile != null && onCapturePrepare != null) {
                        // The cropped image is reported as a single path.
                        onCapturePrepare.onCapture(cropFile.getAbsolutePath());
                    }
                } else {
                    // 取消
                    processState = IMAGE_PICKER_CANCEL;
                }
                break;
            // 拍照
            case 8193:
                // Both RESULT_OK and a known capture file are needed; otherwise the result counts
                // as a cancel.
                if (resultCode == Activity.RESULT_OK && capturePath != null) {
                    // With no option, the photo path is reported at once.
                    if (imagePickerOption == null) {
                        if (onCapturePrepare != null) {
                            onCapturePrepare.onCapture(capturePath.getAbsolutePath());
                        }
                    } else {
                        // 系统裁切图片
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        // return-data is false and EXTRA_OUTPUT points at a new cropFile, so
                        // the cropped image comes back as a file, not a Bitmap extra. SUCCESS is
                        // returned right away; the cropped path arrives later under code 26.
                        intent.setDataAndType(Uri.fromFile(capturePath), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", imagePickerOption.getAspectX());
                        intent.putExtra("aspectY", imagePickerOption.getAspectY());
                        intent.putExtra("outputX", imagePickerOption.getOutputX());
                        intent.putExtra("outputY", imagePickerOption.getOutputY());
                        intent.putExtra("scale", true);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face detection
                        // findOpenFile picks the crop output, which is kept in cropFile for the
                        // code 26 branch.
                        cropFile = FileUtil.findOpenFile(FileUtil.createPictureName());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                        intent.putExtra("return-data", false);
                        startForResultDelegate.startActivityForResult(intent, 26);
                    }
                    // 通知可以开始上传图片文件
                    processState = IMAGE_PICKER_SUCCESS;
                } else {
                    // 点击了取消
                    processState = IMAGE_PICKER_CANCEL;
                }
                break;
            // 选择图片完成
            case 8194:
                if (resultCode == Activity.RESULT_OK) {
                    // 通知可以开始上传图片文件
                    processState = IMAGE_PICKER_SUCCESS;
                    // 选择单个图片
                    if (data != null) {
                        // The picked image arrives as a content Uri in the Intent data.
                        Uri selectedPicture = data.getData();
                        if (selectedPicture != null) {
                            try {
                                // The path is read from the MediaStore DATA column of the first
                                // row. If the query returns no cursor, the Uri's own path is used.
                                Cursor cursor = context.getContentResolver().query(selectedPicture, null, null, null, null);
                                String path = "";
                                if (cursor == null) {
                                    path = selectedPicture.getPath();
                                } else {
                                    cursor.moveToFirst();
                                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    path = cursor.getString(column_index);
                                    cursor.close();
                                }
                                // With no option, the path goes straight to the listener;
                                // otherwise it feeds the crop below, as in the camera branch.
                                if (imagePickerOption == null) {
                                    if (onCapturePrepare != null) {
                                        onCapturePrepare.onCapture(path);
                                    }
                                } else {
                                    // 系统裁切图片
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                                    intent.putExtra("crop", "true");
                                    intent.putExtra("aspectX", imagePickerOption.getAspectX());
                                    intent.putExtra("aspectY", imagePickerOption.getAspectY());
                                    intent.putExtra("outputX", imagePickerOption.getOutputX());
                                    intent.putExtra("outputY", imagePickerOption.getOutputY());
                                    intent.putExtra("scale", true);
                                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                    intent.putExtra("noFaceDetection", true); // no face detection
                                    cropFile = FileUtil.findOpenFile(FileUtil.createPictureName());
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                                    intent.putExtra("return-data", false);
                                    startForResultDelegate.startActivityForResult(intent, 26);
                                }
                            } catch (Exception e) {
                                DJToastUtil.showMessage(context, context.getResources().getString(R.string.text_choose_file_failed));
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // 取消
                    processState = IMAGE_PICKER_CANCEL;
                }
                break;
            case 8195:
                if (resultCode == Activity.RESULT_OK) {
                    processState = IMAGE_PICKER_SUCCESS;
                    List<String> listfile = null;
                    if (data != null) {
                        // Paths are read from the "image_paths" extra. Without data the list stays
                        // null, and the listener receives null.
                        listfile = data.getStringArrayListExtra("image_paths");
                    }
                    if (onCapturePrepare != null) {
                        onCapturePrepare.onCapture(listfile);
                    }
                } else {
                    processState = IMAGE_PICKER_CANCEL;
                }
                break;
        }
        return processState;
    }

    /**
     * The single-path overload serves the camera, single-pick and crop results; the list overload
     * serves only multi-select.
     */
    public interface OnCapturePrepare {
        public void onCapture(String path);

        public void onCapture(List<String> filePaths);
    }

}
