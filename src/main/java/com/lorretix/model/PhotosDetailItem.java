/*
 * Holds one picture in a set: two String fields with plain accessors.
 */
package com.lorretix.model;

/**
 * 图片集中的一张图片
 */
public class PhotosDetailItem {
	private String url;
	private String describle;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescrible() {
		return describle;
	}

	public void setDescrible(String describle) {
		this.describle = describle;
	}
}
