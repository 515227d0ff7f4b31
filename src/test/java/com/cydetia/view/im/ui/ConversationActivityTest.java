/*
 * Runs RongIM conversations against a local EsnServer as alice. setUp logs in, drops any earlier
 * IM session, asks ConnectRongUtils for a token and waits until the Rong client is connected as
 * esn_2001. Chats are opened the way RongIM opens them, through startConversation; the intent it
 * starts is resolved against the manifest and used to build ConversationActivity. The tests then
 * read kept messages back from the client, walk the conversation fragment's view tree for rows and
 * the plugin bar, and check each following screen by the intent that started it. tearDown settles
 * background work, disconnects and then stops the server.
 */
package com.cydetia.view.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.feed.ui.MapViewActivity;
import com.cydetia.view.feed.ui.ScopeOptionActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.FeedMessageContent;
import com.cydetia.view.im.model.GroupMessageContent;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.me.ui.PersonActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.EsnServer;

/** A chat opened by RongIM's rong:// intent: its menu, what a sent message carries, where taps lead, the group card. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	private EsnServer server;
	private Application app;
	/**
	 * Kept from setUp; it reports the connection status and reads stored messages back.
	 */
	private RongIMClientWrapper client;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		client = RongIM.getInstance().getRongIMClient();
		// Disconnecting first makes the token request connect afresh, so the wait below sees
		// alice's own connection.
		RongIM.getInstance().disconnect();
		ConnectRongUtils.getTheIMToken(app);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Connected alone is not enough: the user ID must also be alice's IM ID.
				return client.getCurrentConnectionStatus() == ConnectionStatus.CONNECTED
						&& "esn_2001".equals(client.getCurrentUserId());
			}
		});
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		// The IM session is dropped before the server stops.
		RongIM.getInstance().disconnect();
		server.stop();
	}

	/** The Activity that the intent started last resolves to, by the manifest. */
	private Intent nextStarted(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(expected.getName(), intent.getComponent() != null ? intent.getComponent().getClassName()
				: info.activityInfo.name);
		return intent;
	}

	private ActivityController<ConversationActivity> open(ConversationType type, String targetId, String title) {
		RongIM.getInstance().startConversation(app, type, targetId, title);
		// startConversation only starts an intent, and the activity is built from that intent
		// here.
		return Robolectric.buildActivity(ConversationActivity.class, nextStarted(ConversationActivity.class)).setup();
	}

	/** The conversation fragment's own view: the messages, then the plugin bar. */
	private static ViewGroup chatView(ConversationActivity chat) {
		ViewGroup view = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
		// Descends through each level's first child from the fragment's root; a LinearLayout must
		// appear on that path, or the cast to ViewGroup fails.
		while (!(view instanceof LinearLayout)) {
			view = (ViewGroup) view.getChildAt(0);
		}
		return view;
	}

	private static String title(ConversationActivity chat) {
		return ((TextView) chat.findViewById(R.id.topTitleTV)).getText().toString();
	}

	@Test
	public void groupChatMenuOffersGroupSpaceAndSettings() {
		ConversationActivity chat = open(ConversationType.GROUP, "3001", "Design team").get();
		assertEquals("Design team", title(chat));

		chat.findViewById(R.id.topbar_right).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// The group menu has exactly two items: group space first, then chat settings.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals(app.getString(R.string.title_group_space), items.getAdapter().getItem(0));
		assertEquals(app.getString(R.string.chat_setting), items.getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(0);
		// Item 0 opens the group's space with 3001 as groupID.
		assertEquals("3001", nextStarted(GroupActivity.class).getStringExtra("groupID"));

		chat.findViewById(R.id.topbar_right).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent settings = nextStarted(ConversationSettingActivity.class);
		assertEquals("rong://com.cydetia.view.htcd/conversationSetting/group?targetId=3001", settings.getDataString());
	}

	@Test
	public void privateChatMenuOpensTheSettings() {
		ConversationActivity chat = open(ConversationType.PRIVATE, "esn_2002", "Bob Li").get();
		assertEquals("Bob Li", title(chat));
		chat.findViewById(R.id.topbar_right).performClick();
		// No dialog comes up here: in a private chat the right button starts the settings screen
		// at once.
		Intent settings = nextStarted(ConversationSettingActivity.class);
		ConversationSettingActivity screen = Robolectric.buildActivity(ConversationSettingActivity.class, settings)
				.setup().get();
		assertEquals(app.getString(R.string.menu_setting),
				((TextView) screen.findViewById(R.id.topTitleTV)).getText().toString());
	}

	@Test
	public void chatOpensUnderATurkishLocale() {
		Locale before = Locale.getDefault();
		// Turkish maps upper and lower case i differently from English; the chat must still open
		// and show its title under it.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertEquals("Bob Li", title(open(ConversationType.PRIVATE, "esn_2002", "Bob Li").get()));
		} finally {
			// The earlier default is restored even if the assertion fails, so later tests run
			// under it.
			Locale.setDefault(before);
		}
	}

	@Test
	public void chatOpensFromALinkWithoutTarget() {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://com.cydetia.view.htcd/conversation/private?title=Bob%20Li"));
		// A link with a title but no targetId must still build the screen and show that title.
		assertEquals("Bob Li", title(Robolectric.buildActivity(ConversationActivity.class, link).setup().get()));
	}

	@Test
	public void groupMembersAskedBeforeTheyLoadComeOnceEach() throws Exception {
		// asked as soon as the screen is created, before the members' profiles are in
		RongIM.getInstance().startConversation(app, ConversationType.GROUP, "3001", "Design team");
		// Only create runs, so the provider is asked before the screen's later lifecycle steps.
		Robolectric.buildActivity(ConversationActivity.class, nextStarted(ConversationActivity.class)).create();
		Field field = RongIM.class.getDeclaredField("mGroupMembersProvider");
		field.setAccessible(true);
		// Read by reflection to call the provider currently set on RongIM.
		RongIM.IGroupMembersProvider provider = (RongIM.IGroupMembersProvider) field.get(RongIM.getInstance());
		final List<Integer> sizes = new ArrayList<Integer>();
		RongIM.IGroupMemberCallback callback = new RongIM.IGroupMemberCallback() {
			@Override
			public void onGetGroupMembersResult(List<UserInfo> members) {
				sizes.add(members.size());
			}
		};
		provider.getGroupMembers("3001", callback);
		BackgroundWork.settle();
		provider.getGroupMembers("3001", callback);
		// The first call comes before background loading settles and the second after it; each
		// must deliver the 2 members in one callback, giving [2, 2].
		assertEquals("[2, 2]", sizes.toString());
	}

	@Test
	public void sentMessageCarriesTheCommunity() {
		open(ConversationType.PRIVATE, "esn_2002", "Bob Li");
		// All callbacks are null, so the result is read back from the client's store.
		RongIM.getInstance().sendMessage(message("esn_2002", new TextMessage("hello")), null, null, null);
		List<Message> kept = client.getMessages(ConversationType.PRIVATE, "esn_2002");
		// The last kept message is the one just sent.
		Message sent = kept.get(kept.size() - 1);
		assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
		// The community kept in setUp, 1001, rides along as the message's extra.
		assertEquals("1001", sent.getExtra());
	}

	@Test
	public void sendingWhileDisconnectedConnectsAgain() {
		open(ConversationType.PRIVATE, "esn_2002", "Bob Li");
		RongIM.getInstance().disconnect();
		// The send happens while disconnected; the wait passes only once the client reports itself
		// connected again.
		RongIM.getInstance().sendMessage(message("esn_2002", new TextMessage("still there?")), null, null, null);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return client.getCurrentConnectionStatus() == ConnectionStatus.CONNECTED;
			}
		});
	}

	private static Message message(String targetId, MessageContent content) {
		Message message = new Message();
		message.setConversationType(ConversationType.PRIVATE);
		message.setTargetId(targetId);
		message.setContent(content);
		return message;
	}

	@Test
	public void tapsRouteByKind() {
		FeedMessageContent feed = FeedMessageContent.obtain("Quarterly review", "Notes", null);
		// The extra carries the feed ID that the detail screen must receive.
		feed.setExtra("feed-77");
		MessageContent[] contents = { new LocationMessage(31.2, 121.5, "Harbor gate"),
				new ImageMessage(null, Uri.parse("file:///tmp/p.png"), null), feed,
				new RichContentMessage("Team page", "https://harbor.example.com/team"),
				new TextMessage("see https://harbor.example.com/doc") };
		// Paired with contents by index: tapping message i must start targets[i].
		Class<?>[] targets = { MapViewActivity.class, ImageMessageShowActivity.class, DetailActivity.class,
				WebActivity.class, WebActivity.class };
		for (MessageContent content : contents) {
			// Inserted before the chat opens, so they are part of the history it loads.
			client.insertMessage(ConversationType.PRIVATE, "esn_2003", "esn_2003", content, null);
		}
		// count covers every message in this conversation, including any from earlier, not just
		// the five inserted.
		final int count = client.getMessages(ConversationType.PRIVATE, "esn_2003").size();
		ConversationActivity chat = open(ConversationType.PRIVATE, "esn_2003", "Carol Zhang").get();
		final ViewGroup rows = (ViewGroup) ((ViewGroup) chatView(chat).getChildAt(0)).getChildAt(0);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two children per message, as the indexing below assumes: the sender's name at
				// the even index, the body at the odd one.
				return rows.getChildCount() == 2 * count;
			}
		});
		// Skips older messages: with 7 kept and 5 inserted, first is 4, so the location's body is
		// child 5 and the text's is child 13.
		int first = 2 * (count - contents.length);
		Intent[] started = new Intent[contents.length];
		for (int i = 0; i < contents.length; i++) {
			rows.getChildAt(first + 2 * i + 1).performClick();
			// Each tap must start exactly the expected screen, checked in the order of the array.
			started[i] = nextStarted(targets[i]);
		}
		assertEquals("feed-77", started[2].getStringExtra("feedID"));
		assertEquals("https://harbor.example.com/team", started[3].getStringExtra("web_url"));
		assertEquals("https://harbor.example.com/doc", started[4].getStringExtra("web_url"));
		// the sender's name stands for the avatar
		rows.getChildAt(first).performClick();
		Intent person = nextStarted(PersonActivity.class);
		// The person ID is the IM ID without its esn_ prefix, passed together with the display
		// name.
		assertEquals("2003", person.getStringExtra("personID"));
		assertEquals("Carol Zhang", person.getStringExtra("pName"));
	}

	@Test
	public void pickedGroupIsSentAsACard() {
		ConversationActivity chat = open(ConversationType.PRIVATE, "esn_2004", "David Chen").get();
		// Child 1 of the chat view is the plugin bar; the group card button is found by its label,
		// and the last match wins.
		ViewGroup plugins = (ViewGroup) chatView(chat).getChildAt(1);
		Button groupCard = null;
		for (int i = 0; i < plugins.getChildCount(); i++) {
			Button b = (Button) plugins.getChildAt(i);
			if (app.getString(R.string.title_groups).equals(b.getText().toString())) {
				groupCard = b;
			}
		}
		groupCard.performClick();
		Intent pick = nextStarted(ScopeOptionActivity.class);
		// The picker is asked for category 3.
		assertEquals(3, pick.getIntExtra("category", 0));
		ScopeOptionActivity picker = Robolectric.buildActivity(ScopeOptionActivity.class, pick).setup().get();
		final ListView groups = (ListView) picker.findViewById(R.id.groupScopeSelectView).findViewById(R.id.contact_lv);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for at least one row past the headers, since the groups arrive from the
				// server.
				return groups.getAdapter() != null && groups.getAdapter().getCount() > groups.getHeaderViewsCount();
			}
		});
		View row = groups.getAdapter().getView(groups.getHeaderViewsCount(), null, groups);
		row.performClick();
		// The picker's result is handed to the chat right after the tap on the first group row.
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		List<Message> kept = client.getMessages(ConversationType.PRIVATE, "esn_2004");
		Message card = kept.get(kept.size() - 1);
		GroupMessageContent content = (GroupMessageContent) card.getContent();
		assertEquals("Design team", content.getTitle());
		// The card's title is the group name, its extra the group ID, and it must be sent from
		// alice's IM ID.
		assertEquals("3001", content.getExtra());
		assertEquals(Message.SentStatus.SENT, card.getSentStatus());
		assertEquals("esn_2001", card.getSenderUserId());
	}
}
