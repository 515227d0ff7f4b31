// Server replacement: the portal area's endpoints (portal page and its data, topics, sign-in, QR codes, forwards).
package server;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Answers the portal home of the app from the {@link Store}, the preset menus of {@link MainApi} and
 * the feeds of {@link FeedApi}: the community's portal page (HTML with the version the app keeps, and
 * the script the pages share), the unread counts of its topics and of the feeds tab, its groups, feeds, products and lists, the daily sign-in (rank of the day,
 * streak), the meaning of QR texts and joins through them, a search of the community, and the record
 * of shared pages.
 */
public class PortalApi {

	/** QR answers: not a code of this app / a code of this app naming nothing known. */
	private static final int QR_NOT_SUPPORT = 1;
	private static final int QR_NOT_MATCH = 2;

	/**
	 * A member's state in a group (1008 is a request waiting), and the join type of the groups here:
	 * 25 joins at once (the app joins with type "2"), 26 asks the group first (type "1").
	 */
	private static final int USER_STATUS_MEMBER = 1009;
	private static final int JOIN_TYPE_DIRECT = 25;

	private final EsnServer server;
	private final Store store;
	private final Gson gson = new Gson();
	/** Sign-ins by community and sign-in menu, in the order they were made. */
	private final Map<String, List<Sign>> signs = new HashMap<String, List<Sign>>();
	/** The feeds each person has read in each topic: key person|community|tagID. */
	private final Map<String, Set<Object>> read = new HashMap<String, Set<Object>>();
	/** The products of each community. */
	private final Map<String, List<Map<String, Object>>> products = new HashMap<String, List<Map<String, Object>>>();
	/** The shared pages, oldest first. */
	private final List<Map<String, Object>> forwards = new ArrayList<Map<String, Object>>();
	private static final Map<EsnServer, PortalApi> APIS = Collections.synchronizedMap(new WeakHashMap<EsnServer, PortalApi>());

	private static class Sign {
		String personID;
		String day;
		String face;
		String location;
		int ranking;
		int continueDay;
	}

	public PortalApi(EsnServer server) {
		this.server = server;
		this.store = server.store;
		APIS.put(server, this);
		product("1001", "5001", "Harbor Works mug", "12.00");
		product("1001", "5002", "Safety helmet", "45.50");
		product("1001", "5003", "Dock tour ticket", "20.00");

		server.on("/portal/homePage", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return homePage(request);
			}
		});
		server.on("/portal/source", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				return new EsnServer.Raw("application/javascript; charset=UTF-8", PortalPage.SCRIPT.getBytes("UTF-8"));
			}
		});
		server.on("/portal/homeUnread", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return homeUnread(community(request), caller(request));
			}
		});
		server.on("/portal/groups", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(sub(portalGroups(community(request)), request));
			}
		});
		server.on("/portal/allGroups", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(sub(allGroups(community(request), caller(request)), request));
			}
		});
		server.on("/portal/feeds", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(topicFeeds(request, true));
			}
		});
		server.on("/portal/portalFeeds", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> feed : topicFeeds(request, false)) {
					cards.add(card(feed));
				}
				return EsnServer.ok(cards);
			}
		});
		server.on("/portal/list", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> feed : topicFeeds(request, false)) {
					Map<String, Object> card = card(feed);
					items.add(map("id", card.get("feedID"), "title", card.get("title"), "summary", card.get("summary")));
				}
				return EsnServer.ok(items);
			}
		});
		server.on("/portal/products", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Community c = community(request);
				List<Map<String, Object>> list;
				synchronized (PortalApi.this) {
					list = products.containsKey(c.cID) ? new ArrayList<Map<String, Object>>(products.get(c.cID))
							: new ArrayList<Map<String, Object>>();
				}
				return EsnServer.ok(sub(list, request));
			}
		});
		server.on("/product/detail", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				return productPage(request);
			}
		});
		server.on("/show", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				return showPage(request);
			}
		});
		server.on("/portal/forward", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return forward(request);
			}
		});
		server.on("/portal/search", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				return EsnServer.ok(search(community(request), request.required("keyword")));
			}
		});
		server.on("/topic/presetMenu", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Map<String, Object> menu = MainApi.of(server).menu(community(request).cID, request.required("tagID"));
				return menu == null ? EsnServer.fail(1) : EsnServer.ok(menu);
			}
		});
		server.on("/sign/check", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return checkSign(request);
			}
		});
		server.on("/sign/add", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return addSign(request);
			}
		});
		server.on("/sign/history", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return signHistory(request);
			}
		});
		server.on("/qrcode/check", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return checkQRCode(request.required("text"));
			}
		});
		server.on("/qrcode/join", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return joinByQRCode(request.person(), request.required("code"), request.required("content"));
			}
		});
	}

	// ---- helpers

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The MReturnObject envelope. */
	private static Map<String, Object> returnObject(boolean success, int failType, String message) {
		return map("success", success, "failType", failType, "message", message);
	}

	private static int number(String value, int defValue) {
		try {
			return value == null || value.length() == 0 ? defValue : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/** The page (parameter page, 1-based) of count items (parameter count; all when missing). */
	private static <T> List<T> sub(List<T> all, EsnServer.Request request) {
		int page = Math.max(1, number(request.param("page"), 1));
		int count = number(request.param("count"), 0);
		if (count <= 0) {
			return all;
		}
		List<T> list = new ArrayList<T>();
		for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** The community the request names (communityID), or a 404. */
	private Store.Community community(EsnServer.Request request) {
		Store.Community c = store.communities.get(request.required("communityID"));
		if (c == null) {
			throw new EsnServer.HttpError(404, "no community " + request.param("communityID"));
		}
		return c;
	}

	/** The caller when an access token came with the request, else null (a guest). */
	private Store.Person caller(EsnServer.Request request) {
		return store.personByToken(request.param("access_token"));
	}

	private static String today() {
		return day(new Date());
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	private void product(String cID, String id, String name, String price) {
		List<Map<String, Object>> list = products.get(cID);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			products.put(cID, list);
		}
		list.add(map("productID", id, "productName", name, "productPrice", price));
	}

	// ---- the portal page

	private Object homePage(EsnServer.Request request) {
		Store.Community c = community(request);
		Store.Person person = caller(request);
		String html = PortalPage.html(c, topics(c.cID), request.param("mobileMainPageID"));
		String version = Integer.toHexString(html.hashCode());
		Map<String, Object> content = map("version", version, "sourceVersion", Integer.toHexString(PortalPage.SCRIPT.hashCode()));
		if (!version.equals(request.param("version"))) {
			content.put("html", html);
		}
		if (person != null) {
			synchronized (store) {
				content.put("status", c.members.contains(person.pID) ? 0 : 1);
			}
		}
		return EsnServer.ok(content);
	}

	/** The community's menus that the portal shows as topics: all but the bottom tabs. */
	private List<Map<String, Object>> topics(String cID) {
		List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> menu : MainApi.of(server).menus(cID)) {
			if (!String.valueOf(menu.get("code")).startsWith("header.bottomMenu.")) {
				topics.add(menu);
			}
		}
		return topics;
	}

	// ---- feeds of a topic

	/** Whether the feed belongs to the menu: it was written in the menu's topic or carries its name as a tag. */
	private static boolean inTopic(Map<String, Object> feed, Map<String, Object> menu) {
		Object topic = menu.get("topicPreset");
		if (topic instanceof Map && ((Map<?, ?>) topic).get("tpID") != null
				&& ((Map<?, ?>) topic).get("tpID").equals(feed.get("topicPresetID"))) {
			return true;
		}
		Object tags = feed.get("tagNames");
		if (tags != null && menu.get("mName") != null) {
			for (String tag : String.valueOf(tags).split("[,;]")) {
				if (tag.trim().equals(menu.get("mName"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The feeds of the community in the menu's topic, newest first. */
	private List<Map<String, Object>> feedsOf(String cID, String tagID) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> menu = MainApi.of(server).menu(cID, tagID);
		if (menu != null) {
			for (Map<String, Object> feed : FeedApi.of(server).feeds(cID)) {
				if (inTopic(feed, menu)) {
					list.add(feed);
				}
			}
		}
		return list;
	}

	/**
	 * A page of the feeds of the topic that the request names (tagID). Reading the first page of the
	 * full feeds marks all feeds of the topic read for the caller.
	 */
	private List<Map<String, Object>> topicFeeds(EsnServer.Request request, boolean marksRead) {
		Store.Community c = community(request);
		String tagID = request.required("tagID");
		List<Map<String, Object>> all = feedsOf(c.cID, tagID);
		Store.Person person = caller(request);
		if (marksRead && person != null && number(request.param("page"), 1) <= 1) {
			Set<Object> ids = new HashSet<Object>();
			for (Map<String, Object> feed : all) {
				ids.add(feed.get("feedID"));
			}
			synchronized (this) {
				read.put(person.pID + "|" + c.cID + "|" + tagID, ids);
			}
		}
		return sub(all, request);
	}

	/** The portal card of a feed: title and summary from its rich text, else from its text. */
	private static Map<String, Object> card(Map<String, Object> feed) {
		Object title = null;
		Object summary = feed.get("content");
		Object cover = null;
		if (feed.get("text") instanceof Map) {
			Map<?, ?> text = (Map<?, ?>) feed.get("text");
			title = text.get("title");
			if (text.get("summary") != null) {
				summary = text.get("summary");
			}
			cover = text.get("coverPicID");
		}
		if (cover == null && feed.get("pics") instanceof List && !((List<?>) feed.get("pics")).isEmpty()
				&& ((List<?>) feed.get("pics")).get(0) instanceof Map) {
			cover = ((Map<?, ?>) ((List<?>) feed.get("pics")).get(0)).get("fileID");
		}
		return map("feedID", feed.get("feedID"), "title", title == null ? summary : title, "summary", summary, "coverPicID", cover);
	}

	/** Whether the person opened the feed (is one of its readers). */
	private static boolean readBy(Map<String, Object> feed, Store.Person person) {
		if (person != null && feed.get("read") instanceof Map && ((Map<?, ?>) feed.get("read")).get("personList") instanceof List) {
			for (Object reader : (List<?>) ((Map<?, ?>) feed.get("read")).get("personList")) {
				if (reader instanceof Map && person.pID.equals(((Map<?, ?>) reader).get("personID"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The unread counts of the portal: for each topic, its feeds that the caller has neither opened
	 * nor seen in the topic's list; for the feeds tab, all feeds of the community the caller has not
	 * opened. A guest has read nothing.
	 */
	private Object homeUnread(Store.Community c, Store.Person person) {
		List<Map<String, Object>> counts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> menu : MainApi.of(server).menus(c.cID)) {
			String tagID = String.valueOf(menu.get("mID"));
			List<Map<String, Object>> feeds;
			Set<Object> seen = null;
			if ("header.bottomMenu.feed".equals(menu.get("code"))) {
				feeds = FeedApi.of(server).feeds(c.cID);
			} else if (String.valueOf(menu.get("code")).startsWith("header.bottomMenu.")) {
				continue;
			} else {
				feeds = feedsOf(c.cID, tagID);
				synchronized (this) {
					seen = person == null ? null : read.get(person.pID + "|" + c.cID + "|" + tagID);
				}
			}
			int count = 0;
			for (Map<String, Object> feed : feeds) {
				if (!readBy(feed, person) && (seen == null || !seen.contains(feed.get("feedID")))) {
					count++;
				}
			}
			counts.add(map("tagID", tagID, "count", count));
		}
		return EsnServer.ok(map("topicPreset", counts));
	}

	// ---- groups

	/** The community's groups, the largest first, as portal groups (the logo is the group's ID, its avatar). */
	private List<Map<String, Object>> portalGroups(Store.Community c) {
		List<Store.Group> groups = groupsOf(c);
		Collections.sort(groups, new Comparator<Store.Group>() {
			@Override
			public int compare(Store.Group a, Store.Group b) {
				return b.members.size() - a.members.size();
			}
		});
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Group g : groups) {
			list.add(map("groupID", g.gID, "groupName", g.gName, "groupLogo", g.gID, "content", g.desc));
		}
		return list;
	}

	/** All groups of the community with the caller's state in each (1009 member). */
	private List<Map<String, Object>> allGroups(Store.Community c, Store.Person person) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Store.Group g : groupsOf(c)) {
				Map<String, Object> group = map("gID", g.gID, "gName", g.gName, "cID", g.cID, "logo", g.gID, "desc", g.desc,
						"joinType", JOIN_TYPE_DIRECT);
				if (person != null && g.members.contains(person.pID)) {
					group.put("userStatus", USER_STATUS_MEMBER);
				}
				list.add(group);
			}
		}
		return list;
	}

	private List<Store.Group> groupsOf(Store.Community c) {
		List<Store.Group> groups = new ArrayList<Store.Group>();
		synchronized (store) {
			for (Store.Group g : store.groups.values()) {
				if (c.cID.equals(g.cID)) {
					groups.add(g);
				}
			}
		}
		return groups;
	}

	// ---- products, search, forwards

	private Object productPage(EsnServer.Request request) throws Exception {
		String id = request.required("productId");
		Map<String, Object> product = null;
		synchronized (this) {
			List<Map<String, Object>> list = products.get(request.param("companyID"));
			if (list != null) {
				for (Map<String, Object> p : list) {
					if (p.get("productID").equals(id)) {
						product = p;
					}
				}
			}
		}
		if (product == null) {
			throw new EsnServer.HttpError(404, "no product " + id);
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PortalPage.escape(product.get("productName"))
				+ "</title></head><body><h1>" + PortalPage.escape(product.get("productName")) + "</h1><p>"
				+ PortalPage.escape(product.get("productPrice")) + "</p></body></html>";
		return new EsnServer.Raw("text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}

	/** The page of an item of a portal list (a feed, by feedID) that the app opens from the portal. */
	private Object showPage(EsnServer.Request request) throws Exception {
		String feedID = request.required("feedID");
		for (Map<String, Object> feed : FeedApi.of(server).feeds(request.required("companyID"))) {
			if (feedID.equals(feed.get("feedID"))) {
				Map<String, Object> card = card(feed);
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PortalPage.escape(card.get("title"))
						+ "</title></head><body><h1>" + PortalPage.escape(card.get("title")) + "</h1><p>"
						+ PortalPage.escape(card.get("summary")) + "</p></body></html>";
				return new EsnServer.Raw("text/html; charset=UTF-8", html.getBytes("UTF-8"));
			}
		}
		throw new EsnServer.HttpError(404, "no feed " + feedID);
	}

	private List<Map<String, Object>> search(Store.Community c, String keyword) {
		String words = keyword.toLowerCase(Locale.ROOT);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (String pID : c.members) {
				Store.Person p = store.persons.get(pID);
				if (p != null && (p.pName.toLowerCase(Locale.ROOT).contains(words) || p.loginName.toLowerCase(Locale.ROOT).contains(words))) {
					found.add(map("type", "person", "id", p.pID, "name", p.pName));
				}
			}
		}
		for (Store.Group g : groupsOf(c)) {
			if (g.gName.toLowerCase(Locale.ROOT).contains(words)) {
				found.add(map("type", "group", "id", g.gID, "name", g.gName));
			}
		}
		for (Map<String, Object> feed : FeedApi.of(server).feeds(c.cID)) {
			Map<String, Object> card = card(feed);
			String text = card.get("title") + " " + card.get("summary");
			if (text.toLowerCase(Locale.ROOT).contains(words)) {
				found.add(map("type", "feed", "id", card.get("feedID"), "name", card.get("title")));
			}
		}
		return found;
	}

	/** The PortalApi registered on this server. */
	public static PortalApi of(EsnServer server) {
		return APIS.get(server);
	}

	/** The shared pages recorded so far (personID, pageID, pageType, forwardType, isPreview, time), oldest first. */
	public synchronized List<Map<String, Object>> forwards() {
		return new ArrayList<Map<String, Object>>(forwards);
	}

	/** Records a shared page; the message is how often that page has been shared. */
	private synchronized Object forward(EsnServer.Request request) {
		Store.Person person = request.person();
		String pageID = request.required("pageID");
		Map<String, Object> record = map("personID", person.pID, "pageID", pageID, "pageType", request.param("pageType"),
				"forwardType", request.param("forwardType"), "isPreview", "true".equals(request.param("isPreview")));
		record.put("time", System.currentTimeMillis());
		forwards.add(record);
		int times = 0;
		for (Map<String, Object> f : forwards) {
			if (pageID.equals(f.get("pageID"))) {
				times++;
			}
		}
		return returnObject(true, 0, String.valueOf(times));
	}

	// ---- sign-in

	private List<Sign> signsOf(String cID, String tagName) {
		String key = cID + "|" + tagName;
		List<Sign> list = signs.get(key);
		if (list == null) {
			list = new ArrayList<Sign>();
			signs.put(key, list);
		}
		return list;
	}

	private static Sign find(List<Sign> list, String personID, String day) {
		for (Sign s : list) {
			if (s.personID.equals(personID) && s.day.equals(day)) {
				return s;
			}
		}
		return null;
	}

	/** The app's MPersonSign: streak, rank of the day, the day. */
	private static Map<String, Object> personSign(Sign s) {
		return map("continueDay", String.valueOf(s.continueDay), "ranking", String.valueOf(s.ranking), "retroTime", s.day);
	}

	/** Not signed on the day: success; signed: a refusal (failType 1) carrying the sign-in. */
	private synchronized Object checkSign(EsnServer.Request request) {
		Store.Person person = request.person();
		String day = request.param("signDate");
		Sign s = find(signsOf(community(request).cID, request.required("tagName")), person.pID, day == null || day.length() == 0 ? today() : day);
		if (s == null) {
			return EsnServer.ok(null);
		}
		Map<String, Object> answer = EsnServer.fail(1);
		answer.put("content", personSign(s));
		return answer;
	}

	/**
	 * Signs the caller in for today: the rank is one more than the number of sign-ins of the day,
	 * the streak one more than yesterday's (or 1). A second sign-in the same day is refused
	 * (failType 1) with the first one.
	 */
	private synchronized Object addSign(EsnServer.Request request) {
		Store.Person person = request.person();
		Store.Community c = community(request);
		List<Sign> list = signsOf(c.cID, request.required("tagName"));
		String today = today();
		Sign done = find(list, person.pID, today);
		if (done != null) {
			return returnObject(false, 1, gson.toJson(personSign(done)));
		}
		int ranking = 1;
		for (Sign s : list) {
			if (s.day.equals(today)) {
				ranking++;
			}
		}
		Sign yesterday = find(list, person.pID, day(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
		Sign s = new Sign();
		s.personID = person.pID;
		s.day = today;
		s.face = request.param("face");
		s.location = request.param("location");
		s.ranking = ranking;
		s.continueDay = yesterday == null ? 1 : yesterday.continueDay + 1;
		list.add(s);
		return returnObject(true, 0, gson.toJson(personSign(s)));
	}

	private synchronized Object signHistory(EsnServer.Request request) {
		Store.Person person = request.person();
		List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
		for (Sign s : signsOf(community(request).cID, request.required("tagName"))) {
			if (s.personID.equals(person.pID)) {
				history.add(0, personSign(s));
			}
		}
		return EsnServer.ok(history);
	}

	// ---- QR codes

	/**
	 * What a QR text means. The app's codes are addresses of the server: .../c/&lt;cID&gt; (the community's
	 * short link) or .../qr/community?cID= to join a community, .../qr/group?cID=&amp;gID= to join a group,
	 * .../qr/menu?cID=&amp;mID= to open a preset menu, .../qr/login?username=&amp;password= to sign in.
	 */
	private Object checkQRCode(String text) {
		URI uri;
		try {
			uri = new URI(text.trim());
		} catch (Exception e) {
			return EsnServer.fail(QR_NOT_SUPPORT);
		}
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		if (path.matches(".*/c/[^/]+")) {
			query.put("cID", path.substring(path.lastIndexOf('/') + 1));
			path = "/qr/community";
		}
		Store.Community c = query.get("cID") == null ? null : store.communities.get(query.get("cID"));
		if (path.endsWith("/qr/community")) {
			return c == null ? EsnServer.fail(QR_NOT_MATCH)
					: EsnServer.ok(action("action.uc.join.community", map("cID", c.cID, "cName", c.cName)));
		} else if (path.endsWith("/qr/group")) {
			Store.Group g = query.get("gID") == null ? null : store.groups.get(query.get("gID"));
			if (c == null || g == null || !c.cID.equals(g.cID)) {
				return EsnServer.fail(QR_NOT_MATCH);
			}
			return EsnServer.ok(action("action.uc.join.group", map("cID", c.cID, "cName", c.cName, "gID", g.gID, "gName", g.gName)));
		} else if (path.endsWith("/qr/menu")) {
			Map<String, Object> menu = c == null ? null : MainApi.of(server).menu(c.cID, query.get("mID"));
			return menu == null ? EsnServer.fail(QR_NOT_MATCH) : EsnServer.ok(map("commandType", "presetMenu", "presetMenuMini", menu));
		} else if (path.endsWith("/qr/login")) {
			String username = query.get("username");
			if (username == null || store.personByLogin(username) == null) {
				return EsnServer.fail(QR_NOT_MATCH);
			}
			return EsnServer.ok(action("action.uc.login.by.password", map("username", username, "password", query.get("password"))));
		}
		return EsnServer.fail(QR_NOT_SUPPORT);
	}

	private Map<String, Object> action(String code, Map<String, Object> content) {
		return map("commandType", "action", "action", map("code", code, "content", gson.toJson(content)));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					// a malformed pair is left out
				}
			}
		}
		return map;
	}

	/** Joins the caller to the community (and group) of a join code; failType 1 when already in, 2 when it names nothing known. */
	@SuppressWarnings("unchecked")
	private Object joinByQRCode(Store.Person person, String code, String content) {
		Map<String, String> params = gson.fromJson(content, Map.class);
		Store.Community c = params == null || params.get("cID") == null ? null : store.communities.get(params.get("cID"));
		if (c == null) {
			return returnObject(false, QR_NOT_MATCH, null);
		}
		synchronized (store) {
			if ("action.uc.join.community".equals(code)) {
				if (c.members.contains(person.pID)) {
					return returnObject(false, 1, null);
				}
				c.members.add(person.pID);
				return returnObject(true, 0, c.cID);
			} else if ("action.uc.join.group".equals(code)) {
				Store.Group g = params.get("gID") == null ? null : store.groups.get(params.get("gID"));
				if (g == null || !c.cID.equals(g.cID)) {
					return returnObject(false, QR_NOT_MATCH, null);
				}
				if (g.members.contains(person.pID)) {
					return returnObject(false, 1, null);
				}
				g.members.add(person.pID);
				if (!c.members.contains(person.pID)) {
					c.members.add(person.pID);
				}
				return returnObject(true, 0, g.gID);
			}
		}
		return returnObject(false, QR_NOT_SUPPORT, null);
	}
}
