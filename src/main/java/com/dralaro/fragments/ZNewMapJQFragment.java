/*
 * Lists the scenic spots of the offline data pack with their distance from the current position
 * and marks the spot the user is in. onCreate loads the spots and starts MyLoctionService only
 * when the pack exists. It also registers receivers, built with this fragment, for the location
 * and icon update actions. loctionUpdate and checkIcon read the values they need from shared
 * preferences, and onDestroy unregisters both receivers and stops the service.
 */
package com.dralaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MyLnglat;
import com.dralaro.data.JQTool;
import com.dralaro.services.MyCheckIconReceiver;
import com.dralaro.services.MyLoctionService;
import com.dralaro.services.MyLoctionUpdateReceiver;
import com.dralaro.smart_jinan.JQDetailActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音导览：离线数据包的景点（地图标记以列表显示），标出当前景点和当前位置。
 */
public class ZNewMapJQFragment extends Fragment {

	private Context mContext;
	private String title;
	private TextView tv_loc, tv_tisi;
	private ListView lv_list;
	private BaseAdapter mAdapter;
	/**
	 * Replaced at most once, in onCreate; the adapter reads this field on each call, so it sees
	 * the loaded list.
	 */
	private List<MapDataTools.JinDian> jinDians = new ArrayList<MapDataTools.JinDian>();
	private CCM_SharePreference sp;
	/** 当前景点在列表中的下标，-1 为无 */
	private int current = -1;
	/** 当前位置（百度坐标，同 LocationInfo），没有导览定位时用 LocationInfo */
	private double lat, lng;

	private MyLoctionUpdateReceiver loctionUpdateReceiver;
	private MyCheckIconReceiver checkIconReceiver;

	public ZNewMapJQFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		sp = new CCM_SharePreference(mContext);
		// Starting from LocationInfo lets distances show before any location update arrives.
		lat = LocationInfo.getInstance().getLat();
		lng = LocationInfo.getInstance().getLng();
		// 数据包由宿主先经 JQTool 检查/下载（JD_PATH 为其景区）；没有数据包时只显示提示
		if (JQTool.isHasData(Values.JD_PATH)) {
			jinDians = MapDataTools.getMapDataTools(mContext).getJinDians();
			mContext.startService(new Intent(mContext, MyLoctionService.class));
		}
		// Registered even without a data pack, so onDestroy can unregister both unconditionally.
		loctionUpdateReceiver = new MyLoctionUpdateReceiver(this);
		mContext.registerReceiver(loctionUpdateReceiver, new IntentFilter(
				Values.MY_IF_LOC_UPDATE));
		checkIconReceiver = new MyCheckIconReceiver(this);
		mContext.registerReceiver(checkIconReceiver, new IntentFilter(
				Values.MY_IF_ICON_UPDATE));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_jq, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		tv_loc = (TextView) view.findViewById(R.id.tv_loc);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		lv_list = (ListView) view.findViewById(R.id.lv_list);
		// onCreate has already run, so the list is loaded or still empty here.
		if (jinDians.size() == 0) {
			tv_tisi.setText(R.string.str_noData);
		} else {
			tv_tisi.setVisibility(View.GONE);
		}
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return jinDians.size();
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
				View v = inflater.inflate(R.layout.daolan_item_list2, null);
				v.findViewById(R.id.ll_list_dianzan).setVisibility(View.GONE);
				v.findViewById(R.id.iv_list_pic).setVisibility(View.GONE);
				MapDataTools.JinDian jd = jinDians.get(position);
				TextView tv_list_name = (TextView) v.findViewById(R.id.tv_list_name);
				tv_list_name.setText(jd.getName());
				// Spot coordinates go through gToB to match lat and lng; a spot without
				// coordinates shows no distance.
				MyLnglat ll = jd.getLnglat();
				if (ll != null) {
					LatLng b = new BaiDuLatLng().gToB(ll.getLat(), ll.getLng());
					((TextView) v.findViewById(R.id.tv_list_juli)).setText(new LatLngToM()
							.gps2String(b.latitude, b.longitude, lat, lng));
				}
				// 当前所在景点
				if (position == current) {
					tv_list_name.setTextColor(getResources().getColor(R.color.text_juhuang));
					((TextView) v.findViewById(R.id.tv_list_dizi)).setText("当前景点");
				}
				return v;
			}
		};
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(mContext, JQDetailActivity.class);
				intent.putExtra("enterType", 2);
				// number is the zero-based list position, while the saved jingdianNum is
				// one-based.
				intent.putExtra("tagId", jinDians.get(position).getId());
				intent.putExtra("number", position);
				intent.putExtra("JQname", jinDians.get(position).getName());
				intent.putExtra("appId", Values.DS_ID);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 进入景点：MyLoctionService 保存的 jingdianNum 从 1 开始
	 */
	public void checkIcon() {
		// A missing value reads as 0 and gives -1, so no row is marked; for example, jingdianNum 3
		// marks and scrolls to position 2.
		current = sp.readInt("jingdianNum", 0) - 1;
		// Before the view exists, current is still stored and shows when the adapter first draws.
		if (lv_list != null) {
			mAdapter.notifyDataSetChanged();
			if (current >= 0) {
				lv_list.setSelection(current);
			}
		}
	}

	/**
	 * 位置更新：显示位置并刷新距离
	 */
	public void loctionUpdate() {
		String sLat = sp.readString("loc_lat", null);
		String sLng = sp.readString("loc_lng", null);
		// Without both saved values the previous position stays.
		if (sLat == null || sLng == null) {
			return;
		}
		LatLng b = new BaiDuLatLng().gToB(Double.parseDouble(sLat), Double.parseDouble(sLng));
		lat = b.latitude;
		lng = b.longitude;
		// An update before the view exists only changes lat and lng, which the list uses when it
		// is drawn.
		if (tv_loc != null) {
			// The label shows the raw saved values, longitude first, while distances use the
			// converted pair.
			tv_loc.setText("当前位置：" + sLng + "," + sLat);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(loctionUpdateReceiver);
		mContext.unregisterReceiver(checkIconReceiver);
		mContext.stopService(new Intent(mContext, MyLoctionService.class));
	}
}
