// Server replacement: the IM area's endpoints (the IM token of a person, IM user and group info).
package server;

import java.util.UUID;

/**
 * Answers the IM kit's questions from the {@link Store}: the IM token of the caller (its IM user id
 * "esn_" + person id, then ":" and a random part, so the IM stand-in connects that user), and the
 * name of a person or a group.
 */
public class ImApi {

	private final Store store;

	public ImApi(EsnServer server) {
		this.store = server.store;

		server.on("/im/token", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				Store.Person caller = request.person();
				return EsnServer.ok("esn_" + caller.pID + ":" + UUID.randomUUID().toString().replace("-", ""));
			}
		});
		server.on("/im/userInfo", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Store.Person person;
				synchronized (store) {
					person = store.persons.get(request.required("personID"));
				}
				return person == null ? EsnServer.fail(1) : EsnServer.ok(person);
			}
		});
		server.on("/im/groupInfo", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				request.person();
				Store.Group group;
				synchronized (store) {
					group = store.groups.get(request.required("groupID"));
				}
				return group == null ? EsnServer.fail(1) : EsnServer.ok(group);
			}
		});
	}
}
