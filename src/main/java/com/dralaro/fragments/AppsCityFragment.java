/*
 * Lists the apps of one kind fetched by AppListAPI. On a tap it writes the chosen app's key and id
 * into the static Values.DS and DS_ID, opens the matching home screen and closes the host with
 * result 1. The adapter reads appInfos directly, so showList refills that same list in place and
 * notifies. showList and AppsAdapter are package-level so QRCodeFragment reuses them in QR-code
 * mode.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.apis.AppListAPI;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.MainJQActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他应用：kind 1 城市，2 景区。点击切换到该应用的首页。
 */
public class AppsCityFragment extends Fragment {

	private int kind;
	private ListView lv_list;
	private TextView tv_tisi;
	/**
	 * Shared with the adapter by reference, so updates go through clear and addAll; assigning a
	 * new list here would leave the adapter on the old one.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	private BaseAdapter mAdapter;

	/**
	 * isNew comes from the host; both kinds open the same home screens either way.
	 */
	public AppsCityFragment(int kind, boolean isNew) {
		this.kind = kind;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apps_city, container, false);
		lv_list = (ListView) view.findViewById(R.id.lv_list);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		mAdapter = new AppsAdapter(inflater, appInfos, false);
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppInfo app = appInfos.get(position);
				// Stored in static Values before the next screen starts, and they stay set after
				// this activity finishes.
				Values.DS = app.getAppKey();
				Values.DS_ID = app.getId();
				Intent intent;
				// kind 1 opens the city home with isCity true; any other kind opens the scenic
				// home.
				if (kind == 1) {
					intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("isCity", true);
				} else {
					intent = new Intent(getActivity(), MainJQActivity.class);
				}
				intent.putExtra("appName", app.getTitle());
				startActivity(intent);
				// The result is set before finish so the host receives 1 for a switched app.
				getActivity().setResult(1);
				getActivity().finish();
			}
		});
		new AppListAPI(kind, new AppListAPI.AppListIF() {
			@Override
			public void onPostExecute(List<AppInfo> list) {
				showList(tv_tisi, list, appInfos, mAdapter);
			}
		}).execute();
		return view;
	}

	/**
	 * A null or empty list keeps the hint visible with the no-data text and leaves the old items.
	 * Otherwise the hint is hidden and the items replaced.
	 */
	static void showList(TextView tv_tisi, List<AppInfo> list,
			List<AppInfo> appInfos, BaseAdapter adapter) {
		if (list == null || list.size() == 0) {
			tv_tisi.setText(R.string.str_noData);
			return;
		}
		tv_tisi.setVisibility(View.GONE);
		appInfos.clear();
		appInfos.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 应用列表行：名称和图片；qrCode 为 true 时图片是下载二维码
	 */
	static class AppsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AppInfo> appInfos;
		private boolean qrCode;

		AppsAdapter(LayoutInflater inflater, List<AppInfo> appInfos, boolean qrCode) {
			this.inflater = inflater;
			this.appInfos = appInfos;
			this.qrCode = qrCode;
		}

		@Override
		public int getCount() {
			return appInfos.size();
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
			AppInfo app = appInfos.get(position);
			((TextView) view.findViewById(R.id.tv_list_name)).setText(app.getTitle());
			// In QR mode the download QR-code url is used unchanged. Otherwise a non-null title
			// image goes through PicDictToll.getUrl with 300. A null url in either mode shows
			// def_pic_300.
			String url = qrCode ? app.getDownloadQRCode()
					: app.getTitleImageUrl() == null ? null
							: PicDictToll.getUrl(app.getTitleImageUrl(), 300);
			if (url != null) {
				ImageLoader.getInstance().displayImage(url, iv_list_pic);
			} else {
				iv_list_pic.setImageResource(R.drawable.def_pic_300);
			}
			return view;
		}
	}
}
