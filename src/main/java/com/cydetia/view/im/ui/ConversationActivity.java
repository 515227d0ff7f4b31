package com.cydetia.view.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.handler.AsyncTask;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroupPerson;
import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.im.util.RongCloudEvent;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.context.GlobalApplication;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationActivity extends BaseTopActivity {

	/**
	 * Taken from the "targetId" query parameter and may be null; group loading and the settings
	 * navigation both skip work when it is empty.
	 */
	private String           targetId;

	private String           title;

	/**
	 * Parsed from the last path segment of the intent URI and used to pick group handling, top-bar
	 * buttons and the URIs built later.
	 */
	private Conversation.ConversationType mConversationType;

	/**
	 * Shared between loadRCGroup, which writes it, and the group-members provider, which reads it;
	 * it is cleared and refilled only once a full load completes.
	 */
	private List<UserInfo> mUserInfosPersons        = new ArrayList<>();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_im_conversation);
		Intent intent = getIntent();
		// Precondition: the intent must carry a data URI, because getData() is dereferenced
		// without a check.
		targetId = intent.getData().getQueryParameter("targetId");
		title = intent.getData().getQueryParameter("title");
		// A literal "null" string in the query, as in "?title=null", is shown as an empty title
		// rather than the word null.
		if ("null".equals(title)) title = "";
		topbarView.setTitle(title);
		// Example: a last segment of "group" becomes "GROUP" and maps to ConversationType.GROUP; a
		// segment that matches no constant makes valueOf throw. Locale.US keeps the uppercasing
		// independent of the device language.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment()
				.toUpperCase(Locale.US));
		if (targetId != null) {
			// When no instance exists yet, init is run with the context before the listener is set
			// on getInstance().
			if (RongCloudEvent.getInstance() == null) {
				RongCloudEvent.getInstance();
				RongCloudEvent.init(mContext);
			}
			RongCloudEvent.getInstance().setOtherListener(mConversationType);
		}

		// When targetId is absent, loadRCGroup loads nothing and the provider starts with no members.
		if (mConversationType == Conversation.ConversationType.GROUP) {
			loadRCGroup(targetId, null);
			// Answers member requests from the cached list. While that list is still empty it
			// starts another load, which answers the request once every profile is in.
			RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
				@Override
				public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback iGroupMemberCallback) {
					if (mUserInfosPersons.size() > 0) {
						iGroupMemberCallback.onGetGroupMembersResult(mUserInfosPersons);
					} else {
						loadRCGroup(groupId, iGroupMemberCallback);
					}

				}
			});
		}
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		// Customer-service chats hide the right button and disable its clicks, so onClickEvent
		// never handles topbar_right for them.
		if (Conversation.ConversationType.CUSTOMER_SERVICE == mConversationType) {
			topbarView.setRightTVVisibility(View.GONE);
			topbarView.setRightClickEnable(false);
		} else {
			topbarView.setRightIC(R.string.icon_operation_more);

		}
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.topbar_right: {
			// 如果是群聊 显示群主页
			if (ConnectRongUtils.isGroupChatEnable(mContext)
					&& mConversationType == Conversation.ConversationType.GROUP) {
				// The order of items must match the dialog switch: index 0 opens the group space
				// and index 1 opens chat settings.
				List<String> items = new ArrayList<>();
				items.add(mContext.getResources().getString(R.string.title_group_space));
				items.add(mContext.getResources().getString(R.string.chat_setting));

				// 菜单对话框
				DialogUtil.showAlert(mContext, mContext.getResources().getString(R.string.btn_operation), items,
						mContext.getString(R.string.btn_cancel), new DialogUtil.OnDialogItemClickListener() {
							@Override
							public void onDialogItemClick(int item) {
								switch (item) {
								case 0: {
									Intent intent = new Intent(mContext, GroupActivity.class);
									// GroupActivity receives the group id under the "groupID"
									// extra.
									intent.putExtra("groupID", targetId);
									startActivity(intent);
									break;
								}
								case 1: {
									if (!TextUtils.isEmpty(targetId)) {
										Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
												.appendPath("conversationSetting")
												.appendPath(mConversationType.getName())
												.appendQueryParameter("targetId", targetId).build();

										Intent intent = new Intent("android.intent.action.VIEW");
										intent.setData(uri);
										startActivity(intent);
									}

								}
								default:
									break;
								}
							}
						}, null);
				// Leaves the switch once the dialog is shown, so the direct-settings path below
				// runs only for non-group chats or when group chat is disabled.
				break;
			}
			// 单聊直接进入 聊天设置
			if (!TextUtils.isEmpty(targetId)) {
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
						.appendPath("conversationSetting").appendPath(mConversationType.getName())
						.appendQueryParameter("targetId", targetId).build();

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(uri);
				startActivity(intent);
			}
		}
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		ConversationFragment fragment = new ConversationFragment();

		// The type name is lowercased here, and both targetId and the possibly empty title are
		// passed on to the fragment through the URI.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();

		fragment.setUri(uri);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_content, fragment);
		transaction.commit();
	}

	@Override
	public String getPageID() {
		return "ImDetail";
	}

	/**
	 * 加载群成员数据，全部成员资料到齐后回调 callback（可为空）
	 */
	private void loadRCGroup(String groupID, final RongIM.IGroupMemberCallback callback) {
		if (StringUtil.isNotEmpty(groupID)) {
			String communityID = DJCacheUtil.readCommunityID();
			// Page 1 with a size of 10000 asks for the whole member list in a single request.
			Integer personNum = 10000;

			ServiceFactory.getGroupService(GlobalApplication.getContext())
					.getGroupMembers(1, personNum, groupID, communityID, new DataCallbackHandler<Void, Void, MPageObject<MGroupPerson>>() {

				@Override
				public void onSuccess(final MPageObject<MGroupPerson> obj) {
					super.onSuccess(obj);

					// Entries are collected one per finished background task, so the order
					// follows completion order, not the server order. The list is replaced only
					// once this load has them all.
					final List<UserInfo> loaded = new ArrayList<>();

					// A null page loads nothing: mUserInfosPersons keeps its old contents and the
					// callback is not called.
					if (obj != null) {
						final List<MGroupPerson> mMGroupPersons = obj.getContent();

						// Each member starts its own background task; an empty member list starts
						// none, so the callback is not called.
						for (int i = 0; i < mMGroupPersons.size(); i++) {
							final MGroupPerson model = mMGroupPersons.get(i);
							new AsyncTask<Void, Void, UserInfo>() {

								@Override
								protected void onPostExecute(UserInfo result) {
									loaded.add(result);
									// Every resolved profile is pushed into RongIM's user cache as
									// soon as it arrives, before the full list is complete.
									RongIM.getInstance().refreshUserInfoCache(result);
									// Example: with 3 members, the first two completions only
									// collect; the third matches the size, swaps the list in and
									// answers the callback once.
									if (loaded.size() == mMGroupPersons.size()) {
										mUserInfosPersons.clear();
										mUserInfosPersons.addAll(loaded);
										if (callback != null) {
											callback.onGetGroupMembersResult(mUserInfosPersons);
										}
									}
								}

								@Override
								protected UserInfo doInBackground(Void... params) {
									// Looks up one member's IM profile synchronously by pID, which
									// is why it runs in doInBackground.
									UserInfo userInfo = ServiceFactory.getMIMInfoService(GlobalApplication.getContext())
											.getIMPersonInfosSync(model.getpID());
									return userInfo;
								}

							}.execute();
						}

					}
				}

				@Override
				public void onError(AppException e) {
					// Failures go only to the base handler; the pending callback, if any, is not
					// answered.
					super.onError(e);
				}
			});

		}
	}

}
