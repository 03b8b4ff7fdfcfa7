/*
 * One process-wide holder of the current latitude and longitude.
 */
package com.dralaro.values;

/**
 * 当前位置(单例), 由定位服务更新
 */
public class LocationInfo {
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static LocationInfo instance = new LocationInfo();

	/**
	 * Before any set, both values read 0.0.
	 */
	private double lat;
	private double lng;

	private LocationInfo() {
	}

	public static LocationInfo getInstance() {
		return instance;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
