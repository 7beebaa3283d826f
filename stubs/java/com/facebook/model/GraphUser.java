// Stand-in for the Facebook SDK 3.x GraphUser: the id and name of a signed-in Facebook account.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
