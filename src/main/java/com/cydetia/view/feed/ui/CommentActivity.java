/*
 * Composes a comment and hands it to UploadService for sending. loadLayout reads the category
 * extra and starts an UploadCommentBean with the cached user and community. processLogic then
 * fills the bean's MComment for one of four cases: commenting on a feed, replying to a comment,
 * commenting on a web page, or editing a queued unsent comment. The last two restore their extras
 * into attachView through resetUploadCommentBean. When the user publishes, onClickEvent copies the
 * text, @-mentions, attachments, location and visibility from the views into the bean. It then
 * finishes the screen, starts the service and clears the inputs. Back and the left button both go
 * through exit.
 */
package com.cydetia.view.feed.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.android.base.util.UUIDUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedAuth;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.view.AttachView;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.util.SpannableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseTopActivity{

	private RelativeLayout edit_comment_rl;// 评论区域
	private EditText comment_et;
	private InputMethodManager inputManager;

	/**
	 * The bean that is finally sent. It is created in loadLayout and its comment is filled in
	 * processLogic, so publishing expects both to have run.
	 */
	private UploadCommentBean mUploadCommentBean;
	/**
	 * The bean passed in for the queue case. Its comment object is reused as the outgoing comment
	 * rather than copied.
	 */
	private UploadCommentBean mQueueCommentBean;
	/**
	 * Set by resetUploadCommentBean to the commentID of the bean that was passed in. For the queue
	 * case it is returned to the caller as "messageID", because publishing gives the outgoing bean
	 * a new commentID.
	 */
	private String queueMessageId = null;

	private RelativeLayout bottom_rl;
	private AttachView attachView = null;
	private String mCommunityID; // 当前社区id

	private View view_location;

	private int category;

	/**
	 * Holds each broadcast type at most once. Publishing adds "comment_insert" only if it is not
	 * already present.
	 */
	private List<String> broadcastTypeList = new ArrayList<String>();

	public static final int REQUEST_COMMENT = 18;

	/**
	 * 评论主feed
	 */
	public static final int COMMENT_FEED = 0;

	/**
	 * 评论已发表评论
	 */
	public static final int COMMENT_COMMENT = 1;

	/**
	 * 评论未发表队列
	 */
	public static final int COMMENT_QUEUE = 2;
	
	/**
	 * 评论网页
	 */
	public static final int COMMENT_WEB = 3;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_comment);
		setCanLog(false);

		// A missing CATEGORY extra means a comment on a feed.
		category = getIntent().getIntExtra("CATEGORY", COMMENT_FEED);
		mUploadCommentBean = new UploadCommentBean();
		mUploadCommentBean.userID = DJCacheUtil.readPersonID();
		mCommunityID = DJCacheUtil.readCommunityID(); // 获取当前公司id
		// A preset menu with a non-empty sub-page company id replaces the cached community id. A
		// null menu or an empty id keeps the cached one.
		PresetMenu presetMenu = (PresetMenu) getIntent().getSerializableExtra("presetMenu");
		if (presetMenu != null) {
			if (!StringUtil.isEmpty(presetMenu.getSubMainPageCompanyID())) {
				mCommunityID = presetMenu.getSubMainPageCompanyID();
			}
		}
		mUploadCommentBean.communityID = mCommunityID;
		// Starts at 0. resetUploadCommentBean replaces it with the passed-in bean's value for the
		// web and queue cases.
		mUploadCommentBean.from = 0;
	}

	@Override
	@SuppressLint("NewApi")
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.btn_recommend);

		topbarView.setRightTV(getResources().getString(R.string.btn_publish));

		edit_comment_rl = (RelativeLayout) findViewById(R.id.edit_comment_rl);
		comment_et = (EditText) findViewById(R.id.comment_et);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			comment_et.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Kept so hideAddComment can close the soft keyboard for comment_et's window.
		inputManager = (InputMethodManager) comment_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
		attachView = (AttachView) findViewById(R.id.view_attach);
		attachView.setActivity(this);
		view_location = findViewById(R.id.view_location);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			exit();
			break;
		case R.id.topbar_right:
			String content = comment_et.getEditableText().toString();
			// A comment counts as empty only when there is no text, no attachment and no location.
			// Any one of the three is enough to publish.
			if (StringUtil.isEmpty(content) && attachView.getAttachList().isEmpty() && attachView.getLocation() == null) {
				ToastUtil.showMessage(mContext, getResources().getString(R.string.tips_no_empty));
			} else {
				if (!broadcastTypeList.contains("comment_insert")) {
					broadcastTypeList.add("comment_insert");
				}
				hideAddComment();

				// Every publish gets a fresh id, including edits of queued comments. For those,
				// the old id travels back separately through queueMessageId.
				mUploadCommentBean.commentID = UUIDUtil.LongUUID();
				// Cleared first so that an empty mention map is sent as null rather than as an
				// empty map. Otherwise mentions from an earlier state of the bean would be kept.
				mUploadCommentBean.atPersons = null;
				if (attachView.getAtPersonMap() != null) {
					if (attachView.getAtPersonMap().size() > 0) {
						mUploadCommentBean.atPersons = new HashMap<String, String>();
						// Only the id and display name of each mentioned person are kept, keyed by
						// id.
						for (Map.Entry<String, MContactPerson> entry : attachView.getAtPersonMap().entrySet()) {
							mUploadCommentBean.atPersons.put(entry.getKey(), entry.getValue().getpName());
						}
					}
				}

				if (attachView.getAttachList() != null) {
					// A new list is used so that resetView, which clears attachView's own list,
					// does not empty the list being uploaded.
					mUploadCommentBean.fileList = new ArrayList<>();
					mUploadCommentBean.fileList.addAll(attachView.getAttachList());
				}
				// Normally already set by processLogic. This only guards against a bean that
				// reached here without a comment.
				if (mUploadCommentBean.comment == null) {
					mUploadCommentBean.comment = new MComment();
				}
				if (attachView.getLocation() != null) {
					List<MLocation> lbs = new ArrayList<MLocation>();
					lbs.add(attachView.getLocation());
					mUploadCommentBean.comment.setLbs(lbs);
				} else {
					mUploadCommentBean.comment.setLbs(null);
				}
				// A public comment sends no hiding flag (null). A non-public one sends 1.
				mUploadCommentBean.comment.setMessageHiding(attachView.isPublic() ? null : Integer.valueOf(1));
				mUploadCommentBean.comment.setMessage(content);
				// Only the queue case reports back. The caller receives the replaced comment's old
				// id under "messageID".
				if (category == COMMENT_QUEUE) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("messageID", queueMessageId);
					setResult(Activity.RESULT_OK, resultIntent);
				}

				// finish only schedules the screen to close, so the service start, logging and
				// reset below still run.
				finish();
				
				Intent intent = new Intent(mContext, UploadService.class);
				// Message type 1 is the value this screen uses to mark the upload as a comment;
				// the bean carries everything needed to send it.
				intent.putExtra("messageType", 1);
				intent.putExtra("uploadCommentBean", mUploadCommentBean);
				startService(intent);

				MLogger.onEvent(mContext, mCommunityID, "FeedComment");
				// Runs after the bean has taken its own copies of the mentions and files, so
				// clearing the views does not change what is uploaded.
				resetView();
			}
			break;
		default:
			bottom_rl.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Hides the comment area and closes the keyboard. It is called just before the comment is
	 * sent.
	 */
	private void hideAddComment() {
		edit_comment_rl.setVisibility(View.GONE);
		inputManager.hideSoftInputFromWindow(comment_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 重置发送评论，页面数据
	 */
	private void resetView() {
		// Clears attachView's map and list in place. The bean sent to the service holds separate
		// collections built in onClickEvent.
		attachView.getAtPersonMap().clear();
		attachView.getAttachList().clear();
		// 清空评论中的内容
		comment_et.setText("");
	}

	@Override
	protected void processLogic() {
		// In the feed case the commented object is the feed itself. The author becomes both
		// personID and the reply target, and the feed text fills both objMessage and ctoMessage.
		if (category == COMMENT_FEED) { // 评论
			MFeed feed = (MFeed) getIntent().getSerializableExtra("mFeed");
			mUploadCommentBean.commentID = UUIDUtil.LongUUID();
			mUploadCommentBean.comment = new MComment();

			// 楼主信息
			MFeedAuth author = feed.getAuthor();
			if (author != null) {
				mUploadCommentBean.comment.setPersonID(author.getAuthID());
			}
			// 楼主文章内容

			mUploadCommentBean.comment.setObjID(feed.getFeedID());
			// The text is chosen by type. Info type "5" with sub type "0" uses a summary of the
			// content, info type "13" uses the text's title when there is one, and all other types
			// use the content rendered to a plain string.
			if ("5".equals(feed.getInfoType()) && "0".equals(feed.getSubType())) {
				mUploadCommentBean.comment.setObjMessage(SpannableUtil.getSummary(feed.getContent()));
				mUploadCommentBean.comment.setCtoMessage(SpannableUtil.getSummary(feed.getContent()));
			} else {
				if ("13".equals(feed.getInfoType())) {
					if (feed.getText() != null) {
						mUploadCommentBean.comment.setObjMessage(feed.getText().getTitle());
						mUploadCommentBean.comment.setCtoMessage(feed.getText().getTitle());
					}
				} else {
					mUploadCommentBean.comment.setObjMessage(SpannableUtil.getSpannableString(mContext, feed, feed.getContent(), feed.getFeedID(), null, false).toString());
					mUploadCommentBean.comment.setCtoMessage(SpannableUtil.getSpannableString(mContext, feed, feed.getContent(), feed.getFeedID(), null, false).toString());
				}
			}
			if (author != null) {
				mUploadCommentBean.comment.setToAuthorId(author.getAuthID());
				mUploadCommentBean.comment.setToAuthorName(author.getAuthName());
			}

			mUploadCommentBean.comment.setReplyType(0);
		} else if (COMMENT_COMMENT == category) { // 回复
			MFeed feed = (MFeed) getIntent().getSerializableExtra("mFeed");
			MComment comment = (MComment) getIntent().getSerializableExtra("comment");
			// The hint reads as the reply label, then the target's author name, then a colon.
			comment_et.setHint(getResources().getString(R.string.btn_recommend) + comment.getAuthorName() + ":");

			mUploadCommentBean.commentID = UUIDUtil.LongUUID();
			mUploadCommentBean.comment = new MComment();

			// 楼主信息
			MFeedAuth author = feed.getAuthor();
			if (author != null) {
				mUploadCommentBean.comment.setPersonID(author.getAuthID());
			}

			// 楼主文章内容
			mUploadCommentBean.comment.setObjID(feed.getFeedID());

			// 评论内容，及评论的评论
			// 被评论的评论内容

			mUploadCommentBean.comment.setCtoMessage(SpannableUtil.getSpannableString(mContext, feed, comment.getMessage(), null, false).toString());
			// The feed text is chosen with the same type rules as the feed case, but only
			// objMessage is set here. ctoMessage above holds the replied-to comment's text
			// instead.
			if ("5".equals(feed.getInfoType()) && "0".equals(feed.getSubType())) {
				mUploadCommentBean.comment.setObjMessage(SpannableUtil.getSummary(feed.getContent()));
			} else {
				if ("13".equals(feed.getInfoType())) {
					if (feed.getText() != null) {
						mUploadCommentBean.comment.setObjMessage(feed.getText().getTitle());
					}
				} else {
					mUploadCommentBean.comment.setObjMessage(SpannableUtil.getSpannableString(mContext, feed, feed.getContent(), feed.getFeedID(), null, false).toString());
				}
			}
			// 被评论者信息
			mUploadCommentBean.comment.setToAuthorId(comment.getAuthorID());
			// The reply targets the comment's author, not the feed's author, and replyType 1 marks
			// it as a reply.
			mUploadCommentBean.comment.setToAuthorName(comment.getAuthorName());

			mUploadCommentBean.comment.setReplyType(1);
			// Copies the target comment's hiding flag so the reply carries the visibility of the
			// comment it answers.
			mUploadCommentBean.comment.setCtomessageHiding(comment.getMessageHiding());
		}else if( COMMENT_WEB == category){
			//评论网页
			UploadCommentBean webCommentBean = (UploadCommentBean) getIntent().getSerializableExtra("uploadCommentBean");
			if (webCommentBean != null) {
				// The web case takes its comment, ids, mentions, files and location from the
				// passed-in bean.
				resetUploadCommentBean(webCommentBean);
				mUploadCommentBean.comment = webCommentBean.comment;
			}
		} else if (COMMENT_QUEUE == category) {
			mQueueCommentBean = (UploadCommentBean) getIntent().getSerializableExtra("uploadCommentBean");
			if (mQueueCommentBean != null) {
				resetUploadCommentBean(mQueueCommentBean);
				MComment mComment = mQueueCommentBean.comment;

				// A queued comment's text is put back into the editor only when it is non-empty.
				if (mComment != null && !StringUtil.isEmpty(mComment.getMessage())) {
					// 界面显示内容
					comment_et.setText(mComment.getMessage());
				}
				mUploadCommentBean.comment = mQueueCommentBean.comment;
			}
		}
		// In every category the author is overwritten with the current cached user, even for beans
		// restored from the queue or a web page.
		mUploadCommentBean.comment.setAuthorID(DJCacheUtil.readPersonID());
		mUploadCommentBean.comment.setAuthorName(DJCacheUtil.read("personName"));

		// The community and object type are filled only when the comment lacks them. A restored
		// comment keeps its own values, and a new one gets the current community and "feed".
		if (StringUtil.isEmpty(mUploadCommentBean.comment.getCommunityID())) {
			mUploadCommentBean.comment.setCommunityID(mCommunityID);
		}
		if (StringUtil.isEmpty(mUploadCommentBean.comment.getObjType())) {
			mUploadCommentBean.comment.setObjType("feed");
		}

		// The isNote extra selects edit type 4 instead of 1. attachView is built last, after any
		// restored attachments, mentions and location have been added.
		boolean isNote = getIntent().getBooleanExtra("isNote", false);
		if (isNote) {
			attachView.setEditType(4).setEditText(comment_et).setLocationView(view_location).buildView();
		} else {
			attachView.setEditType(1).setEditText(comment_et).setLocationView(view_location).buildView();
		}
	}
	
	/**
	 * Copies ids, mentions and the from value from a passed-in bean, and loads its files, mentions
	 * and first location into attachView so the user sees and can edit them.
	 */
	private void resetUploadCommentBean(UploadCommentBean queueBean){
		queueMessageId = queueBean.commentID;
		mUploadCommentBean.userID = queueBean.userID;
		mUploadCommentBean.communityID = queueBean.communityID;
		mUploadCommentBean.atPersons = queueBean.atPersons;
		if (queueBean.fileList != null) {
			attachView.addAttachList(queueBean.fileList);
		}

		// Either branch leaves from equal to queueBean.from. For example, a value of 0 gives 0 and
		// a value of 2 gives 2.
		if (queueBean.from != 0) {
			mUploadCommentBean.from = queueBean.from;
		} else {
			mUploadCommentBean.from = 0;
		}

		// Mentions are stored as an id-to-name map, so they are rebuilt as contacts before
		// attachView can show them. A null map adds an empty set.
		attachView.addAtPerson(getContactByMap(queueBean.atPersons));
		// Only the first location is restored, and only when the list exists and is non-empty.
		if (queueBean.comment != null && queueBean.comment.getLbs() != null && queueBean.comment.getLbs().size() > 0) {
			attachView.setLocation(queueBean.comment.getLbs().get(0));
		}
	}

	/**
	 * Turns an id-to-name map into contacts that carry only an id and a name. Null input gives an
	 * empty map. For example, {"7":"Li"} becomes one contact with pID "7" and pName "Li".
	 */
	private HashMap<String, MContactPerson> getContactByMap(Map<String, String> src) {
		HashMap<String, MContactPerson> result = new HashMap<String, MContactPerson>();
		if (src != null) {
			Iterator<String> it = src.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				MContactPerson person = new MContactPerson();
				person.setpID(id);
				person.setpName(src.get(id));
				result.put(id, person);
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and routed through exit, so unsaved text triggers the
		// same prompt as the left button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出发送评论
	 */
	public void exit() {
		String content = comment_et.getEditableText().toString();
		// Only typed text triggers the confirm dialog. Attachments or a location alone are dropped
		// without asking.
		if (StringUtil.isEmpty(content)) {
			finish();
		} else {
			showConfirmPrompt(getResources().getString(R.string.alert_title_propmpt), getResources().getString(R.string.prompt_new_edit), getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only closes the dialog and leaves the user editing.
					dialog.dismiss();
				}
			}, getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming discards the draft and closes the screen.
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	@Override
	public String getPageID() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Every result is passed to attachView first, whatever its request code, and then to the
		// base class.
		attachView.onActivityResult(requestCode, resultCode, result);
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	protected void onResume() {
		// attachView is notified before the base class resume runs.
		attachView.onResume();
		super.onResume();
	}

}
