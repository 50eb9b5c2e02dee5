// Stand-in for the Sina weibo SDK's com.sina.weibo.net.Oauth2AccessTokenHeader (the SDK cannot be
// had here): the OAuth2 authorization header, only the members this app calls.
package com.sina.weibo.net;

public class Oauth2AccessTokenHeader {

	public String getAuthorization(AccessToken token) {
		return "OAuth2 " + token.getToken();
	}
}
