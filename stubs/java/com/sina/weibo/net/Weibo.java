// Stand-in for the Sina weibo SDK's com.sina.weibo.net.Weibo (the SDK cannot be had here): sends a
// request to the weibo stand-in with the OAuth2 header that Utility holds; only the members this
// app calls.
package com.sina.weibo.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Weibo {
	/** the stand-in's API root **/
	public static final String SERVER = "http://weibo.example/2/";
	private static Weibo sInstance;
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) sInstance = new Weibo();
		return sInstance;
	}

	/** the consumer key ShareMainActivity publishes as a system property **/
	public static String getAppKey() {
		return System.getProperty("weibo4j.oauth.consumerKey");
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Sends the parameters (as multipart/form-data when "pic" names a file) and returns the
	 * answer's text; a failure answer or a network error throws WeiboException.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		try {
			String pic = params.getValue("pic");
			boolean multipart = pic != null && new File(pic).isFile();
			String boundary = "----weibo" + System.currentTimeMillis();
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < params.mKeys.size(); i++) {
				if (i > 0) query.append('&');
				query.append(URLEncoder.encode(params.mKeys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.mValues.get(i), "UTF-8"));
			}
			if ("GET".equals(httpMethod) && query.length() > 0) url = url + "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(httpMethod);
			String authorization = Utility.getAuthorization(token);
			if (authorization != null) conn.setRequestProperty("Authorization", authorization);
			if ("POST".equals(httpMethod)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary="
						+ boundary : "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				if (multipart) {
					for (int i = 0; i < params.mKeys.size(); i++) {
						String key = params.mKeys.get(i);
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
								+ "\"").getBytes("UTF-8"));
						if ("pic".equals(key)) {
							File file = new File(pic);
							out.write(("; filename=\"" + file.getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							InputStream in = new FileInputStream(file);
							copy(in, out);
							in.close();
						} else {
							out.write(("\r\n\r\n" + params.mValues.get(i)).getBytes("UTF-8"));
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} else {
					out.write(query.toString().getBytes("UTF-8"));
				}
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			conn.disconnect();
			String text = body.toString("UTF-8");
			if (code / 100 != 2) throw new WeiboException(code + " " + text);
			return text;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
