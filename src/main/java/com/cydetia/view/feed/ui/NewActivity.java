/*
 * Composes either a feed or an instruction, hands it to UploadService as a ready-built bean and
 * closes without waiting for the upload. loadLayout reads the extras and settles the community,
 * and findView and processLogic set up the text box and AttachView. The top bar's title opens the
 * scope picker, whose result replaces the persons or groups map. publish checks the content,
 * builds the bean from the text, attachments, location, card and scope, saves chosen persons as
 * recent contacts on a background thread and starts the service. persons and groups are never both
 * filled, because each scope result clears the other map.
 */
package com.cydetia.view.feed.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.android.base.util.UUIDUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedWeb;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.feed.model.TransformCard;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.cydetia.view.feed.service.RecentContactService;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.view.AttachView;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.model.FileBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The composer of a new feed, or of an instruction on a feed. It takes the text, the attachments
 * of the AttachView and, from the scope picker, who may see it (everyone, chosen persons or chosen
 * groups). Publishing hands the message to UploadService (messageType 0 for a feed, 2 for an
 * instruction) and closes the page.
 * Extras: from, feedContent, fileList (prefilled text and pictures), transformCard (a forwarded
 * page), subMainPageCompanyID, topicPreset, and mFeed with isInstructions for an instruction.
 */
public class NewActivity extends BaseNewActivity {

	/**
	 * Request code of the scope picker; onActivityResult passes every other request code to
	 * AttachView.
	 */
	private static final int REQUEST_SCOPE = 31;

	private EditText comment_et;
	private AttachView attachView;
	private View view_location;
	private TextView new_card_tv;

	private int from;
	private String mCommunityID;
	private TransformCard transformCard;
	private TopicPreset topicPreset;
	private MFeed mFeed;
	private boolean isInstructions;

	/** The chosen persons or groups; both empty means everyone. */
	private HashMap<String, MContactPerson> persons = new HashMap<String, MContactPerson>();
	private HashMap<String, MGroup> groups = new HashMap<String, MGroup>();

	/**
	 * Serializes the scope maps to JSON for the picker and reads its answer back.
	 */
	private Gson gson = new Gson();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_new);
		setCanLog(false);
		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		transformCard = (TransformCard) intent.getSerializableExtra("transformCard");
		topicPreset = (TopicPreset) intent.getSerializableExtra("topicPreset");
		mFeed = (MFeed) intent.getSerializableExtra("mFeed");
		// An instruction needs the feed it is attached to; without mFeed the page acts as a plain
		// feed composer.
		isInstructions = intent.getBooleanExtra("isInstructions", false) && mFeed != null;

		mCommunityID = DJCacheUtil.readCommunityID();
		// Community precedence is the subMainPageCompanyID extra, then the topic preset's ID, then
		// the cached community; an empty value at one step falls through to the next.
		String subMainPageCompanyID = intent.getStringExtra("subMainPageCompanyID");
		if (StringUtil.isEmpty(subMainPageCompanyID) && topicPreset != null) {
			subMainPageCompanyID = topicPreset.getSubMainPageCompanyID();
		}
		if (StringUtil.isNotEmpty(subMainPageCompanyID)) {
			mCommunityID = subMainPageCompanyID;
		}
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setNewTitle(getResources().getString(isInstructions ? R.string.btn_instructions : R.string.title_new));
		topbarView.setRightTV(getResources().getString(R.string.btn_publish));

		comment_et = (EditText) findViewById(R.id.comment_et);
		attachView = (AttachView) findViewById(R.id.view_attach);
		attachView.setActivity(this);
		view_location = findViewById(R.id.view_location);
		new_card_tv = (TextView) findViewById(R.id.new_card_tv);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
		topbarView.setCenterClickListener(this);
	}

	@Override
	protected void processLogic() {
		String feedContent = getIntent().getStringExtra("feedContent");
		if (StringUtil.isNotEmpty(feedContent)) {
			comment_et.setText(feedContent);
			comment_et.setSelection(feedContent.length());
		}
		// Unchecked cast of the serializable extra; the list is given to AttachView as prefilled
		// attachments.
		List<FileBean> fileList = (List<FileBean>) getIntent().getSerializableExtra("fileList");
		if (fileList != null) {
			attachView.addAttachList(fileList);
		}
		if (transformCard != null) {
			new_card_tv.setVisibility(View.VISIBLE);
			// The card preview shows the title, description and data on three lines.
			new_card_tv.setText(StringUtil.filterNull(transformCard.getTitle()) + "\n"
					+ StringUtil.filterNull(transformCard.getDesc()) + "\n" + StringUtil.filterNull(transformCard.getData()));
		}
		// A forward and an instruction carry text only: the attachment tab is hidden.
		int editType = (transformCard != null || isInstructions) ? AttachView.MESSAGE_TYPE_TRANSIT
				: AttachView.MESSAGE_TYPE_FEED;
		attachView.setEditType(editType).setEditText(comment_et).setLocationView(view_location).buildView();
		// Shows the default scope label, since both maps are still empty at this point.
		showScope();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			exit();
			break;
		case R.id.topbar_center:
			openScope();
			break;
		case R.id.topbar_right:
			publish();
			break;
		default:
			break;
		}
	}

	/** Opens the scope picker on the persons (or the groups when groups are chosen). */
	private void openScope() {
		Intent intent = new Intent(mContext, ScopeOptionActivity.class);
		// Chosen groups open the picker in group mode (category 3, multi-select); otherwise it
		// opens on persons (category 2). In either case the current choice goes along as JSON in
		// the result extra.
		if (!groups.isEmpty()) {
			intent.putExtra("category", 3);
			intent.putExtra("isGroupSupportMuti", true);
			intent.putExtra("result", gson.toJson(groups));
		} else {
			intent.putExtra("category", 2);
			if (!persons.isEmpty()) {
				intent.putExtra("result", gson.toJson(persons));
			}
		}
		intent.putExtra("isInstructions", isInstructions);
		startActivityForResult(intent, REQUEST_SCOPE);
	}

	private void showScope() {
		String[] points = getResources().getStringArray(R.array.new_point);
		StringBuilder names = new StringBuilder();
		if (!persons.isEmpty()) {
			for (MContactPerson person : persons.values()) {
				// Names are joined with ", ", so Ann and Bo give "Ann, Bo"; because the map is a
				// HashMap, the order is not fixed.
				names.append(names.length() == 0 ? "" : ", ").append(person.getpName());
			}
		} else if (!groups.isEmpty()) {
			for (MGroup group : groups.values()) {
				names.append(names.length() == 0 ? "" : ", ").append(group.getgName());
			}
		} else {
			// With nothing chosen, a feed shows the first entry of new_point, while an instruction
			// shows the prompt to choose contacts.
			names.append(isInstructions ? getResources().getString(R.string.new_no_choose_cantact) : points[0]);
		}
		topbarView.setNewScope(names.toString());
	}

	private void publish() {
		String content = comment_et.getEditableText().toString();
		// A post may be only text, only attachments, only a location or only a forwarded card;
		// publishing is refused only when all four are missing.
		if (StringUtil.isEmpty(content) && attachView.getAttachList().isEmpty() && attachView.getLocation() == null
				&& transformCard == null) {
			ToastUtil.showMessage(mContext, getResources().getString(R.string.tips_no_empty));
			return;
		}
		Intent intent = new Intent(mContext, UploadService.class);
		if (isInstructions) {
			// an instruction goes to the chosen persons
			if (persons.isEmpty()) {
				ToastUtil.showMessage(mContext, getResources().getString(R.string.new_no_choose_cantact));
				return;
			}
			intent.putExtra("messageType", 2);
			intent.putExtra("uploadInstructionBean", buildInstruction(content));
		} else {
			intent.putExtra("messageType", 0);
			intent.putExtra("uploadFeedBean", buildFeed(content));
			MLogger.onEvent(mContext, mCommunityID, "FeedNew");
		}
		// Recent contacts are saved on their own thread before the service starts and the page
		// finishes.
		keepRecentContacts();
		startService(intent);
		// The page closes right after the hand-off, so upload results are not reported here.
		finish();
	}

	private UploadFeedBean buildFeed(String content) {
		UploadFeedBean bean = new UploadFeedBean();
		bean.userID = DJCacheUtil.readPersonID();
		// A fresh feed ID is generated on the device for each publish.
		bean.feedID = UUIDUtil.LongUUID();
		bean.communityID = mCommunityID;
		bean.from = from;
		MFeed feed = new MFeed();
		feed.setContent(content);
		if (transformCard != null) {
			MFeedWeb web = new MFeedWeb();
			web.setType(transformCard.getType());
			web.setTitle(transformCard.getTitle());
			web.setSummary(transformCard.getDesc());
			web.setUrl(transformCard.getData());
			List<MFeedWeb> webs = new ArrayList<MFeedWeb>();
			webs.add(web);
			feed.setWebs(webs);
		}
		if (attachView.getLocation() != null) {
			List<MLocation> lbs = new ArrayList<MLocation>();
			lbs.add(attachView.getLocation());
			feed.setLbs(lbs);
		}
		bean.feed = feed;
		// names returns null for an empty map, so a feed without @ mentions sends a null
		// atPersons.
		bean.atPersons = names(attachView.getAtPersonMap());
		// Only the filled scope map is sent; with neither map filled, both fields stay unset,
		// which means everyone.
		if (!persons.isEmpty()) {
			bean.persons = names(persons);
		}
		if (!groups.isEmpty()) {
			bean.groups = new HashMap<String, String>();
			for (Map.Entry<String, MGroup> entry : groups.entrySet()) {
				bean.groups.put(entry.getKey(), entry.getValue().getgName());
			}
		}
		if (topicPreset != null) {
			bean.topicPresetID = topicPreset.getTpID();
		}
		// Copied into a new list, so later changes to AttachView's list do not reach the bean.
		bean.fileList = new ArrayList<FileBean>(attachView.getAttachList());
		return bean;
	}

	/** An instruction is a comment on mFeed that goes to the chosen persons. */
	private UploadCommentBean buildInstruction(String content) {
		UploadCommentBean bean = new UploadCommentBean();
		bean.userID = DJCacheUtil.readPersonID();
		bean.commentID = UUIDUtil.LongUUID();
		bean.communityID = mCommunityID;
		bean.from = from;
		// The chosen persons are sent as the comment's at-persons.
		bean.atPersons = names(persons);
		MComment comment = new MComment();
		comment.setObjID(mFeed.getFeedID());
		comment.setObjType("feed");
		// The object message is the title of the feed's text part when it has one, otherwise the
		// feed's content.
		if (mFeed.getText() != null) {
			comment.setObjMessage(mFeed.getText().getTitle());
		} else {
			comment.setObjMessage(mFeed.getContent());
		}
		comment.setMessage(content);
		comment.setCommunityID(mCommunityID);
		comment.setAuthorID(DJCacheUtil.readPersonID());
		comment.setAuthorName(DJCacheUtil.read("personName"));
		bean.comment = comment;
		return bean;
	}

	/** The persons as ID to name, or null when there are none. */
	private static HashMap<String, String> names(Map<String, MContactPerson> persons) {
		if (persons == null || persons.isEmpty()) {
			return null;
		}
		HashMap<String, String> names = new HashMap<String, String>();
		for (Map.Entry<String, MContactPerson> entry : persons.entrySet()) {
			names.put(entry.getKey(), entry.getValue().getpName());
		}
		return names;
	}

	/** The chosen persons become a recent receiver set of the pickers. */
	private void keepRecentContacts() {
		if (persons.isEmpty()) {
			return;
		}
		// The persons are copied on the UI thread, so the background save works on its own list.
		final List<MContactPerson> chosen = new ArrayList<MContactPerson>(persons.values());
		final RecentContactService recentContactService = ServiceFactory.getRecentContactService(mContext);
		new Thread() {
			@Override
			public void run() {
				recentContactService.saveContactList(chosen);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SCOPE) {
			String result = data == null ? null : data.getStringExtra("result");
			// Result 1 resets the scope to everyone, 2 replaces the persons and clears groups, and
			// 3 replaces the groups and clears persons; 1 and 3 also reset spannableString. A 2 or
			// 3 without a result string, and any other code, leave the scope as it was.
			if (resultCode == 1) {
				persons.clear();
				groups.clear();
				spannableString = null;
			} else if (resultCode == 2 && result != null) {
				persons = gson.fromJson(result, new TypeToken<HashMap<String, MContactPerson>>() {
				}.getType());
				groups.clear();
			} else if (resultCode == 3 && result != null) {
				groups = gson.fromJson(result, new TypeToken<HashMap<String, MGroup>>() {
				}.getType());
				persons.clear();
				spannableString = null;
			}
			// Refreshes the label for every result code, a cancel included.
			showScope();
		} else {
			attachView.onActivityResult(requestCode, resultCode, data);
		}
		// super runs last, after this class has handled the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		attachView.onResume();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation as the top bar's back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Leaves the composer; typed text is only dropped after a confirmation. */
	private void exit() {
		// Only typed text brings up the prompt; attachments, location and scope alone are dropped
		// without one.
		if (StringUtil.isEmpty(comment_et.getEditableText().toString())) {
			finish();
		} else {
			showConfirmPrompt(getResources().getString(R.string.alert_title_propmpt),
					getResources().getString(R.string.prompt_new_edit), getResources().getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, getResources().getString(R.string.btn_submit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		}
	}

	@Override
	public String getPageID() {
		return "FeedNew";
	}
}
