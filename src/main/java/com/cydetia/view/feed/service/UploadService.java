/*
 * Runs as a started Android service that sends four kinds of requests, selected by the integer
 * extra "messageType": feed posts (0), comments (1), operation instructions (2) and
 * recommendations (3). Feed and comment requests that carry files upload them to the CDN first
 * through FileUploadService, turn the returned FileBean list into MCDNFile descriptors attached to
 * the feed or comment, and only then call the feed or comment service's insert method. For types 0
 * to 2, a row is inserted through UploadDao before sending, and each callback rewrites it with a
 * send status and fail type. Every outcome is reported as a "message" or "comment" broadcast
 * through mContext. The fields are all built in onCreate and shared by every callback, and the
 * callbacks read and change the captured request beans.
 */
package com.cydetia.view.feed.service;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.model.cdn.MCDNFile;
import com.cydetia.mobile.esn.model.common.MError;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IFileUploadCallback;
import com.cydetia.view.main.model.UploadFileList;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.provider.FileUploadService;
import com.cydetia.view.other.db.UploadDao;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.util.ArrayUtil;
import com.cydetia.view.other.util.ObjUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送动态、评论、操作指令和推荐的服务类
 */
public class UploadService extends Service {

	/**
	 * Created in onCreate and shut down in onDestroy; no other code in this class touches it.
	 */
	private ExecutorService exec;
	/**
	 * Feed back end, obtained once in onCreate; used to insert feeds and to raise a feed's comment
	 * count after a comment succeeds.
	 */
	private FeedService feedService;
	/**
	 * Stores one upload record per request. Each record is inserted with status 1, and callbacks
	 * later update it with a status of 3 or 2 and a fail type.
	 */
	private UploadDao uploadDao;
	/**
	 * Every broadcast in this class goes through this wrapper rather than the service itself, so
	 * each result intent is pinned to this app's package.
	 */
	private Context mContext;
	/**
	 * Comment back end, used for comments, instructions and recommendations.
	 */
	private CommentService commentService;

	/**
	 * Returning null means clients cannot bind; work arrives only through startService intents
	 * handled in onStartCommand.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Pool of ten threads; this method only creates it, and onDestroy shuts it down.
		exec = Executors.newFixedThreadPool(10);
		// Anonymous ContextWrapper over the application context that overrides only sendBroadcast.
		mContext = new ContextWrapper(getApplicationContext()) {
			@Override
			public void sendBroadcast(Intent intent) {
				// Setting the package makes the broadcast explicit to this application, so
				// receivers in other apps do not get feed or comment results.
				intent.setPackage(getPackageName());
				super.sendBroadcast(intent);
			}
		};
		// All three back-end objects are built here, before any onStartCommand, which the Service
		// lifecycle always calls after onCreate.
		feedService = ServiceFactory.getFeedService(getApplicationContext());
		uploadDao = new UploadDao(getApplicationContext());
		commentService = ServiceFactory.getCommentService(getApplicationContext());
		// The superclass call comes last, after all fields are ready.
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system passes when it restarts a sticky service, is ignored and
		// nothing is sent.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		else {
			// A missing extra yields -1, which reaches the default branch and does nothing.
			final int messageType = intent.getIntExtra("messageType", -1);
			// Called once per command, before any branch starts a network call.
			DJCacheUtil.readToken();
			switch (messageType) {
			// 1、发送动态
			case 0:

				// 1.1、获取附件
				final UploadFeedBean mUploadFeedBean = (UploadFeedBean) intent.getSerializableExtra("uploadFeedBean");
				// Only decides which "type" extra the first queued broadcast carries.
				final String resend = intent.getStringExtra("resend");	//从“我的上传”点击重发时不为空
				 
				// The record is written with status 1 before any network work, so it exists even
				// if every later step fails; the callbacks rewrite the same user's record through
				// updateToUpload.
				uploadDao.insertToUpload(mUploadFeedBean.userID,
						ObjUtil.convertFeedToUpload(mUploadFeedBean), 1);

				// 1.2、发送到队列
				if (mUploadFeedBean != null) {
					// First broadcast of a feed request: reports that the feed is queued, carrying
					// the feed ID and the full bean so receivers can show it at once.
					final Intent msgIntent = new Intent();
					msgIntent.setAction("message");
					msgIntent.putExtra("feedID",
							mUploadFeedBean.feedID);
					msgIntent.putExtra("mUploadFeedBean", 
							mUploadFeedBean);
					// Example: resend "1" gives "message_in_resending"; a null or blank resend
					// gives "message_in_sending".
					if(!StringUtil.isBlank(resend)){
						msgIntent.putExtra("type", "message_in_resending");
					}else{
						msgIntent.putExtra("type", "message_in_sending");
					}
					
					msgIntent.putExtra("msg",
							mContext.getResources().getString(
									R.string.upload_to_queue));
					mContext.sendBroadcast(msgIntent);

					List<FileBean> fileList = mUploadFeedBean.fileList;
					// A null or empty file list skips the CDN step and inserts the feed at once,
					// passing null for the picture map.
					if (fileList == null || fileList.size() == 0) {
						feedService.insertFeed(mUploadFeedBean.smsID, mUploadFeedBean.sendWeixin,
								mUploadFeedBean.feed,
								mUploadFeedBean.communityID,
								mUploadFeedBean.atPersons,
								mUploadFeedBean.persons,
								mUploadFeedBean.groups,
								mUploadFeedBean.categories,
								mUploadFeedBean.topicPresetID,
								null,
								mUploadFeedBean.sendNotice,
								new DataCallbackHandler<Void, Void, MReturnObject>() {

									@Override
									public void onSuccess(MReturnObject obj) {
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");
										// These defaults survive only when the result object is
										// null, so a null result records status 2 with fail type
										// 9, while a non-null result records status 3 with the
										// server's fail type.
										int failType = 9;
										int sendStatus = 2;

										// Any non-null result counts as success here;
										// obj.isSuccess() is not checked in the feed paths.
										if (obj != null) {
											failType = obj.getFailType();
											msgIntent.putExtra("msg",
													obj.getMessage());
											msgIntent
													.putExtra(
															"type",
															"feed_message_send_success");
											sendStatus = 3;
										} else {
											msgIntent
													.putExtra(
															"msg",
															mContext.getResources()
																	.getString(
																			R.string.upload_already_queue));
											msgIntent
													.putExtra(
															"type",
															"message_send_fail");
										}

										// Both outcomes carry the bean and feed ID, so receivers
										// can match the broadcast to the queued item.
										msgIntent
												.putExtra("mUploadFeedBean", mUploadFeedBean);
										msgIntent
												.putExtra(
														"feedID",
														mUploadFeedBean.feedID);
										mContext.sendBroadcast(msgIntent);

										// The record is updated after the broadcast, converting
										// the bean again so the stored copy reflects its current
										// state.
										uploadDao
												.updateToUpload(
														mUploadFeedBean.userID,
														ObjUtil.convertFeedToUpload(mUploadFeedBean),
														sendStatus, failType);

										super.onSuccess(obj);

									}

									@Override
									public void onError(AppException e) {
										// Failure broadcast carries the bean but no feedID extra,
										// and the record gets status 2 with fail type 9.
										Intent msgIntent = new Intent();
										msgIntent
												.putExtra(
														"msg",
														mContext.getResources()
																.getString(
																		R.string.upload_already_queue));
										msgIntent
												.putExtra(
														"type",
														"message_send_fail");
										msgIntent
												.putExtra("mUploadFeedBean", mUploadFeedBean);

										uploadDao
												.updateToUpload(
														mUploadFeedBean.userID,
														ObjUtil.convertFeedToUpload(mUploadFeedBean),
														2, 9);

										msgIntent.setAction("message");
										mContext.sendBroadcast(msgIntent);
										super.onError(e);
									}

								});
					} else {
						// A new uploader is built for each request and given the
						// package-restricted context.
						FileUploadService mFileUploadService = new FileUploadService(
								mContext);

						// 因为要删除，为了安全起见
						UploadFileList<FileBean> uploadFileList =ArrayUtil.copy(fileList);

						// The uploader works on the copy; each callback below receives that list
						// back, with fileID, key and other results filled in per file.
						mFileUploadService.uploadFileToCDN(
								mUploadFeedBean.communityID,
								mUploadFeedBean.from, uploadFileList,
								new IFileUploadCallback() {
									
									@Override
									public void onSuccess(
											UploadFileList<FileBean> list,boolean paramBoolean) {
										// Stays null unless the feed's info type is "13" and at
										// least one image is not a cover, so insertFeed may
										// receive null.
										Map<String, String> pics = null;
										List<MCDNFile> cdnFiles = new ArrayList<MCDNFile>();

										// Turns each uploaded FileBean into an MCDNFile whose etag
										// is the CDN fileID and whose path is the CDN key; size
										// and name come from the local file.
										for (int i = 0; i < list.size(); i++) {
											FileBean fileBean = list.get(i);
											// Type 1 files get the local file name unchanged and
											// CDN file type 1.
											if (fileBean.fileType == 1) {
												// For info type "13", images also feed the cover ID
												// or the picture map; for any other info type they
												// only become attachments.
												if ("13"
														.equals(mUploadFeedBean.feed
																.getInfoType())) {
													MCDNFile cdnFile = new MCDNFile();
													cdnFile.setEtag(fileBean.fileID);
													cdnFile.setPath(fileBean.key);
													File file = new File(
															fileBean.filePath);
													cdnFile.setFileName(file
															.getName());
													cdnFile.setFileSize(file
															.length());
													cdnFile.setFileLength(fileBean.audioLength);
													cdnFile.setFileType(1);
													cdnFiles.add(cdnFile);

													// A sub-type 2 image is used as the video cover: its
													// fileID goes onto the feed text, and it is still
													// added to cdnFiles.
													if (2 == fileBean.subFileType) {
														// 视频封面id
														mUploadFeedBean.feed
																.getText()
																.setCoverPicID(
																		fileBean.fileID);
													} else {
														if (pics == null) {
															pics = new HashMap<String, String>();
														}
														// Keyed by occupyKey, so two images sharing a key
														// keep only the later fileID.
														pics.put(
																fileBean.occupyKey,
																fileBean.fileID);
													}
												} else {
													MCDNFile cdnFile = new MCDNFile();
													cdnFile.setEtag(fileBean.fileID);
													cdnFile.setPath(fileBean.key);
													File file = new File(
															fileBean.filePath);
													cdnFile.setFileLength(fileBean.audioLength);
													cdnFile.setFileName(file
															.getName());
													cdnFile.setFileSize(file
															.length());
													cdnFile.setFileType(1);
													cdnFiles.add(cdnFile);
												}
											} else if (fileBean.fileType == 2) {
												MCDNFile cdnFile = new MCDNFile();
												cdnFile.setEtag(fileBean.fileID);
												cdnFile.setPath(fileBean.key);
												File file = new File(
														fileBean.filePath);
												StringBuilder fileName = new StringBuilder();
												// Only names ending in "amr" get a name:
												// "rec_01.amr" becomes "rec_01.mp3". Any other name,
												// such as "clip.wav", leaves the StringBuilder
												// empty, so the attachment name is "".
												if (file.getName().endsWith(
														"amr")) {
													String baseName = file
															.getName()
															.substring(
																	0,
																	file.getName()
																			.lastIndexOf(
																					"."));
													fileName.append(baseName + ".mp3");
												}
												// audioLength is copied as the file length for every
												// type, images included.
												cdnFile.setFileLength(fileBean.audioLength);
												cdnFile.setFileName(fileName
														.toString());
												cdnFile.setFileSize(file
														.length());
												cdnFile.setFileType(2);
												cdnFiles.add(cdnFile);
											} else if (fileBean.fileType == 3) {
												// Same rename rule as type 2: only "amr" names
												// become ".mp3", others get an empty name.
												MCDNFile cdnFile = new MCDNFile();
												cdnFile.setEtag(fileBean.fileID);
												cdnFile.setPath(fileBean.key);
												File file = new File(
														fileBean.filePath);
												StringBuilder soundName = new StringBuilder();
												if (file.getName().endsWith(
														"amr")) {
													String baseName = file
															.getName()
															.substring(
																	0,
																	file.getName()
																			.lastIndexOf(
																					"."));
													soundName
															.append(baseName + ".mp3");
												}
												cdnFile.setFileLength(fileBean.audioLength);
												cdnFile.setFileName(soundName
														.toString());
												cdnFile.setFileSize(file
														.length());
												cdnFile.setFileType(3);
												cdnFiles.add(cdnFile);
											}
										}

										// Info type "13" stores the attachments and gateway on the
										// feed's text object; every other type stores them on the
										// feed itself.
										if ("13"
												.equals(mUploadFeedBean.feed
														.getInfoType())) {
											mUploadFeedBean.feed.getText()
													.setCdnAtts(cdnFiles);
											// The gateway is set only when the uploader returned a
											// token; without one, the feed keeps whatever gateway
											// it had.
											if (list.getCdnUploadToken() != null) {
												mUploadFeedBean.feed.getText()
														.setCdnGateway(
																list.getCdnUploadToken()
																		.getCdnGateway());
											}
										} else {
											// 设置 cdn 信息
											mUploadFeedBean.feed.setCdnAtts(cdnFiles);

											if (list.getCdnUploadToken() != null) {
												mUploadFeedBean.feed
														.setCdnGateway(list.getCdnUploadToken()
																.getCdnGateway());
											}
										}

										// Same insert as the file-less path, except it passes the
										// picture map built above and the feed now carries its CDN
										// attachments.
										feedService
												.insertFeed(
														mUploadFeedBean.smsID, mUploadFeedBean.sendWeixin,
														mUploadFeedBean.feed,
														mUploadFeedBean.communityID,
														mUploadFeedBean.atPersons,
														mUploadFeedBean.persons,
														mUploadFeedBean.groups,
														mUploadFeedBean.categories,
														mUploadFeedBean.topicPresetID,
														pics,
														mUploadFeedBean.sendNotice,
														new DataCallbackHandler<Void, Void, MReturnObject>() {

															@Override
															public void onSuccess(
																	MReturnObject obj) {
																super.onSuccess(obj);
																Intent msgIntent = new Intent();
																msgIntent
																		.setAction("message");
																// Unlike the file-less path, the default fail type
																// here is 0, so a null result records status 2 with
																// fail type 0 rather than 9.
																int failType = 0;
																int sendStatus = 2;
																// A non-null result marks success and triggers
																// cleanup of the local copies of the uploaded files.
																if (obj != null) {
																	msgIntent.putExtra(
																			"msg",
																			obj.getMessage());
																	msgIntent
																			.putExtra(
																					"type",
																					"feed_message_send_success");
																	failType = obj.getFailType();
																	sendStatus = 3;
																	// 图片移入下载目录，其它文件删除
																	try {
																		// This list is the uploaded copy passed to the
																		// upload callback, not the bean's own list. Images
																		// move into the download picture path named by
																		// fileID, and types 2 and 3 are deleted. Other types
																		// stay in place. An exception stops the loop for the
																		// remaining files, but the broadcast and status
																		// update below still run.
																		for (FileBean fileBean : list) {
																			if (fileBean.fileType == 1) {
																				FileUtil.moveFile(
																						fileBean.filePath,
																						FileUtil.findDownloadPictureOrig(fileBean.fileID));
																			} else if (fileBean.fileType == 2) {
																				new File(
																						fileBean.filePath)
																						.delete();
																			} else if (fileBean.fileType == 3) {
																				new File(
																						fileBean.filePath)
																						.delete();
																			}
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	
																	
																	
																} else {
																	// Null result: same failure message and type as the
																	// error callback, but this broadcast still includes
																	// feedID.
																	msgIntent
																			.putExtra(
																					"msg",
																					mContext.getResources()
																							.getString(
																									R.string.upload_already_queue));
																	msgIntent
																			.putExtra(
																					"type",
																					"message_send_fail");
																}
																msgIntent
																		.putExtra(
																				"mUploadFeedBean",
																				mUploadFeedBean);
																msgIntent
																		.putExtra(
																				"feedID",
																				mUploadFeedBean.feedID);
																mContext.sendBroadcast(msgIntent);

																// The record is written after the file cleanup, so
																// its status does not depend on whether the moves
																// and deletes succeed.
																uploadDao
																		.updateToUpload(
																				mUploadFeedBean.userID,
																				ObjUtil.convertFeedToUpload(mUploadFeedBean),
																				sendStatus,
																				failType);
															}

															@Override
															public void onError(
																	AppException e) {
																// Server error after a successful CDN upload:
																// uploaded files stay in place and the record gets
																// status 2 with fail type 9.
																super.onError(e);
																Intent msgIntent = new Intent();
																msgIntent
																		.putExtra(
																				"msg",
																				mContext.getResources()
																						.getString(
																								R.string.upload_already_queue));
																msgIntent
																		.putExtra(
																				"type",
																				"message_send_fail");
																msgIntent
																		.putExtra(
																				"mUploadFeedBean",
																				mUploadFeedBean);

																uploadDao
																		.updateToUpload(
																				mUploadFeedBean.userID,
																				ObjUtil.convertFeedToUpload(mUploadFeedBean),
																				2,
																				9);

																msgIntent
																		.setAction("message");
																mContext.sendBroadcast(msgIntent);
															}

														});
									}

									// CDN upload failed, so insertFeed is never called. The record
									// is updated first, then the error is logged depending on its
									// runtime type, then a failure broadcast without feedID is
									// sent.
									@Override
									public void onUploadError(
											UploadFileList<FileBean> list, Object error,boolean paramBoolean) {
										// 上传失败也要保存到本地
										uploadDao.updateToUpload(mUploadFeedBean.userID,
												ObjUtil.convertFeedToUpload(mUploadFeedBean), 2, 9);
										
										final Intent msgIntent = new Intent();
										msgIntent.setAction("message");
										
										// An Exception prints its stack trace, an MError logs its
										// message, and any other object is not logged.
										if(error instanceof Exception){
											
											((Exception) error).printStackTrace();
										} else {
											
											if(error instanceof MError){
												Logger.E("UploadService",((MError) error).getErrorMessage());
											}
										}
										
										// The same failure message and type are sent whichever
										// kind of error occurred.
										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										msgIntent.putExtra("mUploadFeedBean", mUploadFeedBean);
										mContext.sendBroadcast(msgIntent);
									}

									@Override
									public void onNoNetwork(
											UploadFileList<FileBean> list,String msg,boolean paramBoolean) {

										// No network during upload: same record update and
										// broadcast as an upload error, with no logging of the
										// cause.
										boolean isSuccess = uploadDao.updateToUpload(
												mUploadFeedBean.userID,
												ObjUtil.convertFeedToUpload(mUploadFeedBean), 2, 9
												);
										
										// Writes the result of the database update to standard
										// output only; the broadcast is sent whatever it returns.
										System.out.println("插入数据库：" + isSuccess);
										
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										
										msgIntent
												.putExtra("mUploadFeedBean", mUploadFeedBean);
										mContext.sendBroadcast(msgIntent);										
									}

									// Local error while preparing the upload: handled the same way
									// as no network.
									@Override
									public void onLocaleError(
											UploadFileList<FileBean> list,String msg,boolean paramBoolean) {

										boolean isSuccess = uploadDao.updateToUpload(
												mUploadFeedBean.userID,
												ObjUtil.convertFeedToUpload(mUploadFeedBean), 2, 9
												);
										System.out.println("插入数据库：" + isSuccess);
										
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										msgIntent
												.putExtra("mUploadFeedBean", mUploadFeedBean);
										mContext.sendBroadcast(msgIntent);											
									}
								});
					}
				}
				break;

			// 2、发送评论
			case 1:
				// 1.1、获取评论信息
				final UploadCommentBean mUploadCommentBean = (UploadCommentBean) intent
						.getSerializableExtra("uploadCommentBean");

				// Comment record inserted with status 1 before sending, the same as for feeds.
				uploadDao.insertToUpload(mUploadCommentBean.userID,
						ObjUtil.convertCommentToUpload(mUploadCommentBean), 1);
				
				// The queued broadcast for comments carries only "msg", with no "type", feedID or
				// bean.
				Intent msgIntents = new Intent();
				msgIntents.setAction("message");
				msgIntents.putExtra("msg",
						mContext.getResources().getString(
								R.string.upload_to_queue));
				mContext.sendBroadcast(msgIntents);

				// 1.2、发送到队列
				if (mUploadCommentBean != null) {
					// Same split as for feeds: an empty or null file list goes straight to
					// insertComment.
					List<FileBean> commentFileList = mUploadCommentBean.fileList;
					if (commentFileList == null
							|| commentFileList.size() == 0) {
						// Comments are inserted with the community ID, the @-mentioned people and
						// the comment object itself.
						commentService.insertComment(
								mUploadCommentBean.communityID,
								mUploadCommentBean.atPersons,
								mUploadCommentBean.comment, 
								new DataCallbackHandler<Void, Void, MReturnObject>() {

									@Override
									public void onSuccess(MReturnObject obj) {
										super.onSuccess(obj);
										Intent msgIntent = new Intent();
										int failType = 0;
										int sendStatus = 2;

										// On a non-null result, the commented object's ID is
										// treated as a feed ID, and that feed's comment count goes
										// up by 1.
										if (obj != null) {
											if(mUploadCommentBean != null &&mUploadCommentBean.comment != null){
												String feedID = mUploadCommentBean.comment.getObjID();
												if(feedID !=null){
													feedService.updateFeedCommentCount(mUploadCommentBean.communityID,feedID,1);
												}
											}
											msgIntent.putExtra("msg",
													obj.getMessage());
											msgIntent.putExtra(
													"feedID",
													mUploadCommentBean.comment.getObjID());
											msgIntent
													.putExtra(
															"type",
															"message_send_success");
											// The same intent is sent twice: first under action
											// "comment", then, after setAction below, under
											// "message". Both carry the success type and feedID.
											msgIntent.setAction("comment");

											mContext.sendBroadcast(msgIntent);
											sendStatus = 3;
											failType = obj.getFailType();
										} else {
											msgIntent
													.putExtra(
															"msg",
															mContext.getResources()
																	.getString(
																			R.string.upload_already_queue));
											msgIntent
													.putExtra(
															"type",
															"message_send_fail");
										}
										// On failure this is the only broadcast; on success it is
										// the second send of the same intent.
										msgIntent.setAction("message");
										mContext.sendBroadcast(msgIntent);

										// Status 3 with the server's fail type on a non-null
										// result; otherwise status 2 with fail type 0.
										uploadDao
												.updateToUpload(
														mUploadCommentBean.userID,
														ObjUtil.convertCommentToUpload(mUploadCommentBean),
														sendStatus, failType);
									}

									// Server error: record set to status 2 with fail type 9; the
									// broadcast carries no feedID.
									public void onError(AppException e) {
										super.onError(e);
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent
												.putExtra(
														"msg",
														mContext.getResources()
																.getString(
																		R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");

										uploadDao
												.updateToUpload(
														mUploadCommentBean.userID,
														ObjUtil.convertCommentToUpload(mUploadCommentBean),
														2, 9);

										mContext.sendBroadcast(msgIntent);
									}
								});
						// Leaves the whole switch at once, so the attachment branch below never
						// runs for a comment without files.
						break;
					} else {
						FileUploadService mFileUploadService = new FileUploadService(
								mContext);

						// 因为要删除，为了安全起见
						UploadFileList<FileBean> uploadFileList = ArrayUtil.copy(
								commentFileList);

						mFileUploadService.uploadFileToCDN(
								mUploadCommentBean.communityID,
								mUploadCommentBean.from, uploadFileList,
								new IFileUploadCallback() {
									
									@Override
									public void onUploadError(
											UploadFileList<FileBean> list,
											Object error,boolean paramBoolean) {

										// Upload failed: the record is updated before any logging,
										// so the failure is stored even if logging throws.
										uploadDao.updateToUpload(
												mUploadCommentBean.userID,
												ObjUtil.convertCommentToUpload(mUploadCommentBean), 2, 9);
										
										// Prints each file's path with a success or failure
										// string, using the per-file isSuccess flag that the
										// uploader sets.
										for (FileBean fileBean : list) {
											if (fileBean.isSuccess) {
												System.out.println(fileBean.filePath + mContext.getResources().getString(R.string.upload_send_success));
											} else {
												System.out.println(fileBean.filePath + mContext.getResources().getString(R.string.upload_send_failed));
											}
										}
										// Unlike the feed path, an Exception is logged by its
										// message instead of printing the stack trace.
										if(error instanceof Exception){
											
											Logger.E("UploadService", ((Exception) error).getMessage());
											
										} else {
											
											if(error instanceof MError){
												Logger.E("UploadService",((MError) error).getErrorMessage());
											}
										}
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										mContext.sendBroadcast(msgIntent);
									}

									public void onSuccess(
											UploadFileList<FileBean> list,boolean paramBoolean) {
										// The gateway is read straight from the upload token, so
										// this path relies on the uploader always supplying one on
										// success.
										mUploadCommentBean.comment.setCdnGateway(list.getCdnUploadToken().getCdnGateway());
										List<MCDNFile> cdnFiles = new ArrayList<MCDNFile>();
										// Attachments are cleared at once and replaced by the full
										// list after the loop.
										mUploadCommentBean.comment.setCdnAtts(new ArrayList<MCDNFile>());
										
										for (int i = 0; i < list.size(); i++) {
											FileBean fileBean = list.get(i);
											MCDNFile cdnFile = new MCDNFile();
											cdnFile
													.setEtag(fileBean.fileID);
											cdnFile.setPath(fileBean.key);
											File file = new File(
													fileBean.filePath);
											// Size is taken from the local file for every entry
											// before the type branch, so it is recorded for all
											// file types.
											cdnFile.setFileSize(file.length());

											// 设置cdn信息
											if (fileBean.fileType == 1) {// 图片
												cdnFile
														.setFileName(file
																.getName());
												cdnFile.setFileLength(fileBean.audioLength);
												cdnFile.setFileType(1);
											} else if (fileBean.fileType == 2) {
												StringBuilder soundName = new StringBuilder();
												// Same rename rule as for feeds: "memo.amr" is sent
												// as "memo.mp3", and a name not ending in "amr"
												// gives an empty name.
												if (file.getName().endsWith("amr")) {
													String baseName = file.getName().substring(0,file.getName().lastIndexOf("."));
													soundName.append(baseName + ".mp3");
												}
												cdnFile.setFileLength(fileBean.audioLength);
												cdnFile.setFileName(soundName.toString());
												cdnFile.setFileType(2);
											} else if (fileBean.fileType == 3) {
												StringBuilder fileName = new StringBuilder();
												if (file.getName().endsWith("amr")) {
													String baseName = file.getName().substring(0,
																	file.getName().lastIndexOf("."));
													fileName.append(baseName + ".mp3");
												}
												cdnFile.setFileLength(fileBean.audioLength);
												cdnFile.setFileName(fileName
														.toString());
												cdnFile.setFileType(3);
											}
											// Entries of any other file type are still added,
											// carrying only etag, path and size.
											cdnFiles.add(cdnFile);
										}
										
										// Attachments must be on the comment before insertComment,
										// which sends the comment object as it stands at that
										// moment.
										mUploadCommentBean.comment.setCdnAtts(cdnFiles);
										commentService
												.insertComment(
														mUploadCommentBean.communityID,
														mUploadCommentBean.atPersons,
														mUploadCommentBean.comment, 
														new DataCallbackHandler<Void, Void, MReturnObject>() {

															@Override
															public void onSuccess(
																	MReturnObject obj) {
																super.onSuccess(obj);
																Intent msgIntent = new Intent();
																int failType = 0;
																int sendStatus = 2;
																if (obj != null) {
																	msgIntent
																			.putExtra(
																					"msg",
																					obj.getMessage());
																	msgIntent
																			.putExtra(
																					"feedID",
																					mUploadCommentBean.comment.getObjID());
																	msgIntent
																			.putExtra(
																					"type",
																					"message_send_success");
																	msgIntent
																			.setAction("comment");
																	mContext.sendBroadcast(msgIntent);
																	// The comment-count update runs after the "comment"
																	// broadcast, so receivers of that first broadcast
																	// may see the count before it changes.
																	if(mUploadCommentBean != null &&mUploadCommentBean.comment != null){
																		String feedID = mUploadCommentBean.comment.getObjID();
																		if(feedID !=null){
																			feedService.updateFeedCommentCount(mUploadCommentBean.communityID,feedID,1);
																		}
																	}
																	sendStatus = 3;
																	failType = obj.getFailType();

																	// 图片移入下载目录，其它文件删除
																	try {
																		// Unlike the feed path, images are moved to the
																		// download picture path named by fileID, and every
																		// other file type is deleted. An exception stops the
																		// loop but not the broadcast or record update below.
																		for (FileBean fileBean : list) {
																			if (fileBean.fileType == 1) {
																				FileUtil.moveFile(
																						fileBean.filePath,
																						FileUtil.findDownloadPictureOrig(fileBean.fileID));
																			} else {
																				new File(
																						fileBean.filePath)
																						.delete();
																			}
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																} else {
																	msgIntent
																			.putExtra(
																					"msg",
																					mContext.getResources()
																							.getString(
																									R.string.upload_already_queue));
																	msgIntent
																			.putExtra(
																					"type",
																					"message_send_fail");
																}
																// Second send of the same intent under "message", as
																// in the file-less comment path.
																msgIntent
																		.setAction("message");
																mContext.sendBroadcast(msgIntent);

																// Written after the file cleanup, with status 3 and
																// the server's fail type on success, or status 2 and
																// 0 for a null result.
																uploadDao
																		.updateToUpload(
																				mUploadCommentBean.userID,
																				ObjUtil.convertCommentToUpload(mUploadCommentBean),
																				sendStatus,
																				failType);
															}

															@Override
															public void onError(
																	AppException e) {
																super.onError(e);
																Intent msgIntent = new Intent();
																msgIntent
																		.setAction("message");
																msgIntent
																		.putExtra(
																				"msg",
																				mContext.getResources()
																						.getString(
																								R.string.upload_already_queue));
																msgIntent
																		.putExtra(
																				"type",
																				"message_send_fail");

																// Server error after a successful upload: status 2,
																// fail type 9; uploaded files stay in place.
																uploadDao
																		.updateToUpload(
																				mUploadCommentBean.userID,
																				ObjUtil.convertCommentToUpload(mUploadCommentBean),
																				2,
																				9);
																mContext.sendBroadcast(msgIntent);
															}
														});

									}

									// No network: record set to status 2 with fail type 9, and a
									// failure broadcast carrying only the message and type.
									public void onNoNetwork(
											UploadFileList<FileBean> list,String msg,boolean paramBoolean) {
										uploadDao.updateToUpload(
												mUploadCommentBean.userID,
												ObjUtil.convertCommentToUpload(mUploadCommentBean), 2, 9);
										
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										mContext.sendBroadcast(msgIntent);
									}
									
									// Local error: handled the same way as no network.
									public void onLocaleError(
											UploadFileList<FileBean> list,String msg,boolean paramBoolean) {
										uploadDao.updateToUpload(
												mUploadCommentBean.userID,
												ObjUtil.convertCommentToUpload(mUploadCommentBean), 2, 9);
										
										Intent msgIntent = new Intent();
										msgIntent.setAction("message");

										msgIntent.putExtra("msg",
												mContext.getResources().getString(
														R.string.upload_already_queue));
										msgIntent.putExtra("type",
												"message_send_fail");
										mContext.sendBroadcast(msgIntent);
									}
									
								});
					}

				}
				break;
			// 3、发送操作指令
			case 2:
				// 1.1、获取操作指令等附件
				final UploadCommentBean uploadInstructionBean = (UploadCommentBean) intent
						.getSerializableExtra("uploadInstructionBean");

				// Instruction record inserted with status 1, the same as feeds and comments.
				uploadDao.insertToUpload(
						uploadInstructionBean.userID,
						ObjUtil.convertInstructionToUpload(uploadInstructionBean), 1);
				Intent instructionIntents = new Intent();
				instructionIntents.setAction("message");
				instructionIntents.putExtra("msg",
						mContext.getResources().getString(
								R.string.upload_to_queue));
				mContext.sendBroadcast(instructionIntents);

				// 1.2、发送到队列
				if (uploadInstructionBean != null) {
					
					// Instructions are sent whole to insertInstruction with no CDN step, even if
					// the bean has files.
					commentService.insertInstruction(uploadInstructionBean, new DataCallbackHandler<Void, Void, MReturnObject>() {

						@Override
						public void onSuccess(MReturnObject obj) {
							super.onSuccess(obj);
							Intent msgIntent = new Intent();
							int failType = 0;
							int sendStatus = 2;

							if (obj != null) {
								// Unlike feeds and comments, instructions check the server's
								// success flag: a non-null result that reports failure is handled
								// as a failure.
								if(obj.isSuccess()){
									
									msgIntent.putExtra("msg",
											obj.getMessage());
									msgIntent
											.putExtra(
													"feedID",
													uploadInstructionBean.comment.getObjID());
									msgIntent
											.putExtra(
													"type",
													"message_send_success");
									msgIntent.setAction("comment");
	
									mContext.sendBroadcast(msgIntent);
									// Status 3 with the server's fail type only when the result
									// reports success.
									sendStatus = 3;
									failType = obj.getFailType();
								} else {
									
									msgIntent.putExtra("msg",
											obj.getMessage());
									msgIntent
											.putExtra(
													"type",
													"message_send_fail");
									
									// A result that reports failure keeps fail type 0, so the
									// record gets status 2 with fail type 0, and the server's own
									// message is broadcast.
									sendStatus = 2;
								}
								
							} else {
								msgIntent
										.putExtra(
												"msg",
												mContext.getResources()
														.getString(
																R.string.upload_already_queue));
								msgIntent
										.putExtra(
												"type",
												"message_send_fail");
							}
							// Success sends the same intent twice, under "comment" and then under
							// "message"; failure sends it once under "message".
							msgIntent.setAction("message");
							mContext.sendBroadcast(msgIntent);

							uploadDao
									.updateToUpload(
											uploadInstructionBean.userID,
											ObjUtil.convertInstructionToUpload(uploadInstructionBean),
											sendStatus,
											failType);
						}
						// Server error: record set to status 2 with fail type 9, and a failure
						// broadcast with the queued-message text.
						public void onError(AppException e) {

							super.onError(e);
							Intent msgIntent = new Intent();
							msgIntent
									.setAction("message");
							msgIntent
									.putExtra(
											"msg",
											mContext.getResources()
													.getString(
															R.string.upload_already_queue));
							msgIntent
									.putExtra(
											"type",
											"message_send_fail");

							uploadDao
									.updateToUpload(
											uploadInstructionBean.userID,
											ObjUtil.convertInstructionToUpload(uploadInstructionBean),
											2,
											9);
							mContext.sendBroadcast(msgIntent);
						}
					});
					
					

				}
				break;
				
			// 4、推荐
			case 3:
				// Recommendations write no upload record, and a null feed extra means nothing is
				// sent.
				final MFeed mFeed  = (MFeed)intent.getSerializableExtra("mFeed");
				if(mFeed != null){
					// The recommending person's ID comes from the cache; the community and feed
					// IDs come from the feed in the intent.
					commentService.insertRecommend(DJCacheUtil.readPersonID(),
							mFeed.getCommunityID(),mFeed.getFeedID(),
							new DataCallbackHandler<Void, Void, MReturnObject>() {

								@Override
								public void onSuccess(MReturnObject obj) {
									super.onSuccess(obj);
									Intent msgIntent = new Intent();
									
									if(obj != null){
										
										// A non-null result that reports failure broadcasts the
										// server's own message with the failure type.
										if(obj.isSuccess()){
											
											msgIntent.putExtra("msg",
													obj.getMessage());
											msgIntent.putExtra(
													"feedID",
													mFeed.getFeedID());
											
											msgIntent.putExtra("type",
													"message_send_success");
											
											// This first send happens before any action is set on
											// the intent; the same intent is sent again below
											// under "message".
											mContext.sendBroadcast(msgIntent);
											
										} else {
											
											msgIntent.putExtra("msg",
													obj.getMessage());
											msgIntent.putExtra("type",
													"message_send_fail");
										}
										
									} else {
										
										// A null result uses the recommendation failure text, not
										// the queued-message text used by the other request types.
										msgIntent.putExtra("msg",
												mContext.getResources().getString(R.string.message_recommend_fail));
										msgIntent.putExtra("type",
												"message_send_fail");
									}
									
									msgIntent.setAction("message");
									mContext.sendBroadcast(msgIntent);
								}
								// Server error: broadcast only, since recommendations have no
								// record to update.
								public void onError(AppException e) {
									super.onError(e);
									Intent msgIntent = new Intent();
									msgIntent
											.setAction("message");
									msgIntent
											.putExtra(
													"msg",
													mContext.getResources()
															.getString(
																	R.string.message_recommend_fail));
									msgIntent
											.putExtra(
													"type",
													"message_send_fail");
									mContext.sendBroadcast(msgIntent);
								}
							});
				}
				break;
			default:
				break;

			}
		}
		// Every request path ends here after its asynchronous work has been started, returning the
		// superclass's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The null check covers a destroy without the pool having been created; shutdown lets
		// tasks already queued finish.
		if (exec != null)
			exec.shutdown();
		super.onDestroy();
	}
}
