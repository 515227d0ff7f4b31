// Server replacement: the in-memory store behind EsnServer, seeded with one community, its members and groups.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the server replacement knows: persons (with their passwords), communities with their members,
 * groups, and the access tokens it has issued. Each area keeps its own further data in its own class.
 */
public class Store {

	/** A member; the field names are the JSON keys of the app's person models. */
	public static class Person {
		public String pID;
		public String pName;
		public String py;
		public String loginName;
		public transient String password;
		public String mobile;
		public String email;
		public String com;
		public String pos;
		public String dep;
		public Integer sex;
	}

	public static class Community {
		public String cID;
		public String cName;
		public String desc;
		public final List<String> members = new ArrayList<String>();
	}

	public static class Group {
		public String gID;
		public String gName;
		public String cID;
		public String desc;
		public final List<String> members = new ArrayList<String>();
	}

	public final Map<String, Person> persons = new LinkedHashMap<String, Person>();
	public final Map<String, Community> communities = new LinkedHashMap<String, Community>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();

	public Store() {
		Community community = new Community();
		community.cID = "1001";
		community.cName = "Harbor Works";
		community.desc = "Everyone at Harbor Works";
		communities.put(community.cID, community);

		person("2001", "Alice Wang", "alice", "alice123", "13800000001", 2, "Design", "Designer");
		person("2002", "Bob Li", "bob", "bob123", "13800000002", 1, "Sales", "Sales manager");
		person("2003", "Carol Zhang", "carol", "carol123", "13800000003", 2, "Sales", "Account manager");
		person("2004", "David Chen", "david", "david123", "13800000004", 1, "Engineering", "Engineer");
		person("2005", "王芳", "wangfang", "wang123", "13800000005", 2, "Engineering", "Tester");
		for (Person p : persons.values()) {
			community.members.add(p.pID);
		}

		group("3001", "Design team", "2001", "2004");
		group("3002", "Sales team", "2002", "2003");
	}

	private void person(String id, String name, String login, String password, String mobile, int sex,
			String dep, String pos) {
		Person p = new Person();
		p.pID = id;
		p.pName = name;
		p.py = login;
		p.loginName = login;
		p.password = password;
		p.mobile = mobile;
		p.email = login + "@harbor.example";
		p.com = "Harbor Works";
		p.dep = dep;
		p.pos = pos;
		p.sex = sex;
		persons.put(id, p);
	}

	private void group(String id, String name, String... members) {
		Group g = new Group();
		g.gID = id;
		g.gName = name;
		g.cID = "1001";
		g.desc = name + " of Harbor Works";
		for (String m : members) {
			g.members.add(m);
		}
		groups.put(id, g);
	}

	/** The person with this login name (or mobile number), or null. */
	public synchronized Person personByLogin(String login) {
		for (Person p : persons.values()) {
			if (p.loginName.equals(login) || p.mobile.equals(login)) {
				return p;
			}
		}
		return null;
	}

	/** A new access token for the person. */
	public synchronized String issueToken(Person person) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, person.pID);
		return token;
	}

	/** The person a token was issued to, or null. */
	public synchronized Person personByToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : persons.get(id);
	}
}
