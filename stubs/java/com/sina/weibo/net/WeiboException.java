// Stand-in for the Sina weibo SDK's com.sina.weibo.net.WeiboException (the SDK cannot be had
// here): only the members this app calls.
package com.sina.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
