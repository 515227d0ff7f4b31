/*
 * Adds a group-card entry to the RongCloud chat extension panel. onClick records the extension and
 * opens ScopeOptionActivity with fixed extras. When the current chat is a group, it also passes
 * that group's id. The choice comes back through onActivityResult under request code 30. There the
 * JSON map of groups is parsed, and its first entry becomes a GroupMessageContent with avatar URL,
 * name and id. That message is inserted into the current conversation and then sent.
 */
package com.cydetia.view.im.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.view.feed.ui.ScopeOptionActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.GroupMessageContent;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupDIYPlugin implements IPluginModule{
	
	private String mTargetId;
	/**
	 * Set in onClick. onActivityResult reads it to find the conversation type and target that
	 * receive the card.
	 */
	private RongExtension mRongExtension;
	private RongContext mContext;
	
	public GroupDIYPlugin(RongContext context) {
		mContext = context;
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.rc_ic_group);
	}

	@Override
	public String obtainTitle(Context context) {
		return context.getString(R.string.title_groups);
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		// 记录所点击的群组会话框
		mRongExtension = extension;
		Intent intent = new Intent(mContext,ScopeOptionActivity.class);
		intent.putExtra("isGroupSupportMuti", false);
		intent.putExtra("category", 3);
		intent.putExtra("isRongCloud", true);
		
		Conversation.ConversationType conversationType = extension
				.getConversationType();
		// Only group chats pass currentGroupId; other chats open the picker without it.
		if(conversationType != null && conversationType == Conversation.ConversationType.GROUP){
			String currentGroupId = mRongExtension.getTargetId();
			intent.putExtra("currentGroupId", currentGroupId);
		}
		
		// Request code 30 is the value onActivityResult checks to pick up this result.
		extension.startActivityForPluginResult(intent, 30, this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK && requestCode == 30) {
			// A missing intent or an empty result string ends handling without any message.
			if (data == null) {
				return;
			}
			String resultStr = data.getStringExtra("result");
			if (!StringUtil.isEmpty(resultStr)) {
				Map<String, MGroup> map = JSONUtil.parseJSON(resultStr,
						new TypeToken<HashMap<String, MGroup>>() {
						}.getType());
				// Only the first entry is used. HashMap order is not defined, so when several
				// groups come back, which one is sent is not fixed.
				Iterator<Map.Entry<String, MGroup>> iterator = map.entrySet().iterator(); 
				if (iterator.hasNext()) {
					Map.Entry<String, MGroup> next = iterator.next();
					MGroup value = next.getValue();
					final GroupMessageContent groupMessageContent = new GroupMessageContent();
					// The avatar URL combines the cached community id with the group id.
					groupMessageContent.setImageUrl(UrlUtil.getGroupAvatarUrl(DJCacheUtil
							.readCommunityID(), value.getgID(), "1"));
					groupMessageContent.setTitle(value.getgName());
					groupMessageContent.setExtra(value.getgID());
					// insertMessage stores the card locally as sent by the current user, and its
					// callback then sends that stored message.
					RongIM.getInstance().getRongIMClient().insertMessage(mRongExtension.getConversationType(), mRongExtension.getTargetId(), RongIM.getInstance().getRongIMClient().getCurrentUserId(), groupMessageContent, new RongIMClient.ResultCallback<Message>() {

						@Override
						public void onSuccess(Message message) {
							if(message != null){
								// The message is sent with the fixed text 群组名片 (group card) as the
								// second argument and no further callbacks.
								RongIM.getInstance().getRongIMClient().sendMessage(message,"群组名片",null,null);
							}
						}

						// Insert errors are ignored, so nothing is sent and the user sees no
						// notice.
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}

					});
				}
				

			}
			
		}

	}
}
