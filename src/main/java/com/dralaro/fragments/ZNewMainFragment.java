/*
 * Builds the home page from data the host pushes in through init. init can come before or after
 * the view exists: it stores the data and sets hasInit, and whichever of init or onCreateView runs
 * second calls setView. setView clears and rebuilds ll_main each time: header image, tags, then
 * the nearby and popular modes. The login state is read lazily from the user cache and reset
 * through callBack.
 */
package com.dralaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.smart_jinan.NewsListActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitListActivity;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.ZNewMainModeView;
import com.dralaro.view.ZNewMainTagView;
import com.dralaro.view.ZNewMainTiTuView;

import java.io.Serializable;
import java.util.List;

/**
 * 首页：题图、四个标签、各推荐模版。数据由宿主 init 传入，可能为 null。
 */
public class ZNewMainFragment extends Fragment {

	private Context mContext;
	private LinearLayout ll_main;
	private TextView tv_title, tv_tisi;
	private ZNewMainTiTuView tiTuView;
	private UserInfo userInfo;

	private boolean isCity;
	private MainInfo mainInfo;
	private String name;
	// init may arrive before the view exists; setView then runs from onCreateView.
	private boolean hasInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_znew_main, container, false);
		// Kept so that a later init can build its inflater from this context.
		mContext = getActivity();
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		if (hasInit) {
			setView(inflater);
		}
		return view;
	}

	public void init(boolean isCity, MainInfo bean, String name) {
		this.isCity = isCity;
		this.mainInfo = bean;
		this.name = name;
		hasInit = true;
		// ll_main is null until onCreateView, so this branch only runs when the view already
		// exists.
		if (ll_main != null) {
			setView(LayoutInflater.from(mContext));
		}
	}

	private void setView(LayoutInflater inflater) {
		// Clearing first lets a repeated init replace the page instead of adding a second copy.
		ll_main.removeAllViews();
		if (name != null) {
			tv_title.setText(name);
		}
		// The title is already set, so the name still shows above the no-data hint.
		if (mainInfo == null) {
			tv_tisi.setText(R.string.str_noData);
			return;
		}
		tv_tisi.setVisibility(View.GONE);

		// Kept in a field because the like action calls back into this view.
		tiTuView = new ZNewMainTiTuView(mContext, tiTuOnclick);
		tiTuView.setView(inflater, mainInfo);
		ll_main.addView(tiTuView.getView());

		ll_main.addView(new ZNewMainTagView(mContext, isCity, mainInfo, inflater)
				.getView());

		addMode(inflater, "附近推荐", "distance", mainInfo.getNearList());
		addMode(inflater, "热门推荐", "favor", mainInfo.getPromoteList());
	}

	/**
	 * A mode view shows up to four units; an empty list is left out.
	 */
	private void addMode(LayoutInflater inflater, String biao, String sortby,
			List<UnitDetailInfo> infos) {
		if (infos == null || infos.isEmpty()) {
			return;
		}
		ll_main.addView(new ZNewMainModeView(mContext, biao, sortby, "查看更多",
				mainInfo.getTypeList(), infos, inflater).getView());
	}

	private ZNewMainTiTuView.ZNewMainTiTuOnclick tiTuOnclick = new ZNewMainTiTuView.ZNewMainTiTuOnclick() {

		@Override
		public void dianZan() {
			// Without a cached user the like opens LoginActivity instead.
			if (!isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				tiTuView.dianZan(userInfo);
			}
		}

		@Override
		public void search() {
		}

		@Override
		public void menu(int categoryId, int id, String title) {
			// categoryId 1 opens a unit list sorted by distance with the full menu, 2 opens the
			// news list, and other ids do nothing.
			switch (categoryId) {
			case 1:
				Intent intent = new Intent(mContext, ZNewUnitListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("id", id);
				intent.putExtra("sortby", "distance");
				intent.putExtra("menu", (Serializable) mainInfo.getTypeList());
				startActivity(intent);
				break;
			case 2:
				// 保存上次阅读时间，供列表判断新帖
				ACache aCache = ACache.get(mContext, "rdata");
				// Any previous visit time is copied to DS plus "old" before the current time
				// overwrites DS, so two times are kept per app.
				String rdata = aCache.getAsString(Values.DS);
				if (rdata != null) {
					aCache.put(Values.DS + "old", rdata);
				}
				aCache.put(Values.DS, new CCM_DateTime().Datetime2());
				Intent intent1 = new Intent(mContext, NewsListActivity.class);
				intent1.putExtra("title", title);
				intent1.putExtra("id", id);
				startActivity(intent1);
				break;
			}
		}
	};

	private boolean isLogin() {
		// Cached after the first successful read; while the cache holds no user, each call reads
		// it again.
		if (userInfo == null) {
			userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
		}
		return userInfo != null;
	}

	/**
	 * 登录状态回调
	 */
	public void callBack(boolean login) {
		// With no context yet, userInfo is left null, and isLogin reads the cache later.
		if (login && mContext != null) {
			userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
		} else {
			userInfo = null;
		}
	}
}
