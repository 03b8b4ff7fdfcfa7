/*
 * Converts a WGS-84 position to BD-09 in two stages. gToB first builds polynomial-plus-sine
 * offsets around the point lng 105, lat 35, scales them to degrees with A and EE, and adds them to
 * get GCJ-02; it then rotates and shifts that point to BD-09.
 */
package com.dralaro.tolls;

import com.baidu.mapapi.model.LatLng;

/**
 * GPS 坐标 (WGS-84) 转百度坐标 (BD-09)：先转国测局坐标 (GCJ-02)，再转 BD-09
 */
public class BaiDuLatLng {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public LatLng gToB(double lat, double lng) {
		// WGS-84 -> GCJ-02
		double x = lng - 105.0, y = lat - 35.0;
		// At lat 35, lng 105, x and y are 0, so every sine and root term vanishes and dLat is -100
		// while dLng is 300, before scaling.
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x)) + wave(x)
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
				+ 0.1 * Math.sqrt(Math.abs(x)) + wave(x)
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// magic depends on the latitude, so the same raw offset becomes a different number of
		// degrees at different latitudes.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		double gLat = lat + dLat, gLng = lng + dLng;
		// GCJ-02 -> BD-09
		double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
		double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * Shared by both offsets and depending only on x.
	 */
	private static double wave(double x) {
		return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
	}
}
