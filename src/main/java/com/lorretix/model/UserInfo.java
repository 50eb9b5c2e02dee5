/*
 * Holds the backend's user record. It is Serializable, so the bind activities can pass it to
 * Utils.saveToShare. They treat a non-empty userID as a successful registration.
 */
package com.lorretix.model;

import java.io.Serializable;

/**
 * 应用用户信息
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed at 1 for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * status, userMsg and userType have setters only; no getter here reads them back.
	 */
	private String status;
	private String userMsg;
	private String userType;
	private String userID;
	private String nickName;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
