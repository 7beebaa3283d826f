// Stand-in for the Parse SDK LogInCallback: told the signed-in ParseUser, or null when the login was cancelled.
package com.parse;

public abstract class LogInCallback {
	public abstract void done(ParseUser user, ParseException e);
}
