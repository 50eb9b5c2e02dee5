/*
 * Posts Tencent Weibo statuses. Both public posts build the same eight form fields from an OAuthV2
 * and the version given to the constructor. Text-only posts go through HttpUtils.sendByPost;
 * picture posts write a multipart/form-data body by hand over an HttpURLConnection. That
 * connection is kept in a field so shutdownConnection can disconnect it. Any reply that is not
 * JSON with ret 0 is thrown as an Exception carrying the reply text.
 */
package com.fenmevik.share.tencent;

import com.lorretix.utility.HttpUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 腾讯微博发表接口
 */
public class TAPI {
	private static final String API_PATH = "http://t.qq.example/api/t/";
	private String mOauthVersion;
	/**
	 * Set only by picture posts, and it stays set after the post until shutdownConnection clears
	 * it.
	 */
	private HttpURLConnection mConnection;

	public TAPI(String oauthVersion) {
		mOauthVersion = oauthVersion;
	}

	/** 发表一条微博 **/
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return post("add", oAuth, format, content, clientip, null);
	}

	/** 发表一条带图片的微博 **/
	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picPath)
			throws Exception {
		return post("add_pic", oAuth, format, content, clientip, picPath);
	}

	public void shutdownConnection() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}

	private String post(String api, OAuthV2 oAuth, String format, String content, String clientip,
			String picPath) throws Exception {
		// Insertion order is kept, so the multipart fields are written in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", clientip);
		params.put("access_token", oAuth.getAccessToken());
		params.put("oauth_consumer_key", oAuth.getClientId());
		params.put("openid", oAuth.getOpenid());
		params.put("oauth_version", mOauthVersion);
		params.put("scope", "all");

		String text;
		if (picPath == null) {
			text = HttpUtils.sendByPost(API_PATH + api, params);
		} else {
			mConnection = (HttpURLConnection) new URL(API_PATH + api).openConnection();
			mConnection.setRequestMethod("POST");
			mConnection.setDoOutput(true);
			// The boundary changes with the current millisecond. Every part opens with "--" plus
			// the boundary, and the body closes with "--" boundary "--".
			String boundary = "----tapi" + System.currentTimeMillis();
			mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = mConnection.getOutputStream();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each field becomes its own part ending in CRLF; values are written raw as UTF-8,
				// not URL-encoded.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			File pic = new File(picPath);
			// The picture goes last, in the part named "pic", with the file's own name and a
			// generic binary content type.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ pic.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(pic);
			copy(in, out);
			in.close();
			// The leading CRLF ends the file bytes before the closing delimiter.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			in = mConnection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			copy(in, answer);
			in.close();
			text = answer.toString("UTF-8");
		}
		// ret 不为 0 即发表失败
		if (text == null || new JSONObject(text).optInt("ret", -1) != 0) throw new Exception(text);
		return text;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies in 4096-byte chunks until read gives -1; neither stream is closed here.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
