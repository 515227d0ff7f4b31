// Stand-in for the RongCloud IMKit SDK (not served by any registry): the conversation screen.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The conversation named by a rong://<package>/conversation/<type>?targetId= URI: its messages,
 * each under its sender's name (rendered by the registered template of its type), and a button
 * per plugin. Messages and sender infos load in the background each time the screen resumes.
 */
public class ConversationFragment extends Fragment {

	private Conversation.ConversationType mType;
	private String mTargetId;
	private RongExtension mExtension;
	private LinearLayout mMessages;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void setUri(Uri uri) {
		mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		mTargetId = uri.getQueryParameter("targetId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		mExtension = new RongExtension(this, mType, mTargetId);
		// The layout is only a message list over a row of plugin buttons, with no text input bar,
		// unlike the IMKit conversation screen. Here messages reach the screen only through the
		// client's insertMessage and sendMessage methods.
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		mMessages = new LinearLayout(context);
		mMessages.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mMessages);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout plugins = new LinearLayout(context);
		for (final IPluginModule plugin : mExtension.getPluginModules()) {
			Button button = new Button(context);
			button.setText(plugin.obtainTitle(context));
			button.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(context), null, null);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plugin.onClick(ConversationFragment.this, mExtension);
				}
			});
			plugins.addView(button);
		}
		root.addView(plugins);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// New messages show only when the screen resumes, because this stub reloads on resume and
		// registers no live message listener, unlike the IMKit screen.
		refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mExtension.onActivityPluginResult(requestCode, resultCode, data);
	}

	/** Loads the messages and their senders' infos off the main thread, then shows them. */
	private void refresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Message> messages = RongIM.getInstance().getRongIMClient().getMessages(mType, mTargetId);
				final Map<String, UserInfo> senders = new HashMap<String, UserInfo>();
				for (Message message : messages) {
					String senderId = message.getSenderUserId();
					if (message.getContent().getUserInfo() != null) {
						senders.put(senderId, message.getContent().getUserInfo());
					} else if (!senders.containsKey(senderId)) {
						senders.put(senderId, RongIM.getInstance().getUserInfo(senderId));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							showMessages(messages, senders);
						}
					}
				});
			}
		}).start();
	}

	private void showMessages(List<Message> messages, Map<String, UserInfo> senders) {
		mMessages.removeAllViews();
		for (int i = 0; i < messages.size(); i++) {
			final UserInfo sender = senders.get(messages.get(i).getSenderUserId());
			TextView name = new TextView(getActivity());
			name.setText(sender != null ? sender.getName() : messages.get(i).getSenderUserId());
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RongIM.getConversationBehaviorListener() != null) {
						RongIM.getConversationBehaviorListener().onUserPortraitClick(v.getContext(), mType, sender);
					}
				}
			});
			mMessages.addView(name);
			mMessages.addView(contentView(i, messages.get(i)));
		}
	}

	/** The row of one message's content: the template's view, or its text. */
	@SuppressWarnings("unchecked")
	private View contentView(final int position, final Message message) {
		final MessageContent content = message.getContent();
		final UIMessage uiMessage = new UIMessage(message);
		final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
		View view;
		if (provider != null) {
			view = provider.newView(getActivity(), mMessages);
			provider.bindView(view, position, content, uiMessage);
		} else {
			TextView text = new TextView(getActivity());
			text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
					: "[" + content.getClass().getSimpleName() + "]");
			view = text;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if (listener != null && listener.onMessageClick(v.getContext(), v, message)) {
					return;
				}
				if (provider != null) {
					provider.onItemClick(v, position, content, uiMessage);
				} else if (listener != null && content instanceof TextMessage) {
					// A tap on a text with a link opens the link.
					Matcher link = Patterns.WEB_URL.matcher(((TextMessage) content).getContent());
					if (link.find()) {
						listener.onMessageLinkClick(v.getContext(), link.group());
					}
				}
			}
		});
		return view;
	}
}
