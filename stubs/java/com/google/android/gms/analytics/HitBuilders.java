// Stand-in for the Google Play services analytics HitBuilders: the builders build an empty hit
// for the Tracker stand-in, which sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public AppViewBuilder setNewSession() {
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}

	public static class EventBuilder {

		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public EventBuilder setLabel(String label) {
			return this;
		}

		/**
		 * Gives an empty map, while the SDK builder's map carries the event's fields.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
