/*
 * Loads the home data with MainTaskAPI when the view is built. Once the data arrives it adds the
 * tag tiles and a child ZNewLianShuJQFragment for the app's relative id. The child exists only
 * after a non-null result, so callBack checks both it and its view before passing the login state
 * on. A result that arrives after the fragment has left its activity is dropped.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.MainTaskAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.MainInfo;
import com.dralaro.view.MainTagView;

/**
 * 城市名片：首页标签图块在上，城市自身的单位页（ZNewLianShuJQFragment）在下。
 */
public class ZNewLianShuCityFragment extends Fragment {

	private LinearLayout ll_tag;
	private TextView tv_tisi;
	private ZNewLianShuJQFragment lianShuJQFragment;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lianshu_city, container, false);
		this.inflater = inflater;
		ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		new MainTaskAPI(mainIF).execute();
		return view;
	}

	/**
	 * A field initializer, so the callback exists before onCreateView starts the task.
	 */
	private MainTaskAPI.MainIF mainIF = new MainTaskAPI.MainIF() {
		@Override
		public void onPostExecute(MainInfo bean) {
			if (getActivity() == null) {
				return;
			}
			if (bean == null) {
				tv_tisi.setText(R.string.str_noData);
				return;
			}
			tv_tisi.setVisibility(View.GONE);
			ll_tag.addView(new MainTagView(getActivity(), bean.getTypeList(),
					inflater).getView());
			lianShuJQFragment = new ZNewLianShuJQFragment(bean.getAppInfo()
					.getRelativeId());
			getChildFragmentManager().beginTransaction()
					.add(R.id.fl_lianshu, lianShuJQFragment).commit();
		}
	};

	/**
	 * 登录状态回调，交给单位页
	 */
	public void callBack(boolean login) {
		if (lianShuJQFragment != null && lianShuJQFragment.getView() != null) {
			lianShuJQFragment.callBack(login);
		}
	}
}
