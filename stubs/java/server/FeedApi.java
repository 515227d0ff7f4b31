// Server replacement: the feed area's endpoints (feed lists, one feed, praise, favourites, reads, delete, publish, comments, the rich feed page, tip-offs).
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The feeds of each community (seeded with one feed of each kind of card from the Store's members;
 * feeds the app publishes join them), who praised, read and favourited each; their comments are
 * those that UploadApi keeps.
 * Each feed is answered as the app's MFeed JSON as the caller sees it (its own praise, read and
 * favourite marks). Also the rich detail page of a feed, and the tip-off page.
 */
public class FeedApi {

	private static final Map<EsnServer, FeedApi> APIS = new WeakHashMap<EsnServer, FeedApi>();

	/** One feed; the lists of persons hold person IDs, the latest first. */
	private static class Feed {
		String feedID;
		String communityID;
		String infoType;
		String subType;
		String authorID;
		String content;
		String tagNames;
		String sourceInfoID;
		String topicPresetID;
		String fwdID;
		boolean canComment = true;
		long createTime;
		/** Who may see it when persons or groups were chosen (the author, them, those @'d); null for everyone. */
		Set<String> audience;
		Set<String> groupIDs = new LinkedHashSet<String>();
		Map<String, Object> text;
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> webs = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lbs = new ArrayList<Map<String, Object>>();
		final List<String> praisers = new ArrayList<String>();
		final List<String> readers = new ArrayList<String>();
		final Set<String> favoriters = new LinkedHashSet<String>();
	}

	private final EsnServer server;
	private final Gson gson = new Gson();
	/** The feeds of each community, the newest first. */
	private final Map<String, List<Feed>> feeds = new HashMap<String, List<Feed>>();
	private final List<Map<String, Object>> tipoffs = new ArrayList<Map<String, Object>>();
	private int nextID = 5001;

	public FeedApi(EsnServer server) {
		this.server = server;
		synchronized (APIS) {
			APIS.put(server, this);
		}
		seed();

		on("/feed/list/all", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				return page(r, list(r), viewer);
			}
		});
		on("/feed/list/hot", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				List<Feed> hot = list(r);
				// most praised first; the sort is stable, so equal ones stay newest first
				Collections.sort(hot, new Comparator<Feed>() {
					@Override
					public int compare(Feed a, Feed b) {
						return b.praisers.size() - a.praisers.size();
					}
				});
				return page(r, hot, viewer);
			}
		});
		on("/feed/list/favorite", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				String me = r.person().pID;
				List<Feed> mine = new ArrayList<Feed>();
				for (Feed f : list(r)) {
					if (f.favoriters.contains(me)) {
						mine.add(f);
					}
				}
				return page(r, mine, viewer);
			}
		});
		on("/feed/timeline", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				return page(r, timeline(r), viewer);
			}
		});
		on("/feed/get", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = find(r.required("feedID"));
				return EsnServer.ok(f == null ? null : json(f, viewer));
			}
		});
		on("/feed/insert", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				return insert(r, r.person());
			}
		});
		on("/feed/delete", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = find(r.required("feedID"));
				if (f == null) {
					return EsnServer.fail(1);
				}
				if (!f.authorID.equals(r.person().pID)) {
					return EsnServer.fail(2);
				}
				feeds.get(f.communityID).remove(f);
				return EsnServer.ok(null);
			}
		});
		on("/feed/praise/add", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = required(r);
				String me = r.person().pID;
				if (!f.praisers.contains(me)) {
					f.praisers.add(0, me);
					MainApi.of(server).notifyFeedAction(f.authorID, f.communityID, r.person(), f.feedID, "Liked your post");
				}
				return EsnServer.ok(f.praisers.size());
			}
		});
		on("/feed/praise/delete", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = required(r);
				f.praisers.remove(r.person().pID);
				return EsnServer.ok(f.praisers.size());
			}
		});
		on("/feed/read", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = required(r);
				String me = r.person().pID;
				if (!f.readers.contains(me)) {
					f.readers.add(0, me);
				}
				return EsnServer.ok(f.readers.size());
			}
		});
		on("/feed/read/persons", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = required(r);
				return EsnServer.ok(EsnServer.page(persons(f.readers), number(r.param("page"), 1), number(r.param("pageSize"), 20)));
			}
		});
		on("/favorite/add", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = favorite(r);
				f.favoriters.add(r.person().pID);
				return EsnServer.ok(f.favoriters.size());
			}
		});
		on("/favorite/cancel", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = favorite(r);
				f.favoriters.remove(r.person().pID);
				return EsnServer.ok(f.favoriters.size());
			}
		});
		on("/feed/comments", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = required(r);
				return EsnServer.ok(EsnServer.page(comments(f), number(r.param("page"), 1), number(r.param("pageSize"), 20)));
			}
		});
		on("/feed/richDetail", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				Feed f = find(r.required("feedID"));
				return html(f == null ? htmlPage("Not found", "<p>This post has been deleted.</p>") : richPage(f));
			}
		});
		on("/tipoff/add", new Answer() {
			public Object answer(EsnServer.Request r, Store.Person viewer) {
				return html(tipoff(r, viewer));
			}
		});
	}

	/** The FeedApi registered on this server, for other areas' endpoints. */
	public static FeedApi of(EsnServer server) {
		synchronized (APIS) {
			return APIS.get(server);
		}
	}

	/** The feeds of a community, the newest first, as MFeed JSON seen by nobody in particular. */
	public synchronized List<Map<String, Object>> feeds(String communityID) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (feeds.containsKey(communityID)) {
			for (Feed f : feeds.get(communityID)) {
				list.add(json(f, null));
			}
		}
		return list;
	}

	// ---- requests

	private interface Answer {
		Object answer(EsnServer.Request request, Store.Person viewer) throws Exception;
	}

	/** Registers a handler that runs under this object's lock, with the caller when a token came. */
	private void on(String path, final Answer answer) {
		server.on(path, new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				synchronized (FeedApi.this) {
					return answer.answer(request, server.store.personByToken(request.param("access_token")));
				}
			}
		});
	}

	/** A copy of the community's feeds (communityID, or companyID as web pages name it). */
	private List<Feed> list(EsnServer.Request r) {
		String cID = r.param("communityID") != null ? r.param("communityID") : r.required("companyID");
		List<Feed> list = feeds.get(cID);
		return list == null ? new ArrayList<Feed>() : new ArrayList<Feed>(list);
	}

	private Object page(EsnServer.Request r, List<Feed> list, Store.Person viewer) {
		List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
		for (Feed f : list) {
			if (visible(f, viewer)) {
				content.add(json(f, viewer));
			}
		}
		return EsnServer.ok(EsnServer.page(content, number(r.param("page"), 1), number(r.param("pageSize"), 20)));
	}

	/** The timeline narrowed by author (personID), words (keyword) and topic (topicID or tagID). */
	private List<Feed> timeline(EsnServer.Request r) {
		List<Feed> found = new ArrayList<Feed>();
		for (Feed f : list(r)) {
			if (r.param("personID") != null && !r.param("personID").equals(f.authorID)) {
				continue;
			}
			if (r.param("keyword") != null && (f.content == null || !f.content.contains(r.param("keyword")))) {
				continue;
			}
			if (r.param("topicID") != null && !r.param("topicID").equals(f.topicPresetID)) {
				continue;
			}
			if (r.param("tagID") != null && !inTopic(f, r.param("tagID"))) {
				continue;
			}
			found.add(f);
		}
		return found;
	}

	/** Whether the viewer may see the feed: anyone, or for a feed with chosen persons or groups, them and the groups' members. */
	private boolean visible(Feed f, Store.Person viewer) {
		if (f.audience == null) {
			return true;
		}
		if (viewer == null) {
			return false;
		}
		if (f.audience.contains(viewer.pID)) {
			return true;
		}
		synchronized (server.store) {
			for (String gID : f.groupIDs) {
				Store.Group g = server.store.groups.get(gID);
				if (g != null && g.members.contains(viewer.pID)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean inTopic(Feed f, String tag) {
		if (tag.equals(f.topicPresetID)) {
			return true;
		}
		if (f.tagNames != null) {
			for (String name : f.tagNames.split("[,;]")) {
				if (name.trim().equals(tag)) {
					return true;
				}
			}
		}
		return false;
	}

	private Feed find(String feedID) {
		for (List<Feed> list : feeds.values()) {
			for (Feed f : list) {
				if (f.feedID.equals(feedID)) {
					return f;
				}
			}
		}
		return null;
	}

	private Feed required(EsnServer.Request r) {
		Feed f = find(r.required("feedID"));
		if (f == null) {
			throw new EsnServer.HttpError(404, "no feed " + r.param("feedID"));
		}
		return f;
	}

	/** The feed a favourite names (objType "1" is a feed, the only kind kept). */
	private Feed favorite(EsnServer.Request r) {
		if (!"1".equals(r.required("objType"))) {
			throw new EsnServer.HttpError(400, "objType " + r.param("objType"));
		}
		Feed f = find(r.required("objID"));
		if (f == null) {
			throw new EsnServer.HttpError(404, "no feed " + r.param("objID"));
		}
		return f;
	}

	/**
	 * Publishes the feed that the app sends as MFeed JSON: a rich text (text) is a push (13), else a
	 * text (1). Its CDN attachments (in the feed, or in its text) become its pictures (type 1) and
	 * files; pics maps the rich text's placeholders to more pictures. The message is the new feed's ID.
	 */
	private Object insert(EsnServer.Request r, Store.Person author) {
		String cID = r.required("communityID");
		Map<String, Object> sent = gson.fromJson(r.required("feed"), new TypeToken<Map<String, Object>>() {
		}.getType());
		Feed f = new Feed();
		f.communityID = cID;
		f.authorID = author.pID;
		f.createTime = System.currentTimeMillis();
		f.content = (String) sent.get("content");
		f.tagNames = (String) sent.get("tagNames");
		f.topicPresetID = r.param("topicPresetID");
		if (f.tagNames == null && f.topicPresetID != null) {
			// posted under a topic: its card shows the topic, as the seeded feeds do
			f.tagNames = MainApi.of(server).topicName(cID, f.topicPresetID);
		}
		Map<String, Object> persons = jsonObject(r.param("persons"));
		Map<String, Object> groups = jsonObject(r.param("groups"));
		Map<String, Object> at = jsonObject(r.param("atPersons"));
		if ((persons != null && !persons.isEmpty()) || (groups != null && !groups.isEmpty())) {
			f.audience = new LinkedHashSet<String>();
			f.audience.add(author.pID);
			if (persons != null) {
				f.audience.addAll(persons.keySet());
			}
			if (groups != null) {
				f.groupIDs.addAll(groups.keySet());
			}
			if (at != null) {
				f.audience.addAll(at.keySet());
			}
		}
		if (sent.get("text") instanceof Map) {
			f.infoType = "13";
			f.text = new LinkedHashMap<String, Object>(cast(sent.get("text")));
			List<Map<String, Object>> attList = new ArrayList<Map<String, Object>>();
			attachments(f.text.remove("cdnAtts"), attList, attList);
			f.text.remove("cdnGateway");
			if (r.param("pics") != null) {
				Map<String, String> pics = gson.fromJson(r.param("pics"), new TypeToken<Map<String, String>>() {
				}.getType());
				for (String fileID : pics.values()) {
					attList.add(attachment(fileID, fileID, null));
				}
			}
			f.text.put("attList", attList);
		} else {
			f.infoType = sent.get("infoType") != null ? (String) sent.get("infoType") : "1";
		}
		f.subType = (String) sent.get("subType");
		attachments(sent.get("cdnAtts"), f.pics, f.files);
		if (sent.get("webs") instanceof List) {
			f.webs = castList(sent.get("webs"));
		}
		if (sent.get("lbs") instanceof List) {
			f.lbs = castList(sent.get("lbs"));
		}
		add(f);
		if (at != null) {
			// those @'d are told, as the app shows a mention
			for (String personID : at.keySet()) {
				if (!personID.equals(author.pID)) {
					Map<String, Object> mention = new LinkedHashMap<String, Object>();
					mention.put("notificationType", 9);
					mention.put("feed", json(f, null));
					MainApi.of(server).addNotification(personID, cID, 0, mention);
				}
			}
		}

		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", Boolean.TRUE);
		answer.put("failType", 0);
		answer.put("message", f.feedID);
		return answer;
	}

	/** The MCDNFile list as attachments: pictures (fileType 1) into pics, the others into files. */
	private static void attachments(Object cdnAtts, List<Map<String, Object>> pics, List<Map<String, Object>> files) {
		if (!(cdnAtts instanceof List)) {
			return;
		}
		for (Object o : (List<?>) cdnAtts) {
			Map<String, Object> cdn = cast(o);
			Map<String, Object> att = attachment((String) cdn.get("etag"), (String) cdn.get("fileName"), cdn.get("fileSize"));
			if (cdn.get("fileType") instanceof Number && ((Number) cdn.get("fileType")).intValue() == 1) {
				pics.add(att);
			} else {
				files.add(att);
			}
		}
	}

	private static Map<String, Object> attachment(String fileID, String fileName, Object fileSize) {
		Map<String, Object> att = new LinkedHashMap<String, Object>();
		att.put("fileID", fileID);
		att.put("fileName", fileName);
		if (fileName != null && fileName.contains(".")) {
			att.put("fileSuffix", fileName.substring(fileName.lastIndexOf('.') + 1));
		}
		if (fileSize instanceof Number) {
			att.put("fileSize", ((Number) fileSize).longValue());
		}
		return att;
	}

	private void add(Feed f) {
		f.feedID = String.valueOf(nextID++);
		if (!feeds.containsKey(f.communityID)) {
			feeds.put(f.communityID, new ArrayList<Feed>());
		}
		feeds.get(f.communityID).add(0, f);
	}

	/** The comments of a feed, the newest first, as the upload area keeps them. */
	private List<Map<String, Object>> comments(Feed f) {
		UploadApi uploads = UploadApi.of(server);
		return uploads == null ? new ArrayList<Map<String, Object>>() : uploads.comments(f.feedID);
	}

	// ---- the MFeed JSON

	private Map<String, Object> json(Feed f, Store.Person viewer) {
		String me = viewer == null ? null : viewer.pID;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedID", f.feedID);
		m.put("communityID", f.communityID);
		m.put("infoType", f.infoType);
		m.put("subType", f.subType);
		m.put("content", f.content);
		m.put("tagNames", f.tagNames);
		m.put("sourceInfoID", f.sourceInfoID);
		m.put("topicPresetID", f.topicPresetID);
		m.put("createTime", f.createTime);
		m.put("author", author(f.authorID));
		m.put("pics", f.pics);
		m.put("files", f.files);
		m.put("webs", f.webs);
		m.put("lbs", f.lbs);
		if (f.text != null) {
			Map<String, Object> text = new LinkedHashMap<String, Object>(f.text);
			text.put("isUnRead", me != null && f.readers.contains(me) ? 0 : 1);
			m.put("text", text);
		}
		m.put("read", action(f.readers, me));
		m.put("praise", action(f.praisers, me));
		m.put("canComment", f.canComment);
		m.put("collStatus", me != null && f.favoriters.contains(me) ? 1 : 0);
		m.put("collectionNum", f.favoriters.size());
		m.put("commentCount", comments(f).size());
		if (f.fwdID != null) {
			Feed o = find(f.fwdID);
			m.put("feedIDFwd", f.fwdID);
			m.put("feedStatusFwd", o == null ? "0" : "1");
			if (o != null) {
				m.put("infoTypeFwd", o.infoType);
				m.put("tagNamesFwd", o.tagNames);
				m.put("authorFwd", author(o.authorID));
				m.put("contentFwd", o.content);
				m.put("picsFwd", o.pics);
				m.put("sourceInfoIDFwd", o.sourceInfoID);
			}
		}
		return m;
	}

	private Map<String, Object> author(String personID) {
		Store.Person p = server.store.persons.get(personID);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("authID", personID);
		a.put("authName", p == null ? personID : p.pName);
		return a;
	}

	private Map<String, Object> action(List<String> personIDs, String me) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("count", personIDs.size());
		a.put("operated", me != null && personIDs.contains(me));
		a.put("personList", persons(personIDs));
		return a;
	}

	/** MActionPerson JSON of each person. */
	private List<Map<String, Object>> persons(List<String> personIDs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : personIDs) {
			Store.Person p = server.store.persons.get(id);
			Map<String, Object> person = new LinkedHashMap<String, Object>();
			person.put("personID", id);
			person.put("personName", p == null ? id : p.pName);
			list.add(person);
		}
		return list;
	}

	// ---- web pages

	/**
	 * The rich detail page of a feed: its title and text, pictures and files, its read, like and
	 * comment counts (each calls the app's "dj" bridge to list them) and its comments. The script
	 * object "web" takes the app's feedPraise(n) and refreshComment(); the page declares its share
	 * parameters in the cydetiaAppParamJson element and its summary in the description meta.
	 */
	private String richPage(Feed f) {
		String title;
		String body;
		Map<String, Object> blog = f.content != null && f.content.startsWith("{") ? jsonObject(f.content) : null;
		if (f.text != null) {
			// a rich text is HTML as written
			title = String.valueOf(f.text.get("title"));
			body = f.text.get("summary") == null ? "" : String.valueOf(f.text.get("summary"));
		} else if (blog != null) {
			title = escape(String.valueOf(blog.get("title")));
			body = "<p>" + escape(String.valueOf(blog.get("summary"))) + "</p>";
		} else {
			title = escape(author(f.authorID).get("authName") + "");
			body = "<p>" + escape(f.content == null ? "" : f.content) + "</p>";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>").append(title).append("</h2>");
		sb.append("<div class='meta'>").append(escape(String.valueOf(author(f.authorID).get("authName")))).append(" · ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(f.createTime))).append("</div>");
		sb.append(body);
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>(f.pics);
		if (f.text != null && f.text.get("attList") instanceof List) {
			pictures.addAll(castList(f.text.get("attList")));
		}
		for (Map<String, Object> pic : pictures) {
			sb.append("<img src='").append(download(f, pic)).append("'>");
		}
		for (Map<String, Object> file : f.files) {
			sb.append("<p><a href='").append(download(f, file)).append("'>").append(escape(String.valueOf(file.get("fileName"))))
					.append("</a></p>");
		}
		sb.append("<div class='bar'><a href='#' onclick=\"return call('showReadList')\">Read <span id='readCount'>")
				.append(f.readers.size()).append("</span></a>")
				.append("<a href='#' onclick=\"return call('showPraiseList')\">Likes <span id='praiseCount'>")
				.append(f.praisers.size()).append("</span></a>")
				.append("<a href='#' onclick=\"return call('showCommentList')\">Comments <span id='commentCount'>")
				.append(comments(f).size()).append("</span></a></div><ul id='comments'>");
		for (Map<String, Object> c : comments(f)) {
			sb.append("<li><b>").append(escape(String.valueOf(c.get("authorName")))).append("</b> ")
					.append(escape(String.valueOf(c.get("message")))).append("</li>");
		}
		sb.append("</ul>");

		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("pageID", "feed-" + f.feedID);
		param.put("pageType", "feed");
		param.put("preview", false);
		Map<String, Object> feedParam = new LinkedHashMap<String, Object>();
		feedParam.put("feedID", f.feedID);
		feedParam.put("communityID", f.communityID);
		String summary = blog != null ? String.valueOf(blog.get("summary")) : f.text != null ? String.valueOf(f.text.get("summary")) : f.content;
		String head = "<meta name='description' content='" + escape(summary == null ? "" : summary) + "'>"
				+ "<script name='cydetiaAppParamJson' type='application/json'>" + gson.toJson(param) + "</script>";
		String script = "<script>var feed=" + gson.toJson(feedParam) + ";"
				+ "function call(n){var dj=window.dj;if(dj&&dj[n]&&(!dj.checkFun||dj.checkFun(n))){dj[n](JSON.stringify(feed));}return false;}"
				+ "var web={feedPraise:function(n){var e=document.getElementById('praiseCount');"
				+ "e.textContent=Math.max(0,parseInt(e.textContent,10)+n);},refreshComment:function(){location.reload();}};</script>";
		return htmlPage(title.replaceAll("<[^>]*>", ""), sb.toString() + script, head);
	}

	/** The address of an attached file: the file download path, relative to this page. */
	private static String download(Feed f, Map<String, Object> att) {
		return "/file/download?companyID=" + f.communityID + "&fileID=" + att.get("fileID") + "&size=2";
	}

	/** The tip-off form for the reported message; a POST of it records the tip-off and closes the page. */
	private String tipoff(EsnServer.Request r, Store.Person viewer) {
		String msgID = r.param("tipoffedMsgID");
		String msgType = r.param("tipoffedMsgType");
		if ("POST".equals(r.method) && msgID != null) {
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("tipoffedMsgID", msgID);
			t.put("tipoffedMsgType", msgType);
			t.put("reason", r.param("reason"));
			t.put("personID", viewer == null ? null : viewer.pID);
			tipoffs.add(t);
			return htmlPage("Report", "<p>Thank you, your report has been sent.</p>"
					+ "<script>if(window.dj&&window.dj.closeWindow){setTimeout(function(){dj.closeWindow('{}');},800);}</script>");
		}
		return htmlPage("Report", "<form method='post' action='/tipoff/add'>"
				+ "<input type='hidden' name='tipoffedMsgID' value='" + escape(String.valueOf(msgID)) + "'>"
				+ "<input type='hidden' name='tipoffedMsgType' value='" + escape(String.valueOf(msgType)) + "'>"
				+ "<p>What is wrong with this post?</p><textarea name='reason' rows='4' style='width:100%'></textarea>"
				+ "<p><button type='submit'>Send</button></p></form>");
	}

	static String htmlPage(String title, String body) {
		return htmlPage(title, body, "");
	}

	private static String htmlPage(String title, String body, String head) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + escape(title) + "</title>" + head
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}.meta{color:#999;font-size:13px}"
				+ "img{max-width:100%;margin:4px 0}.bar a{margin-right:16px;color:#3268b8}</style></head><body>"
				+ body + "</body></html>";
	}

	static EsnServer.Raw html(String page) {
		return new EsnServer.Raw("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	private Map<String, Object> jsonObject(String json) {
		try {
			return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> castList(Object o) {
		return (List<Map<String, Object>>) o;
	}

	private static int number(String value, int byDefault) {
		try {
			return value == null ? byDefault : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	// ---- seed

	/** One feed of each kind of card in community 1001, from its members, an hour apart. */
	private void seed() {
		long hour = 3600 * 1000L;
		long now = System.currentTimeMillis();

		Feed web = feed("2005", "11", now - 5 * hour, "Please fill in the canteen survey before Friday.");
		Map<String, Object> survey = new LinkedHashMap<String, Object>();
		survey.put("type", 1);
		survey.put("title", "Canteen survey");
		survey.put("summary", "Five questions about lunch");
		survey.put("url", "/form/show?formID=canteen");
		web.webs.add(survey);
		web.readers.add("2001");

		Feed push = feed("2004", "13", now - 4 * hour, null);
		push.text = new LinkedHashMap<String, Object>();
		push.text.put("title", "<b>Our second office opens</b>");
		push.text.put("summary", "From June the <i>East Pier</i> office welcomes the sales team.");
		push.text.put("listStyle", 1);
		push.text.put("attList", new ArrayList<Map<String, Object>>());
		push.canComment = false;
		push.praisers.add("2001");
		push.readers.add("2002");

		Feed blog = feed("2002", "5", now - 3 * hour, "{\"title\":\"Sales playbook 2024\",\"summary\":\"How we open, grow and keep accounts this year.\"}");
		blog.subType = "0";
		blog.tagNames = "Sales";
		blog.sourceInfoID = "blog-7001";
		blog.pics.add(attachment("seed-pic-7001", "playbook.png", 40960L));
		blog.praisers.add("2005");
		blog.praisers.add("2004");
		blog.praisers.add("2003");
		blog.praisers.add("2001");
		blog.readers.add("2001");
		blog.readers.add("2003");
		blog.favoriters.add("2003");

		Feed forward = feed("2003", "1", now - 2 * hour, "Worth a read for everyone in sales.");
		forward.fwdID = blog.feedID;

		Feed text = feed("2001", "1", now - hour, "Welcome to Harbor Works! The spring meetup is on Friday [开心]");
		text.tagNames = "News";
		text.files.add(attachment("seed-file-7002", "Meetup agenda.pdf", 24576L));
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("lat", "31.2304");
		place.put("lon", "121.4737");
		place.put("name", "Harbor Works HQ");
		place.put("addr", "88 Harbor Road");
		place.put("gpsTimestamp", "2024-05-06 09:30");
		place.put("fixed", true);
		text.lbs.add(place);
		text.praisers.add("2003");
		text.praisers.add("2002");
		text.readers.add("2004");
		text.readers.add("2003");
		text.readers.add("2002");
	}

	private Feed feed(String authorID, String infoType, long time, String content) {
		Feed f = new Feed();
		f.communityID = "1001";
		f.authorID = authorID;
		f.infoType = infoType;
		f.createTime = time;
		f.content = content;
		add(f);
		return f;
	}
}
