/*
 * Shows the user's nickname read from the "user" cache above a two-page pager of 游记 and 收藏
 * fragments. The base activity runs findView before init, so the labels and pager already exist
 * when init fills the name, sets the adapter and registers a receiver for the com.dralaro.success
 * broadcast. Tapping a title moves the pager, and every page change recolours both titles through
 * tab, so labels and pager stay in step. The receiver registered in init is released in onDestroy.
 */
package com.dralaro.smart_jinan.user;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.fragments.ShouCangFragment;
import com.dralaro.fragments.YoujiFragment;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.UserInfo;

/**
 * 我的：昵称和两页（游记、收藏）
 */
public class MeActivity extends StyleSlidingBackAnimActivity {
	private TextView tv_name, tv_youji, tv_shoucang;
	private ViewPager vp;
	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_me;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_youji = (TextView) findViewById(R.id.tv_youji);
		tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
		vp = (ViewPager) findViewById(R.id.vp);
		tv_youji.setOnClickListener(this);
		tv_shoucang.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Must run after findView, since it writes into tv_name.
		callBack();
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// The adapter asks for a page only when the fragment manager lacks it, so each
				// fragment is built once per position, not on every swipe.
				return position == 0 ? new YoujiFragment() : new ShouCangFragment();
			}
		});
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tab(position);
			}
		});
		// onPageSelected does not fire for the page shown first, so the titles are coloured here
		// for page 0.
		tab(0);
		mReceiver = new RegistSuccessReceiver(this);
		// Paired with unregisterReceiver in onDestroy; init runs inside onCreate, so mReceiver is
		// set whenever the screen is destroyed after a normal start.
		registerReceiver(mReceiver, new IntentFilter("com.dralaro.success"));
	}

	/** 选中的页标题为主题色 */
	private void tab(int position) {
		tv_youji.setTextColor(getResources().getColor(position == 0 ? R.color.titleBg : R.color.huise_hint));
		tv_shoucang.setTextColor(getResources().getColor(position == 1 ? R.color.titleBg : R.color.huise_hint));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.tv_youji) {
			vp.setCurrentItem(0);
		} else if (id == R.id.tv_shoucang) {
			vp.setCurrentItem(1);
		}
	}

	/** 重新读取用户 */
	public void callBack() {
		UserInfo userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
		// Reads the cache on every call, so a later call shows a user saved after this screen
		// opened; with no cached user the name is blank.
		tv_name.setText(userInfo != null ? userInfo.getNickname() : "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
