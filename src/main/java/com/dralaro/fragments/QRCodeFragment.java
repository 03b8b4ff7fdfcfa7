/*
 * Shows the download QR codes for the apps of one kind by reusing AppsCityFragment's layout,
 * showList and AppsAdapter with qrCode true. The AppInfo list is owned here and shared with the
 * adapter by reference, and showList copies AppListAPI's result into it. Rows have no click
 * handler.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.apis.AppListAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载二维码：kind 1 城市，2 景区。
 */
public class QRCodeFragment extends Fragment {

	private int kind;
	private TextView tv_tisi;
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	private BaseAdapter mAdapter;

	public QRCodeFragment(int kind) {
		this.kind = kind;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apps_city, container, false);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		mAdapter = new AppsCityFragment.AppsAdapter(inflater, appInfos, true);
		((ListView) view.findViewById(R.id.lv_list)).setAdapter(mAdapter);
		new AppListAPI(kind, new AppListAPI.AppListIF() {
			@Override
			public void onPostExecute(List<AppInfo> list) {
				AppsCityFragment.showList(tv_tisi, list, appInfos, mAdapter);
			}
		}).execute();
		return view;
	}
}
