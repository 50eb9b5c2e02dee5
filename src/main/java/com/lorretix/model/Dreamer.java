/*
 * Holds one ranking entry: five String fields with plain getters and setters, all null until set.
 */
package com.lorretix.model;

/**
 * 排行榜人物
 */
public class Dreamer {
	private String id;
	private String name;
	private String header;
	/**
	 * Stored as text; nothing here turns it into a number.
	 */
	private String hot;
	private String userview;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getUserview() {
		return userview;
	}

	public void setUserview(String userview) {
		this.userview = userview;
	}
}
