/*
 * Holds one comment: five String fields with plain getters and setters, unchecked, and null until
 * set.
 */
package com.lorretix.model;

/**
 * 评论
 */
public class CommentData {
	private String id;
	private String content;
	private String time;
	private String nickName;
	/**
	 * Kept as a String, like every field here; nothing is parsed or checked.
	 */
	private String headPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
}
