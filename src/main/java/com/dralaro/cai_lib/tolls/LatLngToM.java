package com.dralaro.cai_lib.tolls;

import java.util.Locale;

/**
 * 两个经纬度之间的距离
 */
public class LatLngToM {
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 距离(米)
	 */
	private double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1)
				* Math.cos(radLat2) * b * b));
		return s * EARTH_RADIUS;
	}

	/**
	 * 距离的文字: 1公里以内为米, 如 "850m"; 否则为公里保留一位小数, 如 "1.2km"
	 */
	public String gps2String(double lat1, double lng1, double lat2, double lng2) {
		double m = gps2m(lat1, lng1, lat2, lng2);
		if (m < 1000) {
			return (int) m + "m";
		}
		return String.format(Locale.US, "%.1fkm", m / 1000);
	}
}
