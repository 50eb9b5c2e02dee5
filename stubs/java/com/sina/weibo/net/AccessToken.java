// Stand-in for the Sina weibo SDK's com.sina.weibo.net.AccessToken (the SDK cannot be had here):
// only the members this app calls.
package com.sina.weibo.net;

import java.io.Serializable;

public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mToken;
	private String mSecret;
	/** absolute expiry in milliseconds, kept as text **/
	private String mExpiresIn;

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}

	public String getExpiresIn() {
		return mExpiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		mExpiresIn = expiresIn;
	}
}
