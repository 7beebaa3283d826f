// Stand-in for the Facebook SDK 3.x Request ("me" requests only): answers at once with the
// account of an opened Session as a GraphUser, or with no user and no error without a session.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		newMeRequest(session, callback).executeAsync();
	}

	public void executeAsync() {
		GraphUser user = null;
		if (session != null && session.isOpened()) {
			final String id = session.userId;
			final String name = session.userName;
			user = new GraphUser() {
				public String getId() {
					return id;
				}

				public String getName() {
					return name;
				}

				public String toString() {
					return "GraphUser{id=" + id + ", name=" + name + "}";
				}
			};
		}
		// Calls back at once on the caller's thread, while the SDK runs the request in the
		// background and calls back later.
		callback.onCompleted(user, new Response());
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
