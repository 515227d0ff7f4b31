// Server replacement: the sign-in endpoints (OAuth, current person, SMS codes, gesture lock, phone, forms, app version, black list) and the settings pages (password, addresses, feedback, agreements).
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The start area's endpoints and the settings pages. Kept here: the SMS code sent to each phone,
 * each person's gesture, black lists, addresses, feedback and the newest app version; tests reach
 * them through {@link #of(EsnServer)}.
 */
public class LoginApi {

	/** A person's unlock pattern and whether the lock is on. */
	public static class Gesture {
		public String code;
		public boolean open;
	}

	private static final Map<EsnServer, LoginApi> APIS = new WeakHashMap<EsnServer, LoginApi>();

	/** The SMS code last sent to each phone number, until it is checked. */
	public final Map<String, String> vcodes = new HashMap<String, String>();
	/** Each person's gesture, by person ID. */
	public final Map<String, Gesture> gestures = new HashMap<String, Gesture>();
	/** The IDs of the persons on each person's black list. */
	public final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	/** Each person's addresses (My addresses), by person ID. */
	public final Map<String, List<String>> addresses = new HashMap<String, List<String>>();
	/** The feedback texts sent, the oldest first. */
	public final List<String> feedbacks = new ArrayList<String>();
	/** The newest published version of the app, or null while none is published. */
	public volatile String newestVersion;

	private final Store store;
	private final SecureRandom random = new SecureRandom();

	public LoginApi(final EsnServer server) {
		this.store = server.store;
		synchronized (APIS) {
			APIS.put(server, this);
		}

		// OAuth2 password grant: a wrong user name or password is a 400, as OAuth servers answer
		server.on("/oauth/token", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				// Only the password grant is taken here; a refresh_token grant, which OAuth 2.0
				// defines for trading the refresh token issued below, gets unsupported_grant_type.
				if (!"password".equals(request.param("grant_type"))) {
					throw new EsnServer.HttpError(400, "unsupported_grant_type");
				}
				Store.Person person = store.personByLogin(request.required("username"));
				if (person == null || !person.password.equals(request.param("password"))) {
					throw new EsnServer.HttpError(400, "invalid_grant");
				}
				Map<String, Object> token = new LinkedHashMap<String, Object>();
				token.put("access_token", store.issueToken(person));
				token.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
				token.put("expires_in", 7200L);
				token.put("token_type", "bearer");
				return token;
			}
		});

		// the card of the person the token belongs to (MPersonCard)
		server.on("/person/current", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person person = request.person();
				Map<String, Object> card = new LinkedHashMap<String, Object>();
				card.put("pID", person.pID);
				card.put("pName", person.pName);
				card.put("company", person.com);
				card.put("pos", person.pos);
				card.put("dep", person.dep);
				card.put("email", person.email);
				card.put("mobile", person.mobile);
				return EsnServer.ok(card);
			}
		});

		// SMS code: a new code for the phone each time (sendImageVCode comes here too, with vCode)
		server.on("/sms/vcode/send", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String phone = request.param("phone");
				if (!isPhone(phone)) {
					return EsnServer.fail(-2);
				}
				String code = String.valueOf(100000 + random.nextInt(900000));
				// No SMS goes out; the code is only kept in vcodes, where tests read it.
				synchronized (vcodes) {
					vcodes.put(phone, code);
				}
				return EsnServer.ok(null);
			}
		});

		// SMS code check: only the code last sent to that phone passes, once; a member may be named
		// by login name or mobile, as the OAuth grant takes them, and is checked against their mobile
		server.on("/sms/vcode/check", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String phone = request.param("phone");
				Store.Person person = phone == null ? null : store.personByLogin(phone);
				if (person != null) {
					phone = person.mobile;
				}
				if (!isPhone(phone)) {
					return EsnServer.fail(-2);
				}
				synchronized (vcodes) {
					String sent = vcodes.get(phone);
					if (sent == null || !sent.equals(request.param("vcode"))) {
						return EsnServer.fail(-1);
					}
					vcodes.remove(phone);
				}
				return EsnServer.ok(phone);
			}
		});

		server.on("/gesture/set", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String personID = self(request);
				Gesture gesture = new Gesture();
				gesture.code = request.required("guestrue");
				gesture.open = true;
				synchronized (gestures) {
					gestures.put(personID, gesture);
				}
				return EsnServer.ok(null);
			}
		});

		// a wrong (or never set) pattern is failType -1
		server.on("/gesture/validate", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Gesture gesture = gesture(self(request));
				if (gesture == null || !gesture.code.equals(request.param("guestrue"))) {
					return EsnServer.fail(-1);
				}
				return EsnServer.ok(null);
			}
		});

		server.on("/gesture/status", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Gesture gesture = gesture(self(request));
				Map<String, Object> status = new LinkedHashMap<String, Object>();
				status.put("exist", gesture != null);
				status.put("open", gesture != null && gesture.open);
				return EsnServer.ok(status);
			}
		});

		server.on("/gesture/clear", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String personID = self(request);
				synchronized (gestures) {
					gestures.remove(personID);
				}
				return EsnServer.ok(null);
			}
		});

		// turns the lock on ("1") or off ("0"); there must be a gesture to turn on or off
		server.on("/gesture/open", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String status = request.required("status");
				if (!status.equals("0") && !status.equals("1")) {
					throw new EsnServer.HttpError(400, "status must be 0 or 1");
				}
				Gesture gesture = gesture(self(request));
				if (gesture == null) {
					return EsnServer.fail(-1);
				}
				gesture.open = status.equals("1");
				return EsnServer.ok(null);
			}
		});

		server.on("/person/phone", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return EsnServer.ok(store.persons.get(self(request)).mobile);
			}
		});

		// the information form of a community: the facts its members are asked for
		server.on("/person/informationForm", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Community community = store.communities.get(request.required("companyID"));
				if (community == null) {
					return EsnServer.fail(-1);
				}
				Map<String, Object> form = new LinkedHashMap<String, Object>();
				form.put("companyID", community.cID);
				form.put("title", community.cName);
				form.put("fields", Arrays.asList("pName", "mobile", "email", "dep", "pos"));
				return EsnServer.ok(form);
			}
		});

		// whether a phone number is a member's: the member's name, or failType -2
		server.on("/phone/verify", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String phone = request.required("phone");
				Store.Person person = store.personByLogin(phone);
				if (person == null || !phone.equals(person.mobile)) {
					return EsnServer.fail(-2);
				}
				return EsnServer.ok(person.pName);
			}
		});

		// the framework's basic information, asked for to open a new session
		server.on("/mobile/basic", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Map<String, Object> basic = new LinkedHashMap<String, Object>();
				basic.put("serverTime", System.currentTimeMillis());
				basic.put("communities", store.communities.size());
				return basic;
			}
		});

		// the newest version of the app (UpdateManager), none while nothing is published
		server.on("/mobile/app/version", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				if (!"android".equals(request.param("platform"))) {
					throw new EsnServer.HttpError(400, "unknown platform");
				}
				String version = newestVersion;
				if (version == null) {
					return EsnServer.ok(null);
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("versionName", version);
				info.put("downloadUrl", "/app/htcd-" + version + ".apk");
				info.put("description", "Version " + version);
				return EsnServer.ok(info);
			}
		});

		// the persons on a person's black list (MPersonBasic)
		server.on("/person/blackList", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				List<Store.Person> persons = new ArrayList<Store.Person>();
				synchronized (blackLists) {
					List<String> ids = blackLists.get(self(request));
					if (ids != null) {
						for (String id : ids) {
							Store.Person person = store.persons.get(id);
							if (person != null) {
								persons.add(person);
							}
						}
					}
				}
				return EsnServer.ok(persons);
			}
		});

		// the pages that settings open in the web screen: plain forms posting back to themselves
		server.on("/person/modifyPassword", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return passwordPage(request);
			}
		});
		server.on("/person/address", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return addressPage(request);
			}
		});
		server.on("/form/show/feedback", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				String text = request.param("text");
				if (text == null || text.trim().length() == 0) {
					return page("Feedback", "<form method='post'><textarea name='text' rows='6' cols='30'></textarea>"
							+ "<p><button type='submit'>Send</button></p></form>");
				}
				synchronized (feedbacks) {
					feedbacks.add(text.trim());
				}
				return page("Feedback", "<p>Thank you for your feedback.</p>");
			}
		});
		EsnServer.Handler agreement = new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return request.path.endsWith("services")
						? page("Service agreement", "<p>Harbor Works offers this app to its members for their work together. "
								+ "Members keep what they post to the people they post it for and answer for it.</p>")
						: page("Disclaimer", "<p>Posts are their authors' own and not the community's.</p>");
			}
		};
		server.on("/agreement/services", agreement);
		server.on("/agreement/disclaimer", agreement);
	}

	/** The LoginApi of a running server. */
	public static LoginApi of(EsnServer server) {
		synchronized (APIS) {
			return APIS.get(server);
		}
	}

	/** The caller's person ID: the token's person, which the personID parameter (if any) must name. */
	private static String self(EsnServer.Request request) {
		Store.Person person = request.person();
		String personID = request.param("personID");
		if (personID != null && !personID.equals(person.pID)) {
			throw new EsnServer.HttpError(403, "not your account");
		}
		return person.pID;
	}

	private Gesture gesture(String personID) {
		synchronized (gestures) {
			return gestures.get(personID);
		}
	}

	/** Change password: the form, or the change when the current password is right. */
	private Object passwordPage(EsnServer.Request request) {
		Store.Person person = store.persons.get(request.required("personID"));
		if (person == null) {
			throw new EsnServer.HttpError(404, "no person " + request.param("personID"));
		}
		String note = "";
		String newPassword = request.param("newPassword");
		if (newPassword != null) {
			synchronized (store) {
				if (!person.password.equals(request.param("oldPassword"))) {
					note = "<p>The current password is wrong.</p>";
				} else if (newPassword.length() == 0) {
					note = "<p>Enter a new password.</p>";
				} else {
					person.password = newPassword;
					return page("Change password", "<p>Your password has been changed.</p>");
				}
			}
		}
		return page("Change password", note + "<form method='post'><input type='hidden' name='personID' value='"
				+ PortalPage.escape(person.pID) + "'><p>Current password <input type='password' name='oldPassword'></p>"
				+ "<p>New password <input type='password' name='newPassword'></p><button type='submit'>Change</button></form>");
	}

	/** My addresses: the member's addresses, and a form that adds one. */
	private Object addressPage(EsnServer.Request request) {
		Store.Person person = request.person();
		StringBuilder body = new StringBuilder("<ul>");
		synchronized (addresses) {
			List<String> mine = addresses.get(person.pID);
			if (mine == null) {
				mine = new ArrayList<String>();
				addresses.put(person.pID, mine);
			}
			String added = request.param("address");
			if (added != null && added.trim().length() > 0) {
				mine.add(added.trim());
			}
			for (String address : mine) {
				body.append("<li>").append(PortalPage.escape(address)).append("</li>");
			}
			if (mine.isEmpty()) {
				body.append("<li>No addresses yet.</li>");
			}
		}
		body.append("</ul><form method='post'><input type='hidden' name='access_token' value='")
				.append(PortalPage.escape(request.param("access_token"))).append("'><input name='address'>")
				.append("<button type='submit'>Add</button></form>");
		return page("My addresses", body.toString());
	}

	private static EsnServer.Raw page(String title, String body) {
		return FeedApi.html(FeedApi.htmlPage(title, "<h3>" + PortalPage.escape(title) + "</h3>" + body));
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
