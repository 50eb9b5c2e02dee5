/*
 * Holds one news detail: eight String fields plus a list of photo Strings. The list starts empty,
 * so getPhotos gives a non-null list unless setPhotos(null) is called.
 */
package com.lorretix.model;

import java.util.ArrayList;

/**
 * 资讯详情
 */
public class InforDetailDao {
	private String id;
	private String title;
	private String time;
	private String content;
	/**
	 * Has a setter but no getter, so nothing in this class reads it back.
	 */
	private String type;
	private String videoThumbnail;
	private String videoUrl;
	/**
	 * Kept as text, not a number.
	 */
	private String commentCounts;
	/**
	 * getPhotos returns this list itself, so adding to the result changes this object. setPhotos
	 * stores the given list without copying.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCommentCounts() {
		return commentCounts;
	}

	public void setCommentCounts(String commentCounts) {
		this.commentCounts = commentCounts;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}
}
