/*
 * Shows a row of labels for the unit menus (categoryId 1) and lists the nearby units of the
 * selected one, asked from ListTask sorted by distance from LocationInfo. Picking a label recolors
 * the labels, stores menuId and starts a load. A result is applied only if menuId is unchanged and
 * the fragment is still attached. The first label is clicked in code so a list appears at once,
 * and hasGPS reloads the current menu.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.apis.ListTask;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边地图：所选菜单类型的附近单位（地图标记以列表显示，点击打开单位）。
 */
public class ZNewMapMFragment extends Fragment {

	private String name;
	private List<MenuInfo> typeList;
	private LayoutInflater inflater;
	private LinearLayout ll_menu;
	private TextView tv_tisi;
	/**
	 * Holds only the labels actually added, so index 0 is the first unit menu, not the first entry
	 * of typeList.
	 */
	private List<TextView> menuViews = new ArrayList<TextView>();
	private List<UnitDetailInfo> units = new ArrayList<UnitDetailInfo>();
	private BaseAdapter mAdapter;
	// 当前选中的菜单id，-1 表示没有可选菜单
	private int menuId = -1;

	public ZNewMapMFragment(String name, List<MenuInfo> typeList) {
		this.name = name;
		this.typeList = typeList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_map_m, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(name);
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
		mAdapter = new MapAdapter();
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ZNewUnitDetailActivity.class);
				intent.putExtra("id", units.get(position).getUnit_id());
				intent.putExtra("title", units.get(position).getUnit_name());
				startActivity(intent);
			}
		});
		// 只有单位类菜单（categoryId 1）可在地图上显示
		if (typeList != null) {
			for (final MenuInfo menu : typeList) {
				if (menu.getCategoryId() != 1) {
					continue;
				}
				final TextView tv = new TextView(getActivity());
				tv.setText(menu.getTitle());
				// setPadding takes pixels, so this 20 is not scaled by screen density.
				tv.setPadding(20, 20, 20, 20);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choose(tv, menu.getId());
					}
				});
				menuViews.add(tv);
				ll_menu.addView(tv);
			}
		}
		if (menuViews.size() > 0) {
			// performClick runs the same listener as a tap, selecting and loading the first menu.
			menuViews.get(0).performClick();
		} else {
			// With no unit menu, menuId stays -1 and hasGPS never loads.
			tv_tisi.setText(R.string.str_noData);
		}
		return view;
	}

	private void choose(TextView selected, int id) {
		for (TextView tv : menuViews) {
			// Only the selected label gets the highlight color; every other label is reset to the
			// normal color.
			tv.setTextColor(getResources().getColor(
					tv == selected ? R.color.text_juhuang : R.color.text_hei));
		}
		menuId = id;
		load();
	}

	/**
	 * 按当前位置取所选类型最近的单位
	 */
	private void load() {
		// Captures the menu this request belongs to, for comparison with menuId when the result
		// returns.
		final int id = menuId;
		new ListTask(false, id, "distance", 1, 20, 0, LocationInfo
				.getInstance().getLat(), LocationInfo.getInstance().getLng(),
				null, new ListTask.listIF() {
					@Override
					public void onPostExecute(List<UnitDetailInfo> list, int totalCounts) {
						// 期间又换了类型时丢弃旧结果
						if (id != menuId || getActivity() == null) {
							return;
						}
						// Old units are cleared in both branches, so an empty or failed load shows
						// no stale rows.
						units.clear();
						if (list == null || list.size() == 0) {
							tv_tisi.setVisibility(View.VISIBLE);
							tv_tisi.setText(R.string.str_noData);
						} else {
							tv_tisi.setVisibility(View.GONE);
							units.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}
				}).execute();
	}

	/**
	 * 位置更新：按新位置重新加载
	 */
	public void hasGPS() {
		// Needs a selected menu and a live view; otherwise the update is ignored.
		if (menuId != -1 && getView() != null) {
			load();
		}
	}

	/**
	 * An inner class, so it reads the fragment's units and inflater directly.
	 */
	private class MapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.daolan_item_list2, null);
			view.findViewById(R.id.ll_list_dianzan).setVisibility(View.GONE);
			ImageView iv_list_pic = (ImageView) view.findViewById(R.id.iv_list_pic);
			UnitDetailInfo info = units.get(position);
			((TextView) view.findViewById(R.id.tv_list_name)).setText(info.getUnit_name());
			((TextView) view.findViewById(R.id.tv_list_dizi)).setText(Cai_Null
					.setText(info.getAddress()));
			// Coordinates are strings; a null or blank value in either one skips the distance.
			if (info.getLatitude() != null && info.getLongitude() != null
					&& !info.getLatitude().equals("") && !info.getLongitude().equals("")) {
				((TextView) view.findViewById(R.id.tv_list_juli)).setText(new LatLngToM()
						.gps2String(Double.parseDouble(info.getLatitude()),
								Double.parseDouble(info.getLongitude()),
								LocationInfo.getInstance().getLat(),
								LocationInfo.getInstance().getLng()));
			}
			// A thumb url goes through PicDictToll.getUrl with 300; no thumb shows the def_pic_300
			// placeholder.
			if (info.getThumb_url() != null) {
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(info.getThumb_url(), 300), iv_list_pic);
			} else {
				iv_list_pic.setImageResource(R.drawable.def_pic_300);
			}
			return view;
		}
	}
}
