/*
 * Serializable holder for a single picture URL, which may be null.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 资讯的题图
 */
public class TitleImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
