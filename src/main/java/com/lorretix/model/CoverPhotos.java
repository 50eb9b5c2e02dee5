/*
 * Holds a photo set's cover entry: four String fields with plain getters and setters, all null
 * until set.
 */
package com.lorretix.model;

/**
 * 图片集封面
 */
public class CoverPhotos {
	private String id;
	private String title;
	private String cover;
	/**
	 * A plain String, returned as stored.
	 */
	private String photoDetail;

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPhotoDetail() {
		return photoDetail;
	}

	public void setPhotoDetail(String photoDetail) {
		this.photoDetail = photoDetail;
	}
}
