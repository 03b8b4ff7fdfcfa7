/*
 * Serializable bean for one news item, holding text fields, coordinates as strings, two picture
 * references and two flags. It has no logic beyond getters and setters, which store whatever they
 * are given without checks, so null is a valid value for every object field and both flags start
 * false.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 资讯; hasData/allTag 标记列表末尾的加载行
 */
public class PostInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String brief;
	private String url;
	private String tag;
	private String createdAt;
	/**
	 * Coordinates are plain text here; nothing in this class parses or checks them.
	 */
	private String latitude;
	private String longitude;
	/**
	 * titleImage and titleImageInfo are independent fields of the same type; neither setter
	 * touches the other, so a reader must use whichever one was filled.
	 */
	private TitleImageInfo titleImage;
	private TitleImageInfo titleImageInfo;
	private boolean hasData;
	private boolean allTag;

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public TitleImageInfo getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(TitleImageInfo titleImage) {
		this.titleImage = titleImage;
	}

	public TitleImageInfo getTitleImageInfo() {
		return titleImageInfo;
	}

	public void setTitleImageInfo(TitleImageInfo titleImageInfo) {
		this.titleImageInfo = titleImageInfo;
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
