// Stand-in for the Google Play services PlusClient (Google+ sign-in): signed out, so connect()
// reports a failure without resolution (a sign-in click then does nothing), unless a test has set
// an account with setTestAccount; then connect() reports onConnected and getCurrentPerson gives
// that account.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {

	private static String testId;
	private static String testName;
	private static String testImageUrl;

	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
	private boolean connected;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	/**
	 * For tests: the Google+ account later connections sign in with (nickname name, profile
	 * image at imageUrl); a null id makes them fail again.
	 */
	public static void setTestAccount(String id, String name, String imageUrl) {
		testId = id;
		testName = name;
		testImageUrl = imageUrl;
	}

	/**
	 * Calls back at once, inside connect(), while Play services reports the outcome later,
	 * asynchronously; a failure here carries no resolution.
	 */
	public void connect() {
		if (testId == null) {
			connectionFailedListener.onConnectionFailed(new ConnectionResult());
		} else {
			connected = true;
			connectionCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Person getCurrentPerson() {
		if (!connected) {
			return null;
		}
		final String id = testId;
		final String name = testName;
		final String imageUrl = testImageUrl;
		return new Person() {
			public String getId() {
				return id;
			}

			public String getNickname() {
				return name;
			}

			public Person.Name getName() {
				return new Person.Name() {
					public String getGivenName() {
						return null;
					}

					public String getFamilyName() {
						return null;
					}
				};
			}

			public Person.Image getImage() {
				return new Person.Image() {
					public String getUrl() {
						return imageUrl;
					}
				};
			}
		};
	}

	public static class Builder {

		private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;

		/**
		 * The context is ignored here, unlike Play services, whose builder needs it.
		 */
		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		public PlusClient build() {
			return new PlusClient(connectionCallbacks, connectionFailedListener);
		}
	}
}
