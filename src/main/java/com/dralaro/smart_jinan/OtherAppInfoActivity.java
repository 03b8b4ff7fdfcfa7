/*
 * Hosts two AppsCityFragment pages in a ViewPager, built with the arguments 1 and 2 plus the
 * "isNew" extra, and switches between them by swipe or by tapping one of the two tab images. init
 * uses vp, so it depends on findView having set it, and it reads isNew before building the adapter
 * because the adapter's constructor passes it to both fragments. Each page selection swaps both
 * tab images to mark the active tab. A child result code of 1 closes this screen too.
 */
package com.dralaro.smart_jinan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.fragments.AppsCityFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;

public class OtherAppInfoActivity extends StyleSlidingBackAnimActivity
		implements View.OnClickListener {

	private ViewPager vp;
	private ImageView bn_city;
	private ImageView bn_jingqu;
	private AppsCityFragment cityFragment;
	private AppsCityFragment jingquFragment;
	private boolean isNew;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_other_app;
	}

	@Override
	public void findView() {
		bn_city = (ImageView) findViewById(R.id.bn_city);
		bn_jingqu = (ImageView) findViewById(R.id.bn_jingqu);
		vp = (ViewPager) findViewById(R.id.vp);
		findViewById(R.id.bn_back).setOnClickListener(this);
		bn_city.setOnClickListener(this);
		bn_jingqu.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Must be read before the adapter is built on the next line; a missing extra gives false.
		isNew=getIntent().getBooleanExtra("isNew", false);
		vp.setAdapter(new AppsAdapter(getSupportFragmentManager()));
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;
		case R.id.bn_city:
			// Position 0 is cityFragment and 1 is jingquFragment, matching AppsAdapter.getItem.
			vp.setCurrentItem(0);
			break;
		case R.id.bn_jingqu:
			vp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Any position other than 0 or 1 leaves both images unchanged.
	 */
	private void viewPagerTitle(int currentItem) {
		switch (currentItem) {
		case 0:
			bn_city.setImageResource(R.drawable.cjtab_02_01b);
			bn_jingqu.setImageResource(R.drawable.cjtab_01_02a);
			break;
		case 1:
			bn_city.setImageResource(R.drawable.cjtab_01_01a);
			bn_jingqu.setImageResource(R.drawable.cjtab_02_02b);
			break;

		default:
			break;
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int currentItem) {
			viewPagerTitle(currentItem);
		}

	}
	/**
	 * Fixed two-page adapter: the constructor creates both fragments once and stores them in the
	 * activity fields, so getItem returns those same instances.
	 */
	private class AppsAdapter extends FragmentPagerAdapter {

		AppsAdapter(FragmentManager fm) {
			super(fm);
			cityFragment = new AppsCityFragment(1,isNew);
			jingquFragment = new AppsCityFragment(2,isNew);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = null;
			switch (position) {
			case 0:
				mFragment = cityFragment;
				break;
			case 1:
				mFragment = jingquFragment;
				break;
			}
			return mFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 closes this activity; any other code is ignored.
		if(resultCode==1)
		{
			finish();
		}
	}
}
