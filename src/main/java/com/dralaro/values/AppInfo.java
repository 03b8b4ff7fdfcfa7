/*
 * A plain Serializable bean of one app entry, with a getter and setter for each field. The fixed
 * serialVersionUID lets it travel in an Intent extra or a cache; a changed field set can still
 * break reading older stored copies.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 一个应用(城市或景区)
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String appKey;
	/**
	 * Latitude and longitude are kept as text, so callers parse them before comparing with
	 * LocationInfo's doubles.
	 */
	private String latitude;
	private String longitude;
	/**
	 * An int that defaults to 0 when never set.
	 */
	private int rangeFlag;
	private String relativeId;
	private String titleImageUrl;
	private String downloadQRCode;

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

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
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

	public int getRangeFlag() {
		return rangeFlag;
	}

	public void setRangeFlag(int rangeFlag) {
		this.rangeFlag = rangeFlag;
	}

	public String getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
	}

	public String getDownloadQRCode() {
		return downloadQRCode;
	}

	public void setDownloadQRCode(String downloadQRCode) {
		this.downloadQRCode = downloadQRCode;
	}
}
