/*
 * Holds one Tencent Weibo authorization. TencentWebView fills it in, saves it and returns it as
 * the "oauth" extra; TAPI reads the client ID, token and openid for each post. It is Serializable
 * so it can travel in an Intent.
 */
package com.fenmevik.share.tencent;

import java.io.Serializable;

/**
 * 腾讯微博授权信息
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The consumer key; TAPI sends it as oauth_consumer_key.
	 */
	private String clientId;
	private String accessToken;
	/** 有效期：授权页给出的秒数，保存时换成绝对毫秒 **/
	private String expiresIn;
	/**
	 * Sent by TAPI as openid, and used as the uid when the user is registered with the backend.
	 */
	private String openid;
	private String name;
	/** 0 表示已授权 **/
	private int status = -1;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
