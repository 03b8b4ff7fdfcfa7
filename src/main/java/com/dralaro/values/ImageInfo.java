/*
 * Holds only a thumbnail url, named thumb_url in field and accessors.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 单位的图片
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String thumb_url;

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
}
