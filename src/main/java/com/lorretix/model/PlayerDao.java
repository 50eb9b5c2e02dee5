/*
 * Holds one contestant's detail: five String fields with plain getters and setters, all null until
 * set.
 */
package com.lorretix.model;

/**
 * 选手详情
 */
public class PlayerDao {
	private String id;
	private String name;
	private String cover;
	private String description;
	/**
	 * A single String, not a list; nothing here parses it.
	 */
	private String comments;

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
