/*
 * Pairs an int id with one audio url; DataDownloadUrl and DldataBean hold lists of it.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 离线包里的一段音频
 */
public class AudioBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
