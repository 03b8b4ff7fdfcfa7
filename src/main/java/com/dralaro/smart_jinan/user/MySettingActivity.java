/*
 * Hosts ZNewMySettingFragment in fl_setting and forwards callBack(boolean) to it. init adds the
 * fragment, then registers receivers for com.dralaro.success and com.dralaro.exitLogin, each built
 * with this activity. onDestroy unregisters both.
 */
package com.dralaro.smart_jinan.user;

import android.content.IntentFilter;
import android.view.View;

import com.dralaro.fragments.ZNewMySettingFragment;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 我的：承载 ZNewMySettingFragment，登录和退出登录转给它
 */
public class MySettingActivity extends StyleSlidingBackAnimActivity {
	private ZNewMySettingFragment settingFragment;
	private RegistSuccessReceiver mReceiver;
	private ExitLoginReceiver exitLoginReceiver;

	@Override
	public int layoutResID() {
		return R.layout.activity_my_setting;
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		settingFragment = new ZNewMySettingFragment();
		// commit is asynchronous, so the fragment may not be attached yet when init returns,
		// though settingFragment is already set.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_setting, settingFragment).commit();
		mReceiver = new RegistSuccessReceiver(this);
		registerReceiver(mReceiver, new IntentFilter("com.dralaro.success"));
		exitLoginReceiver = new ExitLoginReceiver(this);
		registerReceiver(exitLoginReceiver, new IntentFilter("com.dralaro.exitLogin"));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * settingFragment is assigned in init, so this forwards safely only after onCreate.
	 */
	public void callBack(boolean isCanRead) {
		settingFragment.callBack(isCanRead);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		unregisterReceiver(exitLoginReceiver);
	}
}
