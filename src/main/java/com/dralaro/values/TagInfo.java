/*
 * Serializable bean for one tag with an int id, display text and an image URL; setters store
 * values unchecked, so object fields may be null and both flags default to false.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 标签; hasData/allTag 标记列表末尾的加载行
 */
public class TagInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike PostInfo's text id, the tag id is an int and defaults to 0 when never set.
	 */
	private int id;
	private String title;
	private String brief;
	private String imageUrl;
	private boolean hasData;
	private boolean allTag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public boolean isAllTag() {
		return allTag;
	}

	public void setAllTag(boolean allTag) {
		this.allTag = allTag;
	}
}
