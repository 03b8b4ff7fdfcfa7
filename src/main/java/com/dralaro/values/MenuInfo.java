/*
 * A Serializable home-page menu entry: an int id, an int categoryId and a title.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 首页菜单
 */
public class MenuInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Both ids are ints and default to 0 when absent.
	 */
	private int categoryId;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
