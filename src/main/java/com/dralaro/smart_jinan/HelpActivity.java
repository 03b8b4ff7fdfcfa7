/*
 * Pages through the PAGES strings with a ViewPager whose adapter builds one TextView per page on
 * demand. Only the last page gets the "立即体验" line and this activity as its click listener, so
 * onClick runs only from there. It opens MainActivity (with isCity) when the "type" extra is 1 or
 * missing, otherwise MainJQActivity. It then finishes, so back does not return to help.
 */
package com.dralaro.smart_jinan;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.Values;

/**
 * First-launch help pages. The last page opens the main screen for the app type and closes help.
 */
public class HelpActivity extends StyleAnimActivity {

	private static final String[] PAGES = { "首页：推荐、附近和分类浏览",
			"地图与语音导览：查看周边，跟着位置听讲解", "行程与我的：规划行程，收藏和分享" };

	private ViewPager vp_help;

	@Override
	public int layoutResID() {
		return R.layout.activity_help;
	}

	@Override
	public void findView() {
		vp_help = (ViewPager) findViewById(R.id.vp_help);
	}

	@Override
	public void init() {
		vp_help.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so the key compared here is that
				// view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView tv = new TextView(HelpActivity.this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
				tv.setTextColor(Color.DKGRAY);
				if (position == PAGES.length - 1) {
					tv.setText(PAGES[position] + "\n\n立即体验");
					tv.setOnClickListener(HelpActivity.this);
				} else {
					tv.setText(PAGES[position]);
				}
				container.addView(tv);
				return tv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view built in instantiateItem once the pager drops the page.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (getIntent().getIntExtra("type", 1) == 1) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("isCity", true);
		} else {
			intent = new Intent(this, MainJQActivity.class);
		}
		intent.putExtra("appName", Values.APPNAME);
		intent.putExtra("isMain", true);
		startActivity(intent);
		finish();
	}
}
