/*
 * Thin HttpURLConnection wrappers. A GET yields the reply stream, its bytes, or just a success
 * flag, and a form POST yields the reply text. In every case a non-200 reply or an IOException
 * turns into null or false. getRequest is the common entry for GETs: getBytesFromUrl drains its
 * stream through readStream, and sendRequestByGet only closes it.
 */
package com.lorretix.utility;

import com.lorretix.config.ConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */
public class HttpUtils {
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** GET请求，返回200时的数据流，否则null */
	public static InputStream getRequest(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) toUrl(path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The caller owns this stream and must close it to release the connection.
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] getBytesFromUrl(String path) {
		InputStream in = getRequest(path);
		if (in == null) {
			return null;
		}
		try {
			// readStream closes the stream itself, even when reading fails.
			return readStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET请求，只有返回200时为true */
	public static boolean sendRequestByGet(String path) {
		InputStream in = getRequest(path);
		if (in == null) {
			return false;
		}
		try {
			// The body is never read; the 200 status alone decides success.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 表单POST，返回200时的应答文本，否则null */
	public static String sendByPost(String path, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined as key=value with '&' in map order; {"content":"a b"} becomes
			// "content=a+b", and a null value is sent as "null".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A fixed length streams the body without buffering it and sets Content-Length to the
			// byte count.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new String(readStream(conn.getInputStream()), "UTF-8");
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 意见反馈 */
	public static String commitFeedback(String comment, String contact) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", comment);
		params.put("contact", contact);
		return sendByPost(ConfigInfo.FEEDBACK_PATH, params);
	}

	/** 地址中的中文等非ASCII字符按UTF-8编码，与Android系统的网络库一致 */
	private static URL toUrl(String path) throws IOException {
		StringBuilder url = new StringBuilder();
		for (char c : path.toCharArray()) {
			// Only non-ASCII characters and spaces are encoded, so '/', '?', '&' and existing %xx
			// escapes stay intact; "a b" becomes "a%20b" and "é" becomes "%C3%A9", because
			// URLEncoder's '+' for a space is rewritten to %20.
			url.append(c > 0x7f || c == ' ' ? URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20") : String.valueOf(c));
		}
		return new URL(url.toString());
	}

	/**
	 * Drains the stream in 4 KB chunks into memory and always closes it.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
