/*
 * A Serializable bean for one picture, with plain accessors and a nested UserInfo. The like count
 * is text while liked and mine are ints that default to 0. The boolean accessor is named isType,
 * as bean rules require for a boolean.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 实景图片; type true 表示本地图片, fileExt 为本地路径
 */
public class AssetsPicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String url;
	private String createdAt;
	/**
	 * Text, not a number, so Utils.dianZan needs it parsed first.
	 */
	private String saygood;
	private int liked;
	private int mine;
	private String fileInfo;
	private String fileExt;
	private boolean type;
	/**
	 * UserInfo must itself be Serializable, or serializing a picture whose user is set throws
	 * NotSerializableException.
	 */
	private UserInfo user;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getSaygood() {
		return saygood;
	}

	public void setSaygood(String saygood) {
		this.saygood = saygood;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getMine() {
		return mine;
	}

	public void setMine(int mine) {
		this.mine = mine;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
