/*
 * Lists units with coordinates, taken from the "info" extra or from addUnits calls by subclasses;
 * each row shows the name and the distance from the current LocationInfo position. units is the
 * single list behind both the adapter and the click handler, so a row's position indexes it
 * directly. A tap opens LianShuJQActivity for unit_type "1" and UnitDetailActivity otherwise,
 * passing id and title.
 */
package com.dralaro.smart_jinan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元地图：标注为列表（名称和离用户的距离），点击标注打开该单元。
 * "info" 为一个单元或单元列表（行程）。
 */
public class MapDActivity extends StyleSlidingBackAnimActivity {
	/**
	 * Holds only units with both latitude and longitude. addUnits appends, so repeated calls
	 * accumulate.
	 */
	private List<UnitDetailInfo> units = new ArrayList<UnitDetailInfo>();
	private BaseAdapter mAdapter;

	@Override
	public int layoutResID() {
		return R.layout.activity_map_d;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_list_back).setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_list_title)).setText(title != null ? title : "地图");
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		mAdapter = new MyAdapter();
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UnitDetailInfo info = units.get(position);
				Intent intent = new Intent(MapDActivity.this, "1".equals(info.getUnit_type())
						? LianShuJQActivity.class : UnitDetailActivity.class);
				intent.putExtra("id", info.getUnit_id());
				intent.putExtra("title", info.getUnit_name());
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		Serializable info = getIntent().getSerializableExtra("info");
		// A List is taken as a trip's units. Any other non-null value must be a single
		// UnitDetailInfo. A missing extra leaves the list empty.
		if (info instanceof List) {
			addUnits((List<UnitDetailInfo>) info);
		} else if (info != null) {
			List<UnitDetailInfo> one = new ArrayList<UnitDetailInfo>();
			one.add((UnitDetailInfo) info);
			addUnits(one);
		}
	}

	/** 加入有坐标的单元作为标注 */
	protected void addUnits(List<UnitDetailInfo> list) {
		for (UnitDetailInfo u : list) {
			// Skipping units without coordinates means getView always has coordinate strings to
			// parse for the distance.
			if (!Utils.isEmpty(u.getLatitude()) && !Utils.isEmpty(u.getLongitude())) {
				units.add(u);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_list_back) {
			finish();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads units by position, so getItem does not return the unit.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MapDActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			// The distance is computed when the row is bound, from the unit's coordinates and the
			// latest position in LocationInfo. It changes only when the row is redrawn.
			UnitDetailInfo u = units.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(u.getUnit_name());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(new LatLngToM().gps2String(
					Double.parseDouble(u.getLatitude()), Double.parseDouble(u.getLongitude()),
					LocationInfo.getInstance().getLat(), LocationInfo.getInstance().getLng()));
			return convertView;
		}
	}
}
