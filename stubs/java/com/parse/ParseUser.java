// Stand-in for the Parse SDK ParseUser: no current user (signed out) until a login through the
// ParseFacebookUtils stand-in with a test account; keeps its fields in memory only.
package com.parse;

import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParseUser {

	private static ParseUser currentUser;

	final String facebookId;
	private final Map<String, Object> fields = new HashMap<String, Object>();

	ParseUser(String facebookId) {
		this.facebookId = facebookId;
	}

	static void setCurrentUser(ParseUser user) {
		currentUser = user;
	}

	public static ParseUser getCurrentUser() {
		return currentUser;
	}

	public static void logOut() {
		currentUser = null;
		Session.setActiveSession(null);
	}

	/** True: each login through the stand-in signs a new user up. */
	public boolean isNew() {
		return true;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public JSONObject getJSONObject(String key) {
		Object value = fields.get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * Saves nothing, unlike Parse, which uploads the fields.
	 */
	public void saveInBackground() {
	}

	@Override
	public String toString() {
		return "ParseUser{facebookId=" + facebookId + ", " + fields + "}";
	}
}
