// Server replacement: the upload endpoints (CDN token and file upload, app-server file upload), comments, instructions, recommendations and groups.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Keeps the uploaded files (by CDN key and hash, or by app-server file ID) and serves them back, and
 * keeps the comments, instructions and recommendations sent; answers the group queries from the
 * Store. Other areas reach the kept files and comments through {@link #of(EsnServer)}.
 */
public class UploadApi {

	private static final Map<EsnServer, UploadApi> APIS = new WeakHashMap<EsnServer, UploadApi>();

	/** Where the kept CDN files are served (GET with key); the gateway's domain in the token answer. */
	public static final String CDN_FILE_PATH = "/cdn/file";

	private final EsnServer server;
	private final Store store;
	/** Whole numbers in the app's JSON stay whole (a reply type 0 is not 0.0). */
	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/** Issued upload tokens: token to the ID of the person it was issued to. */
	private final Map<String, String> uploadTokens = new HashMap<String, String>();
	/** Kept files by CDN key or app-server file ID. */
	private final Map<String, EsnServer.Part> files = new HashMap<String, EsnServer.Part>();
	/** CDN hash to key. */
	private final Map<String, String> hashes = new HashMap<String, String>();
	/** The comments of each feed, oldest first; each is the app's MComment JSON plus commentID and createDate. */
	private final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	private final List<Map<String, Object>> instructions = new ArrayList<Map<String, Object>>();
	/** "feedID/personID" of each recommendation. */
	private final Set<String> recommends = new HashSet<String>();
	/** Asked-for memberships waiting for the group's manager: group ID to person IDs. */
	private final Map<String, Set<String>> joinRequests = new HashMap<String, Set<String>>();
	private int nextFileID = 1;

	public UploadApi(EsnServer server) {
		this.server = server;
		this.store = server.store;
		synchronized (APIS) {
			APIS.put(server, this);
		}

		server.on("/cdn/uploadToken", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return uploadToken(request.person());
			}
		});
		server.on("/cdn/upload", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				return cdnUpload(request);
			}
		});
		server.on(CDN_FILE_PATH, new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				EsnServer.Part part = file(request.required("key"));
				if (part == null) {
					throw new EsnServer.HttpError(404, "no file " + request.param("key"));
				}
				String type = URLConnection.guessContentTypeFromName(part.fileName);
				return new EsnServer.Raw(type == null ? "application/octet-stream" : type, part.data);
			}
		});
		server.on("/upload/file", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				EsnServer.Part part = request.files.get("file");
				if (part == null) {
					throw new EsnServer.HttpError(400, "missing file");
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("fileID", keepFile(part));
				return answer;
			}
		});
		server.on("/comment/insert", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return insertComment(request.person(), request);
			}
		});
		server.on("/comment/get", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Map<String, Object> comment = comment(request.required("feedID"), request.required("commentID"));
				return comment == null ? EsnServer.fail(1) : EsnServer.ok(comment);
			}
		});
		server.on("/instruction/insert", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return insertInstruction(request.person(), request);
			}
		});
		server.on("/recommend/insert", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return insertRecommend(request.person(), request);
			}
		});
		server.on("/instruction/groups", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				return EsnServer.page(groups(request.required("communityID"), null), number(request, "page", 1),
						number(request, "size", 20));
			}
		});
		server.on("/instruction/persons", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				List<Map<String, Object>> found = persons(request.required("communityID"), request.param("keyword"));
				return EsnServer.page(found, 1, Math.max(1, found.size()));
			}
		});
		server.on("/group/userGroups", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person caller = request.person();
				String personID = request.param("personID");
				return EsnServer.page(groups(request.required("communityID"), personID == null ? caller.pID : personID),
						number(request, "page", 1), number(request, "size", 20));
			}
		});
		server.on("/group/members", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				return EsnServer.page(members(request.required("groupID")), number(request, "page", 1),
						number(request, "size", 20));
			}
		});
		server.on("/group/join", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return joinGroup(request.person(), request);
			}
		});
	}

	/** The UploadApi registered on this server, for other areas' endpoints. */
	public static UploadApi of(EsnServer server) {
		synchronized (APIS) {
			return APIS.get(server);
		}
	}

	/** A kept file (its name and bytes) by CDN key, CDN hash or app-server file ID; null when unknown. */
	public synchronized EsnServer.Part file(String id) {
		if (id == null) {
			return null;
		}
		EsnServer.Part part = files.get(id);
		if (part == null && hashes.containsKey(id)) {
			part = files.get(hashes.get(id));
		}
		return part;
	}

	/** The comments of a feed, newest first. */
	public synchronized List<Map<String, Object>> comments(String feedID) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> kept = comments.get(feedID);
		if (kept != null) {
			for (int i = kept.size() - 1; i >= 0; i--) {
				list.add(new LinkedHashMap<String, Object>(kept.get(i)));
			}
		}
		return list;
	}

	public synchronized int commentCount(String feedID) {
		List<Map<String, Object>> kept = comments.get(feedID);
		return kept == null ? 0 : kept.size();
	}

	private synchronized Object uploadToken(Store.Person person) {
		String token = UUID.randomUUID().toString().replace("-", "");
		uploadTokens.put(token, person.pID);
		Map<String, Object> gateway = new LinkedHashMap<String, Object>();
		gateway.put("domainHTTPS", CDN_FILE_PATH);
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("token", token);
		content.put("cdnGateway", gateway);
		return EsnServer.ok(content);
	}

	/** A form upload with an issued token: keeps the file under its key (the hash unless a key is given). */
	private synchronized Object cdnUpload(EsnServer.Request request) throws Exception {
		if (!uploadTokens.containsKey(request.param("token"))) {
			throw new EsnServer.HttpError(401, "invalid upload token");
		}
		EsnServer.Part part = request.files.get("file");
		if (part == null) {
			throw new EsnServer.HttpError(400, "missing file");
		}
		String hash = sha1(part.data);
		String key = request.param("key");
		if (key == null || key.length() == 0) {
			key = hash;
		}
		files.put(key, part);
		hashes.put(hash, key);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("hash", hash);
		answer.put("key", key);
		return answer;
	}

	private synchronized String keepFile(EsnServer.Part part) {
		String id = "F" + (nextFileID++);
		files.put(id, part);
		return id;
	}

	private synchronized Object insertComment(Store.Person person, EsnServer.Request request) {
		Map<String, Object> comment = json(request.required("comment"));
		String feedID = (String) comment.get("objID");
		if (feedID == null || feedID.length() == 0) {
			return answer(false, 1, "The comment belongs to no feed");
		}
		if (isEmpty(comment.get("message")) && isEmpty(comment.get("cdnAtts")) && isEmpty(comment.get("lbs"))) {
			return answer(false, 2, "The comment is empty");
		}
		comment.put("commentID", UUID.randomUUID().toString().replace("-", ""));
		comment.put("authorID", person.pID);
		comment.put("authorName", person.pName);
		if (isEmpty(comment.get("communityID"))) {
			comment.put("communityID", request.param("communityID"));
		}
		comment.put("atPersons", json(request.param("atPersons")));
		comment.put("createDate", System.currentTimeMillis());
		List<Map<String, Object>> list = comments.get(feedID);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			comments.put(feedID, list);
		}
		list.add(comment);
		// the one it answers (the feed's author, or the author of the comment replied to) is told
		MainApi.of(server).notifyFeedAction((String) comment.get("toAuthorId"), (String) comment.get("communityID"), person,
				feedID, (String) comment.get("message"));
		return answer(true, 0, "Comment sent");
	}

	private synchronized Map<String, Object> comment(String feedID, String commentID) {
		List<Map<String, Object>> list = comments.get(feedID);
		if (list != null) {
			for (Map<String, Object> comment : list) {
				if (commentID.equals(comment.get("commentID"))) {
					return new LinkedHashMap<String, Object>(comment);
				}
			}
		}
		return null;
	}

	/** An instruction goes to members of the community named in atPersons. */
	private Object insertInstruction(Store.Person person, EsnServer.Request request) {
		String communityID = request.required("communityID");
		Map<String, Object> comment = json(request.required("comment"));
		Map<String, Object> receivers = json(request.param("atPersons"));
		if (isEmpty(comment.get("objID"))) {
			return answer(false, 3, "The instruction belongs to no feed");
		}
		if (receivers.isEmpty()) {
			return answer(false, 1, "Choose who receives the instruction");
		}
		synchronized (store) {
			Store.Community community = store.communities.get(communityID);
			for (String id : receivers.keySet()) {
				if (community == null || !community.members.contains(id)) {
					return answer(false, 2, "Not a member of this community: " + id);
				}
			}
		}
		Map<String, Object> instruction = new LinkedHashMap<String, Object>();
		instruction.put("instructionID", request.param("commentID"));
		instruction.put("feedID", comment.get("objID"));
		instruction.put("communityID", communityID);
		instruction.put("fromID", person.pID);
		instruction.put("to", new ArrayList<String>(receivers.keySet()));
		instruction.put("message", comment.get("message"));
		instruction.put("createDate", System.currentTimeMillis());
		synchronized (this) {
			instructions.add(instruction);
		}
		return answer(true, 0, "Instruction sent to " + receivers.size());
	}

	/** A person recommends a feed once. */
	private synchronized Object insertRecommend(Store.Person person, EsnServer.Request request) {
		String feedID = request.required("feedID");
		String personID = request.param("personID");
		if (personID != null && !personID.equals(person.pID)) {
			return answer(false, 2, "Only for yourself");
		}
		if (!recommends.add(feedID + "/" + person.pID)) {
			return answer(false, 1, "Already recommended");
		}
		return answer(true, 0, "Recommended");
	}

	/** The community's groups, or only those with the member when memberID is given. */
	private List<Map<String, Object>> groups(String communityID, String memberID) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Store.Group g : store.groups.values()) {
				if (communityID.equals(g.cID) && (memberID == null || g.members.contains(memberID))) {
					Map<String, Object> group = new LinkedHashMap<String, Object>();
					group.put("gID", g.gID);
					group.put("gName", g.gName);
					group.put("cID", g.cID);
					group.put("desc", g.desc);
					list.add(group);
				}
			}
		}
		return list;
	}

	private List<Map<String, Object>> members(String groupID) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			Store.Group g = store.groups.get(groupID);
			if (g == null) {
				throw new EsnServer.HttpError(404, "no group " + groupID);
			}
			for (String id : g.members) {
				Store.Person p = store.persons.get(id);
				if (p != null) {
					list.add(person(p));
				}
			}
		}
		return list;
	}

	/** The community's members whose name, pinyin or login name contains the keyword (any case). */
	private List<Map<String, Object>> persons(String communityID, String keyword) {
		String term = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			Store.Community community = store.communities.get(communityID);
			if (community == null) {
				return list;
			}
			for (String id : community.members) {
				Store.Person p = store.persons.get(id);
				if (p != null && (contains(p.pName, term) || contains(p.py, term) || contains(p.loginName, term))) {
					list.add(person(p));
				}
			}
		}
		return list;
	}

	/** Type "1" asks to join and waits for the group's manager; "2" (the usual) joins at once. */
	private Object joinGroup(Store.Person person, EsnServer.Request request) {
		String groupID = request.required("groupID");
		Store.Group g;
		String manager;
		synchronized (store) {
			g = store.groups.get(groupID);
			if (g == null) {
				return EsnServer.fail(1);
			}
			Store.Community community = store.communities.get(g.cID);
			if (community == null || !community.members.contains(person.pID)) {
				return EsnServer.fail(2);
			}
			if (g.members.contains(person.pID)) {
				return EsnServer.ok(null);
			}
			if (!"1".equals(request.param("type"))) {
				g.members.add(person.pID);
				return EsnServer.ok(null);
			}
			// the group's first member runs it, and is asked
			manager = g.members.isEmpty() ? null : g.members.get(0);
		}
		synchronized (this) {
			Set<String> waiting = joinRequests.get(groupID);
			if (waiting == null) {
				waiting = new HashSet<String>();
				joinRequests.put(groupID, waiting);
			}
			waiting.add(person.pID);
		}
		if (manager != null) {
			Map<String, Object> ask = new LinkedHashMap<String, Object>();
			ask.put("inviterName", person.pName);
			ask.put("groupName", g.gName);
			MainApi.of(server).addNotification(manager, g.cID, 1, ask);
		}
		return EsnServer.ok(null);
	}

	private static Map<String, Object> person(Store.Person p) {
		Map<String, Object> person = new LinkedHashMap<String, Object>();
		person.put("pID", p.pID);
		person.put("pName", p.pName);
		person.put("py", p.py);
		person.put("pos", p.pos);
		person.put("com", p.com);
		return person;
	}

	/** The MReturnObject answer. */
	private static Map<String, Object> answer(boolean success, int failType, String message) {
		Map<String, Object> map = success ? EsnServer.ok(null) : EsnServer.fail(failType);
		map.put("message", message);
		return map;
	}

	private Map<String, Object> json(String text) {
		if (text == null || text.length() == 0) {
			return new LinkedHashMap<String, Object>();
		}
		Map<String, Object> map = gson.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType());
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	private static boolean isEmpty(Object value) {
		return value == null || (value instanceof String && ((String) value).length() == 0)
				|| (value instanceof List && ((List<?>) value).isEmpty());
	}

	private static boolean contains(String text, String term) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(term);
	}

	private static int number(EsnServer.Request request, String name, int defaultValue) {
		try {
			return Integer.parseInt(request.param(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static String sha1(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}
}
