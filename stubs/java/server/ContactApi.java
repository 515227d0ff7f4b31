// Server replacement: the contacts area's endpoints (members, profiles, communities to join, the "me" page, badges, avatars, chat check).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Answers the contacts area from the {@link Store}: the members of a community, persons' profiles
 * and accounts, the communities and joining them (some full, one needing a form, one reviewing
 * requests), the layout of the "me" page, badges, the avatar registered after a CDN upload, and
 * whether a chat is allowed.
 */
public class ContactApi {

	private static final Map<EsnServer, ContactApi> APIS = Collections.synchronizedMap(new WeakHashMap<EsnServer, ContactApi>());

	/** The icon (a string resource name of the app) of the "me" page's menus. */
	private static final Map<String, String> ICONS = new HashMap<String, String>();

	static {
		ICONS.put("sm.menu.contacts", "common_iconLeft26_jiatehui_haoyou");
		ICONS.put("sm.menu.group", "common_iconLeft26_classSituation");
		ICONS.put("sm.menu.my.feeds", "common_iconLeft26_jiatehui_wofadexiaoxi");
		ICONS.put("sm.menu.my.feed.favorites", "common_iconLeft26_jiatehui_wodeshoucang");
		ICONS.put("sm.menu.my.feed.send.queue", "common_iconLeft26_jiatehui_fasongduilie");
		ICONS.put("customer.menu.service", "common_iconLeft26_jiatehui_kefu");
		ICONS.put("sm.menu.invitation", "common_iconLeft26_jiatehui_yaoqing");
	}

	private final EsnServer server;
	private final Store store;
	/** The most members a community takes; others take any number. */
	private final Map<String, Integer> capacity = new HashMap<String, Integer>();
	/** Communities whose join needs their form filled in first. */
	private final Set<String> formCommunities = new HashSet<String>();
	/** Communities whose join requests wait for approval, with the persons waiting. */
	private final Map<String, Set<String>> pending = new HashMap<String, Set<String>>();
	/** The CDN key of each person's avatar. */
	private final Map<String, String> avatarKeys = new HashMap<String, String>();
	/** The badges (icon URLs) of each person. */
	private final Map<String, List<String>> badges = new HashMap<String, List<String>>();

	public ContactApi(EsnServer server) {
		this.server = server;
		store = server.store;
		APIS.put(server, this);
		seed("1002", "Riverside Club", "Open to everyone");
		seed("1003", "Summit Partners", "Members by invitation, no free places").members.add("2002");
		capacity.put("1003", 1);
		seed("1004", "Survey Circle", "Fill in the form to join");
		formCommunities.add("1004");
		seed("1005", "Review Board", "Requests are reviewed by the board");
		pending.put("1005", new HashSet<String>());

		server.on("/contact/persons", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Store.Community community = community(request);
				String keyword = request.param("keyword");
				List<Store.Person> list = new ArrayList<Store.Person>();
				synchronized (store) {
					for (String id : community.members) {
						Store.Person p = store.persons.get(id);
						if (p != null && (keyword == null || contains(p.pName, keyword) || contains(p.py, keyword))) {
							list.add(p);
						}
					}
				}
				Collections.sort(list, new Comparator<Store.Person>() {
					@Override
					public int compare(Store.Person a, Store.Person b) {
						return String.valueOf(a.py).compareToIgnoreCase(String.valueOf(b.py));
					}
				});
				List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
				for (Store.Person p : list) {
					content.add(map("pID", p.pID, "pName", p.pName, "py", p.py, "pos", p.pos, "com", p.com));
				}
				return EsnServer.ok(content);
			}
		});
		server.on("/person/find", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Store.Person p = person(request.required("personID"));
				return EsnServer.ok(map("person", map("personBasic", basic(p)), "card", card(p),
						"count", count(p, request.param("communityID"))));
			}
		});
		server.on("/person/accounts", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person p = request.person();
				List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
				if (p.mobile != null) {
					accounts.add(map("type", "PHONE", "username", p.mobile));
				}
				if (p.email != null) {
					accounts.add(map("type", "EMAIL", "username", p.email));
				}
				return EsnServer.ok(accounts);
			}
		});
		server.on("/person/common", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person caller = request.person();
				String id = request.param("personID");
				Store.Person p = id == null ? caller : person(id);
				return EsnServer.ok(map("basic", basic(p), "count", count(p, request.param("communityID")),
						"hasPhoneAccount", p.mobile != null && p.mobile.length() > 0));
			}
		});
		server.on("/person/mainPage", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				return EsnServer.ok(mainPage(community(request)));
			}
		});
		server.on("/person/imChatCheck", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person caller = request.person();
				Store.Person target = store.persons.get(request.required("personID"));
				if (target == null || target == caller) {
					return EsnServer.fail(2);
				}
				Store.Community community = store.communities.get(request.param("communityID"));
				synchronized (store) {
					// Persons are friends here when both belong to the community.
					if (community == null || !community.members.contains(caller.pID) || !community.members.contains(target.pID)) {
						return EsnServer.fail(1);
					}
				}
				return EsnServer.ok(Boolean.TRUE);
			}
		});
		server.on("/community/join", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person p = request.person();
				String personID = request.param("personID");
				if (personID != null && !personID.equals(p.pID)) {
					throw new EsnServer.HttpError(403, "a person joins only for himself");
				}
				return EsnServer.ok(join(p, community(request)));
			}
		});
		server.on("/community/access", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(community(community(request), caller(request)));
			}
		});
		server.on("/community/mine", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(communities(request.person(), true));
			}
		});
		server.on("/community/joinable", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(communities(caller(request), false));
			}
		});
		server.on("/badge/person", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Store.Person p = person(request.required("personID"));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				synchronized (store) {
					if (badges.containsKey(p.pID)) {
						for (String ico : badges.get(p.pID)) {
							list.add(map("personID", p.pID, "ico", ico));
						}
					}
				}
				return EsnServer.ok(list);
			}
		});
		server.on("/upload/avatar", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person p = request.person();
				// The app sends the CDN key as originalCDNAddr and the file hash as etag.
				String key = request.param("originalCDNAddr");
				if (key == null || key.length() == 0) {
					key = request.required("etag");
				}
				synchronized (store) {
					avatarKeys.put(p.pID, key);
				}
				return map("Status", "0", "fileID", key);
			}
		});
	}

	/** The CDN key of the avatar the person registered on this server, or null. */
	public static String avatarKey(EsnServer server, String personID) {
		ContactApi api = APIS.get(server);
		if (api == null) {
			return null;
		}
		synchronized (api.store) {
			return api.avatarKeys.get(personID);
		}
	}

	/** Whether the person's join request to the community waits for approval on this server. */
	public static boolean isReviewing(EsnServer server, String communityID, String personID) {
		ContactApi api = APIS.get(server);
		if (api == null) {
			return false;
		}
		synchronized (api.store) {
			return api.pending.containsKey(communityID) && api.pending.get(communityID).contains(personID);
		}
	}

	private Store.Community seed(String id, String name, String desc) {
		Store.Community c = new Store.Community();
		c.cID = id;
		c.cName = name;
		c.desc = desc;
		store.communities.put(id, c);
		return c;
	}

	/** The person by the access_token, or null without one. */
	private Store.Person caller(EsnServer.Request request) {
		return store.personByToken(request.param("access_token"));
	}

	private Store.Community community(EsnServer.Request request) {
		Store.Community c = store.communities.get(request.required("communityID"));
		if (c == null) {
			throw new EsnServer.HttpError(404, "no community " + request.param("communityID"));
		}
		return c;
	}

	private Store.Person person(String id) {
		Store.Person p = store.persons.get(id);
		if (p == null) {
			throw new EsnServer.HttpError(404, "no person " + id);
		}
		return p;
	}

	/** 0 member, 2 waiting for approval, 1 may join (also for nobody logged in). */
	private int status(Store.Community c, Store.Person p) {
		synchronized (store) {
			if (p != null && c.members.contains(p.pID)) {
				return 0;
			}
			return p != null && pending.containsKey(c.cID) && pending.get(c.cID).contains(p.pID) ? 2 : 1;
		}
	}

	private Map<String, Object> community(Store.Community c, Store.Person p) {
		boolean form = formCommunities.contains(c.cID);
		Map<String, Object> map = map("cID", c.cID, "cName", c.cName, "desc", c.desc, "shortChain", "/s/" + c.cID,
				"membership", c.members.size(), "status", status(c, p), "contactSetType", 3,
				"isColInfo", form ? 1 : 0, "isForceRedirect", form ? 1 : 0);
		if (form) {
			map.put("isFilledCol", 0);
		}
		return map;
	}

	private List<Map<String, Object>> communities(Store.Person p, boolean onlyMine) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Store.Community c : store.communities.values()) {
				if (!onlyMine || status(c, p) == 0) {
					list.add(community(c, p));
				}
			}
		}
		return list;
	}

	/** A join request: failTag 1 full, 6 form first, 2 waiting for approval; else the person is in. */
	private Map<String, Object> join(Store.Person p, Store.Community c) {
		Integer failTag = null;
		synchronized (store) {
			if (!c.members.contains(p.pID)) {
				if (capacity.containsKey(c.cID) && c.members.size() >= capacity.get(c.cID)) {
					failTag = 1;
				} else if (formCommunities.contains(c.cID)) {
					failTag = 6;
				} else if (pending.containsKey(c.cID)) {
					pending.get(c.cID).add(p.pID);
					failTag = 2;
				} else {
					c.members.add(p.pID);
				}
			}
		}
		Map<String, Object> info = map("community", community(c, p));
		info.put("failTag", failTag);
		return info;
	}

	private Map<String, Object> basic(Store.Person p) {
		return map("pID", p.pID, "pName", p.pName, "sex", p.sex, "dep", p.dep);
	}

	private Map<String, Object> card(Store.Person p) {
		return map("pID", p.pID, "pName", p.pName, "company", p.com, "pos", p.pos, "dep", p.dep, "email", p.email,
				"mobile", p.mobile);
	}

	/**
	 * The person's figures: 10 points for each community joined and 10 for an avatar, a level per
	 * 100 points; filledCol 0 where the community's form is not filled in, 2 where it has none.
	 */
	private Map<String, Object> count(Store.Person p, String communityID) {
		int score = 0;
		synchronized (store) {
			for (Store.Community c : store.communities.values()) {
				score += c.members.contains(p.pID) ? 10 : 0;
			}
			score += avatarKeys.containsKey(p.pID) ? 10 : 0;
		}
		int level = score / 100 + 1;
		return map("filledCol", formCommunities.contains(communityID) ? 0 : 2, "level", "Lv" + level,
				"score", (double) score, "nextScore", (double) (level * 100));
	}

	/**
	 * The "me" page of a community, made from its preset menus (kept by MainApi): the standard card,
	 * a toolbar and two menu groups; each element names its menu by the menu's mID.
	 */
	private Map<String, Object> mainPage(Store.Community c) {
		MainApi main = MainApi.of(server);
		List<Map<String, Object>> menus = main == null ? new ArrayList<Map<String, Object>>() : main.menus(c.cID);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row("PERSONAL_SPACE_CARD_STANDARD", menus));
		rows.add(row("PORTALROWTYPE_APPLAY_TOOLBAR", menus, "sm.menu.contacts", "sm.menu.group"));
		rows.add(row("PORTALROWTYPE_APPLAY_LIST", menus, "sm.menu.my.feeds", "sm.menu.my.feed.favorites",
				"sm.menu.my.feed.send.queue"));
		rows.add(row("PORTALROWTYPE_SPACE", menus));
		rows.add(row("PORTALROWTYPE_APPLAY_LIST", menus, "customer.menu.service", "sm.menu.invitation"));
		return map("portalRowList", rows);
	}

	/** A row of the given type with an element for each of the codes that has a menu. */
	private static Map<String, Object> row(String type, List<Map<String, Object>> menus, String... codes) {
		List<Map<String, Object>> elements = new ArrayList<Map<String, Object>>();
		for (String code : codes) {
			for (Map<String, Object> m : menus) {
				if (code.equals(m.get("code"))) {
					elements.add(map("uniqueCode", code, "ico", ICONS.get(code), "show_title", m.get("mName"),
							"companyMenuID", m.get("mID")));
				}
			}
		}
		return map("portalRowType", type, "applyElementList", elements);
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
