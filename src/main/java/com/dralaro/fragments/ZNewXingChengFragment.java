/*
 * Plans trips in two ways. The query form starts XingChengDetailActivity with type 1 and the typed
 * days, start and end. The list shows trips saved as serialized files under the .data folder and
 * opens the tapped one with type 3. loadSaved rebuilds the list in onResume and again whenever the
 * fragment is shown after being hidden, so trips saved elsewhere appear on return. guideInfos and
 * the adapter's titles are filled in the same loop, which keeps list positions aligned with
 * guideInfos for the click handler.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.XingChengDetailActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 行程：查询表单（天数、开始、结束时间）和已保存的行程列表。
 */
public class ZNewXingChengFragment extends Fragment implements View.OnClickListener {

	private EditText et_tt, et_st, et_et;
	private ListView lv_xingcheng;
	/**
	 * Parallel to the list rows: row n shows the file name of guideInfos[n].
	 */
	private List<GuideInfo> guideInfos = new ArrayList<GuideInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xingcheng, container, false);
		et_tt = (EditText) view.findViewById(R.id.et_tt);
		et_st = (EditText) view.findViewById(R.id.et_st);
		et_et = (EditText) view.findViewById(R.id.et_et);
		lv_xingcheng = (ListView) view.findViewById(R.id.lv_xingcheng);
		view.findViewById(R.id.bn_chaxun).setOnClickListener(this);
		lv_xingcheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), XingChengDetailActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("data", guideInfos.get(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSaved();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadSaved();
		}
	}

	/**
	 * 读取 .data 下保存的行程
	 */
	private void loadSaved() {
		// Cleared first so that repeated resumes don't duplicate rows. Files that are not
		// GuideInfo are skipped in both lists, which keeps them aligned. A missing folder gives a
		// null array and an empty list.
		guideInfos.clear();
		List<String> titles = new ArrayList<String>();
		File[] files = new File(Values.SDCARD_FILE(".data")).listFiles();
		if (files != null) {
			for (File f : files) {
				Object o = Cai_Serializable_File.readFile2(f.getPath());
				if (o instanceof GuideInfo) {
					guideInfos.add((GuideInfo) o);
					// queDing names the file after the title; a guide saved without one stays listable
					titles.add(f.getName());
				}
			}
		}
		lv_xingcheng.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onClick(View v) {
		String tt = et_tt.getText().toString().trim();
		String st = et_st.getText().toString().trim();
		String et = et_et.getText().toString().trim();
		// All three fields are required; trimming makes input of only spaces count as empty.
		if (tt.equals("") || st.equals("") || et.equals("")) {
			Utils.showToast(getActivity(), "请填写天数、开始和结束时间");
			return;
		}
		Intent intent = new Intent(getActivity(), XingChengDetailActivity.class);
		intent.putExtra("type", 1);
		// The day count goes as an int, e.g. "3" becomes 3; the two times are passed as typed
		// strings.
		intent.putExtra("tt", Integer.parseInt(tt));
		intent.putExtra("st", st);
		intent.putExtra("et", et);
		startActivity(intent);
	}
}
