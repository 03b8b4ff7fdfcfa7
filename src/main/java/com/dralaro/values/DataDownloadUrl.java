/*
 * A Serializable bean of what an offline package still needs: a flag, zip urls and two audio
 * lists.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 离线包需要下载的内容
 */
public class DataDownloadUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false when never set.
	 */
	private boolean hasData;
	/**
	 * The lists stay null until set, so readers must check before iterating.
	 */
	private List<String> zipUrl;
	private List<AudioBean> bgA;
	private List<AudioBean> bfA;

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public List<String> getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(List<String> zipUrl) {
		this.zipUrl = zipUrl;
	}

	public List<AudioBean> getBgA() {
		return bgA;
	}

	public void setBgA(List<AudioBean> bgA) {
		this.bgA = bgA;
	}

	public List<AudioBean> getBfA() {
		return bfA;
	}

	public void setBfA(List<AudioBean> bfA) {
		this.bfA = bfA;
	}
}
