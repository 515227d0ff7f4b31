/*
 * Uploads the entries of an UploadFileList on a background thread and reports the outcome to an
 * IFileUploadCallback through a Handler. Files go either as a multipart POST to the app server, or
 * to a CDN after first fetching an upload token. The worker thread sends message codes 0 to 3. The
 * handler maps them to the callback: 0 is no network, 1 is one entry finished, 2 is an upload
 * error and 3 is a local or network error. The fields isSuccess, fileNum and
 * currentUploadFilePosition are shared between the worker thread and the handler. Each upload
 * method sets fileNum before its thread starts.
 */
package com.cydetia.view.other.component.attach.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.provider.listener.CDNUploadListener;
import com.cydetia.mobile.android.tools.PhoneUtil;
import com.cydetia.mobile.esn.model.cdn.MCDNUploadToken;
import com.cydetia.mobile.esn.model.common.MError;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IFileUploadCallback;
import com.cydetia.view.main.model.UploadFileList;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.NetUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.exception.FileErrorException;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.model.FormFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异步文件同步service
 */
public class FileUploadService {

    /**
     * Used to resolve the upload URL, check connectivity and read the app version.
     */
    private Context mContext;

    /**
     * Cleared on the first failure. Each upload loop checks it before every file, so all later
     * files are skipped.
     */
    private boolean isSuccess = true;

    /**
     * Count of entries that must report code 1 before onSuccess fires. It is set from the list
     * size at the start of each upload call.
     */
    private int fileNum = 0;

    /**
     * Incremented only in the handler, on code 1. For example, with 3 entries of which 1 already
     * has a fileID, that entry sends code 1 at once. The two uploads send the others, and the
     * third increment reaches fileNum and triggers onSuccess.
     */
    private int currentUploadFilePosition = 0;

    /**
     * Resolved once here from the file_upload resource and reused for every multipart upload.
     */
    private String requestUrl;

    public FileUploadService(final Context context){
        this.mContext = context;
        requestUrl = UrlUtil.getRequestUrl(mContext, R.string.file_upload);
    }

    /**
     * 异步文件上传
     * @param communityID
     * @param from
     * @param files
     * @param callback
     */
    public void uploadFile(final String uid, final String communityID, final int from, final UploadFileList<FileBean> files, final IFileUploadCallback callback) {
        // fileNum is the size of the whole list. An entry that already carries a fileID is not
        // uploaded again but counts as finished at once.
        fileNum = files.size();
        // new Handler() binds to the calling thread's Looper, so every callback method runs on
        // that thread and not on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.onNoNetwork(files, "请检查你的网络", true);
                        break;
                    case 1:
                        // With an empty list no message is sent, so neither onSuccess nor any
                        // other callback fires.
                        currentUploadFilePosition++;
                        if(currentUploadFilePosition == fileNum){
                            callback.onSuccess(files, true);
                        }
                        break;
                    case 2:
                        // For code 2, msg.obj carries the MError taken from a FileErrorException.
                        callback.onUploadError(files, msg.obj, true);
                        break;
                    case 3:
                        callback.onLocaleError(files, "网络异常,请稍候再试", true);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        //启动上传线程
        new Thread() {
            public void run() {
                // isSuccess is re-read before each entry, so a failure on entry i stops the loop
                // before entry i+1.
                for(int i = 0; isSuccess && i<files.size(); i++){
                    FileBean fileBean = files.get(i);
                    // A blank fileID means the entry has not been uploaded yet.
                    if(!StringUtil.isNotBlank(fileBean.fileID)){
                        if(NetUtil.hasNetwork(mContext)){
                            uploadFile(fileBean, from, communityID, handler);
                        } else {//无网络连接的时候提示
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            // Stops the loop after reporting; the files that remain are left
                            // unsent.
                            isSuccess = false;
                        }
                    } else {
                        // Entries that already have a fileID count as finished without any upload.
                        handler.sendEmptyMessage(1);
                    }
                }
            };
        }.start();
    }

    /**
     * 上传附件
     */
    private void uploadFile(FileBean fileBean, int from, String communityID, Handler handler) {
        try {
            // The file is sent as form field "file" under its own name, next to from, communityID,
            // the cached access token and the app version.
            File file = new File(fileBean.filePath);
            FormFile formfile = new FormFile("file", file.getName(), file, null);
            Map<String,String> params = new HashMap<String,String>();
            params.put("from", "" + from);
            params.put("communityID", communityID);
            params.put("access_token", DJCacheUtil.readToken());
            params.put("version", PhoneUtil.getAppVersion(mContext)); // 版本信息

            Message msg = new Message();

            // Runs synchronously on the worker thread. The response must be JSON with a "fileID"
            // key, otherwise the JSON parse throws and code 3 is sent.
            String result = NetUtil.uploadFile(requestUrl, params, formfile, mContext);
            fileBean.fileID = new JSONObject(result).getString("fileID");
            // The fileID and isSuccess flag are written onto the shared FileBean before code 1 is
            // posted, so the callback sees them.
            fileBean.isSuccess = true;
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // A FileErrorException becomes code 2 with its MError; any other exception, including
            // a parse failure, becomes code 3.
            if(e instanceof FileErrorException){
                Message msg = new Message();
                FileErrorException fee = (FileErrorException) e;
                MError vo = fee.getErrorVo();
                msg.what = 2;
                msg.obj = vo;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
            // Tells the caller's loop to stop after this file.
            isSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * 将文件上传的CDN
     * @param communityID
     * @param from
     * @param files
     * @param callback
     */
    public void uploadFileToCDN(final String communityID, final int from, final UploadFileList<FileBean> files, final IFileUploadCallback callback) {
        fileNum = files.size();
        // Same message codes and the same counting as the handler in uploadFile.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.onNoNetwork(files, "请检查你的网络", true);
                        break;
                    case 1:
                        currentUploadFilePosition++;
                        if(currentUploadFilePosition == fileNum){
                            callback.onSuccess(files, true);
                        }
                        break;
                    case 2:
                        callback.onUploadError(files, msg.obj, true);
                        break;
                    case 3:
                        callback.onLocaleError(files, "网络异常,请稍候再试", true);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        //启动上传线程
        new Thread() {
            public void run() {
                //1.根据文件组别获取上传通信token，用于上传
                MCDNUploadToken cdnUploadToken = null;
                try {
                    // The token is requested with isAuth set to the inverse of files.isPublic and
                    // cached on the list. Any exception is swallowed and leaves the token null.
                    cdnUploadToken = ProviderFactory.getCDNProvider(mContext).getUploadToken(!files.isPublic).getContent();
                    files.setCdnUploadToken(cdnUploadToken);// 缓存token信息
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null token or an empty token string aborts the whole batch with code 3 before
                // any file is sent.
                if(cdnUploadToken == null || StringUtil.isEmpty(cdnUploadToken.getToken())){//获取通行token失败，终止文件上传程序
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    isSuccess = false;
                } else {// 获取token成功
                    // isSuccess can be cleared both by the no-network branch and by the listener's
                    // onError; the loop sees the change at its next check.
                    for(int i = 0; isSuccess && i<files.size(); i++){
                        final FileBean fileBean = files.get(i);
                        if(!StringUtil.isNotBlank(fileBean.fileID)){
                            if(NetUtil.hasNetwork(mContext)){
                                // Every file in the batch uses the same token fetched above.
                                ProviderFactory.getFileProvider(mContext).uploadFileToCDN(communityID, cdnUploadToken.getToken(), fileBean.filePath, new CDNUploadListener() {
                                    @Override
                                    public void onSuccess(Map<String, String> data) {
                                        // The CDN result map's "hash" becomes the fileID, and its
                                        // "key" is stored alongside it.
                                        fileBean.fileID = data.get("hash");
                                        fileBean.key = data.get("key");
                                        Message msg = new Message();
                                        fileBean.isSuccess = true;
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError() {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        isSuccess = false;
                                        handler.sendMessage(msg);
                                    }
                                });
                            } else {//无网络连接的时候提示
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                isSuccess = false;
                            }
                        } else {
                            // Already uploaded entries count as finished, as in uploadFile.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            };
        }.start();
    }
}
