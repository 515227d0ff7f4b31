// Server replacement: the portal page of a community and the script it shares with the other portal pages.
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal page that the app keeps as a local file and shows in its web view: a small HTML page
 * naming the community's topics, whose script (kept beside it as portal.js) asks the app's "dj"
 * bridge for the data of each section and renders the answers that come back through
 * web.callback(callbackId, success, data).
 */
final class PortalPage {

	private PortalPage() {
	}

	/** Text made safe inside HTML. */
	static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The page of the community: its topics (the menus given), the topics with a feed stream as feed
	 * tabs, and the custom main page it stands for (or null for the home page).
	 */
	static String html(Store.Community community, List<Map<String, Object>> menus, String mobileMainPageID) {
		List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> feedTabs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> menu : menus) {
			Map<String, Object> topic = new LinkedHashMap<String, Object>();
			topic.put("tagID", menu.get("mID"));
			topic.put("tagName", menu.get("mName"));
			topics.add(topic);
			if (menu.get("topicPreset") != null) {
				feedTabs.add(topic);
			}
		}
		Map<String, Object> config = new LinkedHashMap<String, Object>();
		config.put("communityID", community.cID);
		config.put("communityName", community.cName);
		config.put("mobileMainPageID", mobileMainPageID);
		config.put("topics", topics);
		config.put("feedTabs", feedTabs);
		// Gson writes < and > as \u003c and \u003e, so the JSON cannot end the script element
		String json = new Gson().toJson(config);
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">\n"
				+ "<title>" + escape(community.cName) + "</title>\n"
				+ "<style>\n"
				+ "body{margin:0;font-family:sans-serif;background:#f4f5f7;color:#333;font-size:15px}\n"
				+ "h2{font-size:14px;margin:12px 12px 6px;color:#666;font-weight:normal}\n"
				+ ".box{background:#fff;padding:4px 12px}\n"
				+ ".topics{display:flex;flex-wrap:wrap}\n"
				+ ".topic{width:25%;text-align:center;padding:10px 0}\n"
				+ ".badge{background:#ff4c50;color:#fff;border-radius:8px;font-size:11px;padding:0 5px;margin-left:3px}\n"
				+ ".row{display:flex;align-items:center;padding:8px 0;border-bottom:1px solid #eee}\n"
				+ ".row img{width:40px;height:40px;margin-right:10px;background:#ddd}\n"
				+ ".name{flex:1}\n"
				+ ".empty{color:#999;padding:8px 0}\n"
				+ "button{background:#3f8fd2;color:#fff;border:0;border-radius:4px;padding:4px 10px}\n"
				+ ".links span{color:#3f8fd2;margin-right:16px;line-height:36px}\n"
				+ "</style>\n"
				+ "<script>var PORTAL = " + json + ";</script>\n"
				+ "<script src=\"portal.js\"></script>\n"
				+ "</head><body>\n"
				+ "<div class=\"box topics\" id=\"topics\"></div>\n"
				+ "<h2 id=\"feeds-title\"></h2><div class=\"box\" id=\"feeds\"></div>\n"
				+ "<h2>Highlights</h2><div class=\"box\" id=\"cards\"></div>\n"
				+ "<h2>List</h2><div class=\"box\" id=\"list\"></div>\n"
				+ "<h2>Groups</h2><div class=\"box\" id=\"groups\"></div>\n"
				+ "<div class=\"box links\" id=\"group-links\"></div>\n"
				+ "<h2>All groups</h2><div class=\"box\" id=\"allgroups\"></div>\n"
				+ "<h2>Products</h2><div class=\"box\" id=\"products\"></div>\n"
				+ "</body></html>\n";
	}

	/** portal.js: the script of the portal pages. */
	static final String SCRIPT = ""
			+ "// The portal page's script: asks the app's dj bridge for each section's data and renders it.\n"
			+ "(function () {\n"
			+ "  var callbacks = {}, seq = 0;\n"
			+ "  var web = window.web = {};\n"
			+ "  var tab = PORTAL.feedTabs[0];\n"
			+ "  function $(id) { return document.getElementById(id); }\n"
			+ "  function el(tag, cls, text) {\n"
			+ "    var e = document.createElement(tag);\n"
			+ "    if (cls) e.className = cls;\n"
			+ "    if (text != null) e.textContent = text;\n"
			+ "    return e;\n"
			+ "  }\n"
			// a bridge call with a JSON parameter; the answer comes to web.callback under its callbackId
			+ "  function call(name, param, done) {\n"
			+ "    param = JSON.parse(JSON.stringify(param || {}));\n"
			+ "    if (done) { param.callbackId = 'cb' + (++seq); callbacks[param.callbackId] = done; }\n"
			+ "    try { window.dj[name](JSON.stringify(param)); }\n"
			+ "    catch (e) { if (done) { delete callbacks[param.callbackId]; done(false, null); } }\n"
			+ "  }\n"
			+ "  function supports(name) {\n"
			+ "    try { return window.dj.checkFun(name); } catch (e) { return false; }\n"
			+ "  }\n"
			+ "  web.callback = function (id, ok, data) {\n"
			+ "    var done = callbacks[id];\n"
			+ "    if (done) { delete callbacks[id]; done(ok, data); }\n"
			+ "  };\n"
			+ "  function pic(img, picID, type) {\n"
			+ "    if (!picID) return;\n"
			+ "    img.setAttribute('data-pic', picID);\n"
			+ "    img.setAttribute('data-type', type);\n"
			+ "    call('getPic', {picID: picID, type: type, size: '1'}, function (ok, d) { if (ok && d && d.url) img.src = d.url; });\n"
			+ "  }\n"
			+ "  function row(box, text, picID, type, onclick) {\n"
			+ "    var r = el('div', 'row');\n"
			+ "    if (type) { var img = el('img'); r.appendChild(img); pic(img, picID, type); }\n"
			+ "    r.appendChild(el('span', 'name', text));\n"
			+ "    if (onclick) r.onclick = onclick;\n"
			+ "    box.appendChild(r);\n"
			+ "    return r;\n"
			+ "  }\n"
			// a section: its list from the app's cache first (when asked), then from the server
			+ "  function section(id, name, param, render, cacheFirst) {\n"
			+ "    function ask(cache, next) {\n"
			+ "      param.isCache = cache;\n"
			+ "      call(name, param, function (ok, p) {\n"
			+ "        var box = $(id), items = ok && p && p.data ? p.data : [];\n"
			+ "        if (box && (ok || !box.firstChild)) {\n"
			+ "          box.innerHTML = '';\n"
			+ "          if (!items.length) box.appendChild(el('div', 'empty', ok ? 'Nothing here yet' : 'Could not load'));\n"
			+ "          for (var i = 0; i < items.length; i++) render(box, items[i]);\n"
			+ "        }\n"
			+ "        if (next) next();\n"
			+ "      });\n"
			+ "    }\n"
			+ "    if (cacheFirst) ask(true, function () { ask(false); }); else ask(false);\n"
			+ "  }\n"
			+ "  function topics() {\n"
			+ "    var box = $('topics');\n"
			+ "    PORTAL.topics.forEach(function (t) {\n"
			+ "      var d = el('div', 'topic', t.tagName);\n"
			+ "      var badge = el('span', 'badge');\n"
			+ "      badge.id = 'badge-' + t.tagID;\n"
			+ "      badge.style.display = 'none';\n"
			+ "      d.appendChild(badge);\n"
			+ "      d.onclick = function () { call('touchPortalTopic', {tagID: t.tagID}); };\n"
			+ "      box.appendChild(d);\n"
			+ "    });\n"
			+ "  }\n"
			+ "  function feedTitle(f) { return (f.text && f.text.title) || f.content || ''; }\n"
			+ "  function loadFeeds(cacheFirst) {\n"
			+ "    if (!tab) return;\n"
			+ "    $('feeds-title').textContent = tab.tagName;\n"
			+ "    section('feeds', 'requestFeed', {tagID: tab.tagID, tagName: tab.tagName, page: 1, count: 10}, function (box, f) {\n"
			+ "      row(box, feedTitle(f), null, null, function () { call('showFeedDetail', {feedID: f.feedID}); });\n"
			+ "    }, cacheFirst);\n"
			+ "  }\n"
			+ "  function loadAll(cacheFirst) {\n"
			+ "    loadFeeds(cacheFirst);\n"
			+ "    if (tab) {\n"
			+ "      section('cards', 'requestPortalFeed', {tagID: tab.tagID, tagName: tab.tagName, count: 3}, function (box, c) {\n"
			+ "        row(box, c.title, c.coverPicID, '0', function () { call('showFeedDetail', {feedID: c.feedID}); });\n"
			+ "      }, cacheFirst);\n"
			+ "      section('list', 'requestPortalList', {tagID: tab.tagID, page: 1, count: 5}, function (box, item) {\n"
			+ "        row(box, item.title, null, null, function () { call('showPortalDetail', {tagID: tab.tagID, object: {feedID: item.id}}); });\n"
			+ "      }, cacheFirst);\n"
			+ "    }\n"
			+ "    section('groups', 'requestPortalGroup', {page: 1, count: 4}, function (box, g) {\n"
			+ "      row(box, g.groupName, g.groupLogo, '2', function () { call('showGroup', {groupID: g.groupID, groupName: g.groupName}); });\n"
			+ "    }, cacheFirst);\n"
			+ "    if (supports('requestAllGroup')) {\n"
			+ "      section('allgroups', 'requestAllGroup', {page: 1, count: 10}, function (box, g) {\n"
			+ "        var r = row(box, g.gName, g.logo, '2', function () { call('showGroup', {groupID: g.gID, groupName: g.gName}); });\n"
			+ "        if (g.userStatus != 1009 && supports('requestJoinGroup')) {\n"
			+ "          var b = el('button', null, g.userStatus == 1008 ? 'Applied' : 'Join');\n"
			+ "          b.onclick = function (e) {\n"
			+ "            e.stopPropagation();\n"
			+ "            call('requestJoinGroup', {groupID: g.gID, groupType: 'group', joinType: g.joinType}, function (ok, d) {\n"
			+ "              if (ok && d && d.userStatus == 1009) b.textContent = 'Joined';\n"
			+ "              else if (ok && d && d.userStatus == 1008) b.textContent = 'Applied';\n"
			+ "            });\n"
			+ "          };\n"
			+ "          r.appendChild(b);\n"
			+ "        }\n"
			+ "      }, cacheFirst);\n"
			+ "    }\n"
			+ "    section('products', 'requestPortalProduct', {page: 1, count: 6, tagID: ''}, function (box, p) {\n"
			+ "      row(box, p.productName + '  ' + p.productPrice, null, null, function () { call('showProduct', {productID: p.productID}); });\n"
			+ "    }, cacheFirst);\n"
			+ "  }\n"
			+ "  function links() {\n"
			+ "    var box = $('group-links');\n"
			+ "    [['showGroupSearch', 'Search groups'], ['showGroupList', 'All my groups']].forEach(function (l) {\n"
			+ "      if (!supports(l[0])) return;\n"
			+ "      var a = el('span', null, l[1]);\n"
			+ "      a.onclick = function () { window.dj[l[0]](); };\n"
			+ "      box.appendChild(a);\n"
			+ "    });\n"
			+ "  }\n"
			// what the app calls
			+ "  web.refreshData = function () { loadAll(false); };\n"
			+ "  web.reloadTabByIndex = function () { loadFeeds(false); };\n"
			+ "  web.initPic = function () {\n"
			+ "    var imgs = document.getElementsByTagName('img');\n"
			+ "    for (var i = 0; i < imgs.length; i++) pic(imgs[i], imgs[i].getAttribute('data-pic'), imgs[i].getAttribute('data-type'));\n"
			+ "  };\n"
			+ "  web.writeNew = function (json) {\n"
			+ "    var o = typeof json === 'string' ? JSON.parse(json) : json;\n"
			+ "    (o.topicPreset || []).forEach(function (t) {\n"
			+ "      var b = $('badge-' + t.tagID);\n"
			+ "      if (!b) return;\n"
			+ "      b.textContent = t.count > 99 ? '99+' : String(t.count);\n"
			+ "      b.style.display = t.count > 0 ? 'inline' : 'none';\n"
			+ "    });\n"
			+ "  };\n"
			+ "  window.onerror = function (msg, file, line) {\n"
			+ "    call('showPortalError', {error: String(msg), code: String(line), file: String(file)});\n"
			+ "  };\n"
			+ "  window.addEventListener('load', function () {\n"
			+ "    topics();\n"
			+ "    links();\n"
			+ "    loadAll(true);\n"
			+ "    if (PORTAL.mobileMainPageID) call('customMainPageFinished', {}, function () {});\n"
			+ "  });\n"
			+ "})();\n";
}
