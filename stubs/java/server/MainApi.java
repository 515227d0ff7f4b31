// Server replacement: the main screen's endpoints (community config with its preset menus, notifications, business-page status).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The community configuration that the main screen builds its tabs from, the preset menus of each
 * community (kept here so that other areas' endpoints can read them through {@link #of}), the
 * notifications waiting for each person (queued by tests and by other members' comments, replies,
 * likes, mentions and join requests) and the member status of a business page.
 */
public class MainApi {

	/** Every community's sign-in rules. */
	private static final int SIGN_BASIC_SCORE = 2;
	private static final int SIGN_CONTINUE_DAY = 7;
	private static final int SIGN_INCREASE_SCORE = 1;

	private static final Map<EsnServer, MainApi> APIS = new WeakHashMap<EsnServer, MainApi>();

	private final EsnServer server;
	/** The preset menus of each community: the bottom tabs first, then the other menus. */
	private final Map<String, List<Map<String, Object>>> bottoms = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> menus = new HashMap<String, List<Map<String, Object>>>();
	/** The notifications not yet fetched, by person ID. */
	private final Map<String, List<Map<String, Object>>> pending = new HashMap<String, List<Map<String, Object>>>();
	private int nextNotificationID = 9001;

	public MainApi(EsnServer server) {
		this.server = server;
		synchronized (APIS) {
			APIS.put(server, this);
		}
		seedMenus("1001");

		server.on("/community/config", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return config(request);
			}
		});
		server.on("/notification/list", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return notifications(request.person());
			}
		});
		server.on("/community/subStatus", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person person = request.person();
				Store.Community community = server.store.communities.get(request.required("subMainPageCompanyID"));
				if (community == null) {
					return EsnServer.fail(1);
				}
				Map<String, Object> status = new LinkedHashMap<String, Object>();
				// "0" member, "2" the join request is under review, "1" not yet a member (the app then offers to join)
				String pcStatus = "1";
				if (community.members.contains(person.pID)) {
					pcStatus = "0";
				} else if (ContactApi.isReviewing(server, community.cID, person.pID)) {
					pcStatus = "2";
				}
				status.put("pcStatus", pcStatus);
				return EsnServer.ok(status);
			}
		});
	}

	/** The MainApi registered on this server, for other areas' endpoints. */
	public static MainApi of(EsnServer server) {
		synchronized (APIS) {
			return APIS.get(server);
		}
	}

	/** All preset menus of a community (bottom tabs included), as the app's PresetMenu JSON. */
	public synchronized List<Map<String, Object>> menus(String communityID) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		if (bottoms.containsKey(communityID)) {
			all.addAll(bottoms.get(communityID));
			all.addAll(menus.get(communityID));
		}
		return all;
	}

	/** One preset menu of a community by its mID, or null. */
	public synchronized Map<String, Object> menu(String communityID, String mID) {
		for (Map<String, Object> m : menus(communityID)) {
			if (m.get("mID").equals(mID)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Queues a notification for a person (category 0 a notification, 1 a request); the fields are
	 * those of the app's MNotification. Returns its ID.
	 */
	public synchronized String addNotification(String personID, String communityID, int category, Map<String, Object> fields) {
		Map<String, Object> n = new LinkedHashMap<String, Object>(fields);
		String id = String.valueOf(nextNotificationID++);
		n.put("notificationID", id);
		n.put("category", category);
		n.put("communityID", communityID);
		if (!n.containsKey("notificationTime")) {
			n.put("notificationTime", String.valueOf(System.currentTimeMillis()));
		}
		List<Map<String, Object>> list = pending.get(personID);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			pending.put(personID, list);
		}
		list.add(n);
		return id;
	}

	/**
	 * Queues for a person what the app shows for a comment, a reply or a like on a feed (type 5):
	 * the sender, the text, and the feed's page that a tap opens. Nothing for one's own action.
	 */
	public void notifyFeedAction(String personID, String communityID, Store.Person from, String feedID, String message) {
		if (personID == null || personID.equals(from.pID)) {
			return;
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("objID", feedID);
		comment.put("authorID", from.pID);
		comment.put("authorName", from.pName);
		comment.put("message", message);
		comment.put("extensionDict", "{\"url\":\"/feed/richDetail?feedID=" + feedID + "&companyID=" + communityID
				+ "\",\"isShare\":\"1\"}");
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("notificationType", 5);
		fields.put("comment", comment);
		addNotification(personID, communityID, 0, fields);
	}

	/** The name of a community's topic (the topicPreset of one of its menus) by its tpID, or null. */
	@SuppressWarnings("unchecked")
	public synchronized String topicName(String communityID, String tpID) {
		for (Map<String, Object> m : menus(communityID)) {
			Map<String, Object> topic = (Map<String, Object>) m.get("topicPreset");
			if (topic != null && tpID.equals(topic.get("tpID"))) {
				return (String) topic.get("tpName");
			}
		}
		return null;
	}

	/** The person's waiting notifications; handing them out delivers them, as a push would. */
	private synchronized Map<String, Object> notifications(Store.Person person) {
		List<Map<String, Object>> list = pending.remove(person.pID);
		return EsnServer.ok(list == null ? new ArrayList<Map<String, Object>>() : list);
	}

	/**
	 * The config of the community asked for, or of the caller's first community when none is
	 * given: the community (status 0 for a member, 1 for a visitor), its settings, and its preset
	 * menus. The access token is optional: a guest sees the community as a visitor.
	 */
	private Object config(EsnServer.Request request) {
		String communityID = request.param("communityID");
		Store.Person person = server.store.personByToken(request.param("access_token"));
		if ((communityID == null || communityID.length() == 0) && person != null) {
			for (Store.Community c : server.store.communities.values()) {
				if (c.members.contains(person.pID)) {
					communityID = c.cID;
					break;
				}
			}
		}
		Store.Community community = communityID == null ? null : server.store.communities.get(communityID);
		if (community == null) {
			return EsnServer.fail(1);
		}
		boolean member = person != null && community.members.contains(person.pID);

		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("cID", community.cID);
		c.put("cName", community.cName);
		c.put("desc", community.desc);
		c.put("shortChain", "/c/" + community.cID);
		c.put("status", member ? 0 : 1);
		c.put("membership", community.members.size());
		c.put("contactSetType", 3);

		Map<String, Object> settings = new LinkedHashMap<String, Object>();
		settings.put("totalPerson", String.valueOf(community.members.size()));
		settings.put("plaza", 1);
		settings.put("hasSpace", 1);

		// the sign-in rules: base score, the streak (days) that raises it at most, the raise a day
		Map<String, Object> sign = new LinkedHashMap<String, Object>();
		sign.put("signBasicScore", String.valueOf(SIGN_BASIC_SCORE));
		sign.put("signContinueDay", String.valueOf(SIGN_CONTINUE_DAY));
		sign.put("signIncreaseScore", String.valueOf(SIGN_INCREASE_SCORE));

		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("community", c);
		content.put("config", settings);
		content.put("sign", sign);
		synchronized (this) {
			if (!bottoms.containsKey(community.cID)) {
				seedMenus(community.cID);
			}
			content.put("bottoms", bottoms.get(community.cID));
			content.put("menus", menus.get(community.cID));
		}
		return EsnServer.ok(content);
	}

	/** Every community starts with the same set: four bottom tabs and the menus of the portal and the Me page. */
	private synchronized void seedMenus(String cID) {
		List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
		tabs.add(newMenu(cID, "01", "Home", "header.bottomMenu.home", "icon_tab_home"));
		tabs.add(newMenu(cID, "02", "Feeds", "header.bottomMenu.feed", "icon_tab_feed"));
		tabs.add(newMenu(cID, "03", "Contacts", "header.bottomMenu.contact", "icon_tab_contact"));
		tabs.add(newMenu(cID, "04", "Me", "header.bottomMenu.me", "icon_tab_me"));
		bottoms.put(cID, tabs);

		List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
		Map<String, Object> news = newMenu(cID, "11", "News", "sm.menu.richtext", null);
		Map<String, Object> topic = new LinkedHashMap<String, Object>();
		topic.put("tpID", cID + "51");
		topic.put("tpName", "News");
		news.put("topicPreset", topic);
		others.add(news);
		others.add(newMenu(cID, "12", "Sign in", "sm.menu.signon", null));
		others.add(newMenu(cID, "13", "Customer service", "customer.menu.service", null));
		others.add(newMenu(cID, "14", "Address book", "sm.menu.contacts", null));
		others.add(newMenu(cID, "15", "Groups", "sm.menu.group", null));
		others.add(newMenu(cID, "16", "My feeds", "sm.menu.my.feeds", null));
		others.add(newMenu(cID, "17", "Favorites", "sm.menu.my.feed.favorites", null));
		others.add(newMenu(cID, "18", "Send queue", "sm.menu.my.feed.send.queue", null));
		others.add(newMenu(cID, "19", "Settings", "sm.menu.mobile.setting", null));
		menus.put(cID, others);
	}

	private static Map<String, Object> newMenu(String cID, String n, String name, String code, String icon) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("mID", cID + n);
		m.put("mName", name);
		m.put("code", code);
		m.put("icon", icon);
		m.put("status", 1);
		m.put("openType", "native");
		return m;
	}
}
