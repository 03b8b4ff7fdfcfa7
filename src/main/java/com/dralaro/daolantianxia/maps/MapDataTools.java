/*
 * Loads the type 1 rows of the viewpoints table into JinDian objects, each with an optional
 * position and a polygon parsed from its coordinate strings, and finds which polygon holds a given
 * point. The constructor reads through New_DataBaseOperate, which closes the database afterwards.
 * PolygId tests polygons in list order and returns the first hit, so overlapping areas resolve to
 * the earlier row.
 */
package com.dralaro.daolantianxia.maps;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 当前数据包的景点和各自的范围多边形，读自应用数据库里的 data.db。
 * viewpoints.coordinates 为 "经度,纬度;经度,纬度;..." (GPS 坐标)，mapCoordinate 为 "经度,纬度"。
 */
public class MapDataTools {
	private List<JinDian> jinDians = new ArrayList<JinDian>();

	/** 每次都重新读库，数据包切换或更新后拿到的总是当前的 */
	public static MapDataTools getMapDataTools(Context context) {
		return new MapDataTools(context);
	}

	private MapDataTools(Context context) {
		// A new database handle is opened for each instance because SelectList closes the one it
		// gets.
		List<HashMap<String, String>> rows = New_DataBaseOperate.SelectList(
				context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null),
				"viewpoints", new String[] { "id", "name", "coordinates", "mapCoordinate" },
				"type=?", new String[] { "1" }, null);
		for (HashMap<String, String> row : rows)
			jinDians.add(new JinDian(row.get("id"), row.get("name"),
					row.get("mapCoordinate"), row.get("coordinates")));
	}

	public List<JinDian> getJinDians() {
		return jinDians;
	}

	/** 点所在景点在 getJinDians() 里的下标，不在任何景点内返回 -1 */
	public int PolygId(MyLnglat p) {
		for (int k = 0; k < jinDians.size(); k++) {
			List<MyLnglat> pts = jinDians.get(k).polygon;
			boolean in = false;
			// j starts at the last vertex and then trails i, so the pairs close the ring; an empty
			// polygon runs no pass and stays outside.
			for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
				MyLnglat a = pts.get(i), b = pts.get(j);
				// Ray casting: an edge counts when it straddles the point's latitude and crosses
				// east of the point, and an odd count means inside. For a square from (0,0) to
				// (2,2) and point (1,1), only the edges at lng 0 and lng 2 straddle, and only lng
				// 2 lies east, so in ends true. Edges with equal latitudes fail the first test, so
				// the division never sees a zero.
				if ((a.getLat() > p.getLat()) != (b.getLat() > p.getLat())
						&& p.getLng() < (b.getLng() - a.getLng()) * (p.getLat() - a.getLat())
								/ (b.getLat() - a.getLat()) + a.getLng())
					in = !in;
			}
			if (in)
				return k;
		}
		return -1;
	}

	private static MyLnglat parse(String s) {
		String[] strs = s.split(",");
		// Expects "lng,lat" with at least two parts; spaces around each number are trimmed.
		return new MyLnglat(Double.parseDouble(strs[0].trim()), Double.parseDouble(strs[1].trim()));
	}

	public static class JinDian {
		private String id, name;
		private MyLnglat lnglat;
		private List<MyLnglat> polygon = new ArrayList<MyLnglat>();

		JinDian(String id, String name, String mapCoordinate, String coordinates) {
			this.id = id;
			this.name = name;
			// Entries without a comma are skipped, so an empty entry between semicolons adds no
			// point and causes no parse error.
			if (mapCoordinate != null && mapCoordinate.contains(","))
				lnglat = parse(mapCoordinate);
			if (coordinates != null)
				for (String s : coordinates.split(";"))
					if (s.contains(","))
						polygon.add(parse(s));
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/** 景点位置 (mapCoordinate)，没有时为 null */
		public MyLnglat getLnglat() {
			return lnglat;
		}
	}
}
