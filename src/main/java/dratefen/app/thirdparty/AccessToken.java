/*
 * Holds a third-party access token, an optional secret and an absolute expiry in epoch
 * milliseconds. isValid accepts a non-empty token when expiresAt is 0, meaning no expiry, or when
 * expiresAt is still in the future.
 */
package dratefen.app.thirdparty;

import android.text.TextUtils;

public final class AccessToken {

	private String accessToken = "";
	private String tokenSecret = "";
	private long expiresAt = 0; // 过期时间点(毫秒)
	
	public AccessToken(){}
	/**
	 * expiresIn is seconds, e.g. "3600" gives now + 3,600,000 ms; null or non-numeric throws.
	 */
	public AccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}
	
	public final long getExpiresAt() {
		return expiresAt;
	}
	
	public final void setExpiresIn(String expiresIn) {
		// A null or "0" value leaves expiresAt unchanged; "7200" sets it to now + 7,200,000 ms.
		if(null!=expiresIn && !expiresIn.equals("0"))
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public final String getTokenSecret() {
		return tokenSecret;
	}

	public final void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public final boolean isValid() {
		return !TextUtils.isEmpty(accessToken)
				&& (expiresAt == 0 || (System.currentTimeMillis() < expiresAt));
	}
}
