/*
 * Adds a ZNewLianShuCityFragment to fl_city and, while alive, listens for the com.dralaro.success
 * broadcast; callBack passes the login success to the fragment as callBack(true).
 */
package com.dralaro.smart_jinan;

import android.content.IntentFilter;
import android.view.View;

import com.dralaro.fragments.ZNewLianShuCityFragment;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 城市名片：承载 ZNewLianShuCityFragment
 */
public class LianShuCityActivity extends StyleSlidingBackAnimActivity {
	private ZNewLianShuCityFragment cityFragment;
	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_lian_shu_city;
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		cityFragment = new ZNewLianShuCityFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_city, cityFragment).commit();
		mReceiver = new RegistSuccessReceiver(this);
		// Paired with the unregister in onDestroy. callBack relies on cityFragment, which is set
		// just above.
		registerReceiver(mReceiver, new IntentFilter("com.dralaro.success"));
	}

	@Override
	public void onClick(View v) {
	}

	/** 登录成功 */
	public void callBack() {
		cityFragment.callBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
