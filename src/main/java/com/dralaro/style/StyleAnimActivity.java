package com.dralaro.style;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dralaro.smart_jinan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate sets the layout, then calls findView() and init(). The
 * "animType" extra picks the enter animation (5 zooms in, any other non-zero slides in).
 */
public abstract class StyleAnimActivity extends FragmentActivity implements
		View.OnClickListener {

	/** Screens that are alive, so one screen can close the others. */
	protected static final List<StyleAnimActivity> screens = new ArrayList<StyleAnimActivity>();

	public abstract int layoutResID();

	public abstract void findView();

	public abstract void init();

	@Override
	public abstract void onClick(View v);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 图片加载只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		int animType = getIntent().getIntExtra("animType", 0);
		if (animType == 5) {
			overridePendingTransition(R.anim.activity_enter_soufang,
					R.anim.activity_yuandian);
		} else if (animType != 0) {
			overridePendingTransition(R.anim.activity_enter_right,
					R.anim.activity_yuandian);
		}
		screens.add(this);
		setContentView(layoutResID());
		findView();
		init();
	}

	@Override
	protected void onDestroy() {
		screens.remove(this);
		super.onDestroy();
	}

	/**
	 * Called by the location receivers once a location is known.
	 */
	public void hasGPS() {
	}
}
