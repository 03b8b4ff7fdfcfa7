/*
 * Shows two QRCodeFragment pages, built with 1 and 2, in a ViewPager driven by two image tabs.
 * Tapping a tab moves the pager, and each page change swaps the drawables of both tabs to mark the
 * selected one.
 */
package com.dralaro.smart_jinan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.fragments.QRCodeFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;

public class QRCodeActivity extends StyleSlidingBackAnimActivity implements
		View.OnClickListener {

	private ViewPager vp;
	private ImageView bn_jingqu;
	private ImageView bn_city;
	private ImageView bn_back;

	/**
	 * Both are created by AppsAdapter's constructor, and getItem returns these same instances
	 * every time.
	 */
	private QRCodeFragment cityFragment;
	private QRCodeFragment jingquFragment;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_other_app;
	}

	@Override
	public void findView() {
		bn_back = (ImageView) findViewById(R.id.bn_back);
		bn_city = (ImageView) findViewById(R.id.bn_city);
		bn_jingqu = (ImageView) findViewById(R.id.bn_jingqu);
		
		vp = (ViewPager) findViewById(R.id.vp);

		bn_back.setOnClickListener(this);
		bn_city.setOnClickListener(this);
		bn_jingqu.setOnClickListener(this);
		
	}

	@Override
	public void init() {
		vp.setAdapter(new AppsAdapter(getSupportFragmentManager()));
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bn_back) {
			finish();
		} else if (id == R.id.bn_city) {
			vp.setCurrentItem(0);
		} else if (id == R.id.bn_jingqu) {
			vp.setCurrentItem(1);
		}

	}

	/**
	 * Page 0 pairs with bn_city and page 1 with bn_jingqu, matching onClick; any other position
	 * changes nothing.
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
		}
	}

	/**
	 * Exactly two pages; getItem returns null for any other position.
	 */
	private class AppsAdapter extends FragmentPagerAdapter {
		AppsAdapter(FragmentManager fm) {
			super(fm);
			cityFragment = new QRCodeFragment(1);
			jingquFragment = new QRCodeFragment(2);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = cityFragment;
				break;
			case 1:
				fragment = jingquFragment;
				break;

			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No titles; the image tabs label the pages.
			return null;
		}
	}

	/**
	 * Only selection is handled; scroll events are ignored.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			viewPagerTitle(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

}
