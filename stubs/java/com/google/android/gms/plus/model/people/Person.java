// Stand-in for the Google Play services Google+ Person: the profile fields the code reads of the
// signed-in account (the PlusClient stand-in makes them).
package com.google.android.gms.plus.model.people;

/**
 * Far fewer getters than Play services' Person.
 */
public interface Person {

	String getId();

	String getNickname();

	Name getName();

	Image getImage();

	interface Name {
		String getGivenName();

		String getFamilyName();
	}

	interface Image {
		String getUrl();
	}
}
