package com.cydetia.view.setting.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.feed.model.UploadBean;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.db.UploadDao;
import com.cydetia.view.setting.adapter.UploadAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The send queue: the current person's feeds, comments and instructions in this community that are
 * being sent or failed, newest first. Tapping a failed one sends it again (a comment opens in the
 * comment editor first). The list follows the upload broadcasts ("message").
 */
public class SendingActivity extends BaseTopActivity {

	/**
	 * onActivityResult matches this code to find a return from the comment editor.
	 */
	private static final int REQUEST_COMMENT_QUEUE = 19;

	private ListView upload_lv;
	private UploadAdapter uploadAdapter;
	private List<UploadBean> mUploadList = new ArrayList<UploadBean>();
	private UploadDao uploadDao;
	private Gson gson = new Gson();

	/** The queued comment opened in the comment editor. */
	private UploadBean editingBean;

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "message" broadcast reloads the whole list from the database.
			loadData();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UploadBean bean = mUploadList.get(position);
			// Only failed rows react to a tap. Rows still being sent do nothing.
			if (bean.messageStatus == UploadDao.STATUS_FAILED) {
				resend(bean);
			}
		}
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_sending);
		uploadDao = new UploadDao(mContext);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		String title = getIntent().getStringExtra("show_title");
		topbarView.setTitle(StringUtil.isEmpty(title) ? getResources().getString(R.string.title_sending) : title);
		upload_lv = (ListView) findViewById(R.id.upload_lv);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		IntentFilter filter = new IntentFilter("message");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// A receiver that is not exported gets only broadcasts from within this app.
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	@Override
	protected void processLogic() {
		// The adapter wraps mUploadList itself, so loadData refills that list in place rather than
		// replacing it.
		uploadAdapter = new UploadAdapter(this, mUploadList);
		upload_lv.setAdapter(uploadAdapter);
		// Rows take taps from the start.
		addListViewClick();
	}

	private void loadData() {
		mUploadList.clear();
		// Only rows of the current person in the current community are shown, in the order the DAO
		// returns them.
		mUploadList.addAll(uploadDao.findUploadByUid(DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID()));
		uploadAdapter.notifyDataSetChanged();
		// The blank view shows exactly when the queue is empty.
		blankView.setVisibility(mUploadList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Sends a failed message again: a feed or an instruction at once, a comment through its editor. */
	private void resend(UploadBean bean) {
		// messageType is a string on the bean but goes to the service as an int. Types other than
		// "0", "1" and "2" do nothing.
		if ("0".equals(bean.messageType)) {
			Intent intent = new Intent(mContext, UploadService.class);
			intent.putExtra("messageType", 0);
			intent.putExtra("uploadFeedBean", gson.fromJson(bean.messageJson, UploadFeedBean.class));
			// This marks the feed as being sent again.
			intent.putExtra("resend", "1");
			startService(intent);
		} else if ("1".equals(bean.messageType)) {
			// The bean is remembered so its row can be deleted once the editor returns RESULT_OK.
			editingBean = bean;
			Intent intent = new Intent(mContext, CommentActivity.class);
			intent.putExtra("CATEGORY", CommentActivity.COMMENT_QUEUE);
			intent.putExtra("uploadCommentBean", gson.fromJson(bean.messageJson, UploadCommentBean.class));
			startActivityForResult(intent, REQUEST_COMMENT_QUEUE);
		} else if ("2".equals(bean.messageType)) {
			Intent intent = new Intent(mContext, UploadService.class);
			intent.putExtra("messageType", 2);
			intent.putExtra("uploadInstructionBean", gson.fromJson(bean.messageJson, UploadCommentBean.class));
			startService(intent);
		}
	}

	/** Rows stop taking taps (while a message is being sent). */
	public void cancelListViewClick() {
		upload_lv.setOnItemClickListener(null);
	}

	/** Rows take taps again (a failed message can be sent again). */
	public void addListViewClick() {
		upload_lv.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the edited comment went out under a new ID, so its old row leaves the queue
		if (requestCode == REQUEST_COMMENT_QUEUE && resultCode == Activity.RESULT_OK && editingBean != null) {
			uploadDao.deleteUpload(DJCacheUtil.readPersonID(), editingBean);
			editingBean = null;
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, so changes made while the screen was hidden show up.
		loadData();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in setListener.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "SendQueue";
	}
}
