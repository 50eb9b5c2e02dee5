// Stand-in for the Sina weibo SDK's com.sina.weibo.net.WeiboParameters (the SDK cannot be had
// here): the request parameters in the order added; only the members this app calls.
package com.sina.weibo.net;

import java.util.ArrayList;

public class WeiboParameters {
	ArrayList<String> mKeys = new ArrayList<String>();
	ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}
}
