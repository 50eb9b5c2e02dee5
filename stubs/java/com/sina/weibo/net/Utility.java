// Stand-in for the Sina weibo SDK's com.sina.weibo.net.Utility (the SDK cannot be had here): holds
// the authorization header that Weibo.request sends; only the members this app calls.
package com.sina.weibo.net;

public class Utility {
	private static Oauth2AccessTokenHeader sAuthorization;

	public static void setAuthorization(Oauth2AccessTokenHeader authorization) {
		sAuthorization = authorization;
	}

	static String getAuthorization(AccessToken token) {
		if (sAuthorization == null || token == null) return null;
		return sAuthorization.getAuthorization(token);
	}
}
