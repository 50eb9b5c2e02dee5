/*
 * Holds one list item: six String fields with plain getters and setters, all null until set.
 */
package com.lorretix.model;

/**
 * 列表项
 */
public class MainItemData {
	private String id;
	private String picUrl;
	private String name;
	private String type;
	private String title;
	/**
	 * Stored as given; not checked or parsed here.
	 */
	private String detailUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
