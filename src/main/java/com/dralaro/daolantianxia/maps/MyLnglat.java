/*
 * Immutable longitude and latitude pair of doubles with getters.
 */
package com.dralaro.daolantianxia.maps;

/**
 * 经纬度点，经度在前
 */
public class MyLnglat {
	private double lng;
	private double lat;

	public MyLnglat(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	@Override
	public String toString() {
		// Prints "lng,lat", the order MapDataTools parses.
		return lng + "," + lat;
	}
}
