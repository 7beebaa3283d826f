/*
 * Wraps the default SharedPreferences of DratefenApp.appContext in static methods. One
 * SharedPreferences and one Editor are cached for the process. Every write commits synchronously
 * through that shared Editor, and reads return "" or 0 for missing keys. The collection is kept as
 * a single comma-separated string under "collection".
 */
package dratefen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import dratefen.app.DratefenApp;

import java.util.ArrayList;

public final class PreferenceHelper {
	private static SharedPreferences preferences;
	private static Editor editor;

	/**
	 * Caches the preferences of whichever context is passed first; later calls ignore their
	 * argument.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences;
	}

	/**
	 * The same Editor serves every caller, so a commit also writes any edits other callers have
	 * left pending on it.
	 */
	private static Editor getEditor() {
		if (editor == null) {
			editor = getPrefs(DratefenApp.appContext).edit();
		}
		return editor;
	}

	public static void putInt(String key, int value) {
		getEditor().putInt(key, value);
		getEditor().commit();
	}

	public static String getString(String key) {
		SharedPreferences prefs = getPrefs(DratefenApp.appContext);
		return prefs == null ? "" : prefs.getString(key, "");
	}

	public static void putString(String key, String value) {
		getEditor().putString(key, value);
		getEditor().commit();
	}

	public static int getInt(String key) {
		SharedPreferences prefs = getPrefs(DratefenApp.appContext);
		return prefs == null ? 0 : prefs.getInt(key, 0);
	}

	public static void remove(String key) {
		getEditor().remove(key).commit();
	}


	/**
	 * Splits the stored string and keeps each non-empty tag once, e.g. "a,b,a," gives [a, b],
	 * since split drops the trailing empty piece.
	 */
	public static void loadCollection() {
		SharedPreferences prefs = getPrefs(DratefenApp.appContext);
		String c = "";
		if (prefs != null) {
			c = prefs.getString("collection", "");
		}
		String[] tags;
		if (TextUtils.isEmpty(c)) {
			tags = null;
		} else {
			tags = c.split(",");
		}
		ArrayList<String> collection = new ArrayList<String>();
		int i = 0;
		while (tags != null && i < tags.length) {
			if (!TextUtils.isEmpty(tags[i]) && !collection.contains(tags[i])) {
				collection.add(tags[i]);
			}
			i++;
		}
	}


	/**
	 * Each tag is followed by a comma, so [a, b] is stored as "a,b," and an empty list as "".
	 */
	public static void saveCollection(ArrayList<String> collection) {
		remove("collection");
		StringBuffer sb = new StringBuffer();
		for (String tag : collection) {
			sb.append(tag);
			sb.append(",");
		}
		getEditor().putString("collection", sb.toString());
		getEditor().commit();
	}
}
