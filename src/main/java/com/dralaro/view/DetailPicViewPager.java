/*
 * Wraps a given ViewPager to show a list of pictures with a row of dots, or hides it and shows a
 * default image when there are none. The constructor builds one dot per picture, an adapter that
 * creates an ImageView per page, and a page listener that recolors the dots. setZidong drives
 * auto-play through a Handler that reposts the next Runnable to itself.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 详情图片轮播：圆点指示，无图时显示默认图，可自动播放
 */
public class DetailPicViewPager {
	/** 自动播放间隔 */
	private static final long DELAY = 3000;

	private ViewPager vp_pic;
	private View[] points;
	private List<ImageInfo> images;
	private boolean zidong = false;
	private Handler handler = new Handler();

	/**
	 * Advances one page and wraps: with 3 pictures on page 2, (2 + 1) % 3 gives page 0; it then
	 * reposts itself, so it runs until removeCallbacks.
	 */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			vp_pic.setCurrentItem((vp_pic.getCurrentItem() + 1) % images.size());
			handler.postDelayed(this, DELAY);
		}
	};

	public DetailPicViewPager(final Context context, ImageView iv_def,
			LinearLayout ll_point, ViewPager vp_pic, List<ImageInfo> images) {
		this.vp_pic = vp_pic;
		this.images = images;
		// No pictures: only the default image shows.
		if (images == null || images.size() == 0) {
			iv_def.setVisibility(View.VISIBLE);
			vp_pic.setVisibility(View.GONE);
			// Returning here leaves points null and no adapter set; setZidong then keeps auto-play
			// off because the list is empty.
			return;
		}
		iv_def.setVisibility(View.GONE);
		vp_pic.setVisibility(View.VISIBLE);

		ll_point.removeAllViews();
		points = new View[images.size()];
		int size = CCM_Dip_Px.dip2px(context, 6);
		for (int i = 0; i < points.length; i++) {
			points[i] = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Half a dot's size on each side makes the gap between neighbouring dots one dot wide.
			lp.setMargins(size / 2, 0, size / 2, 0);
			ll_point.addView(points[i], lp);
		}
		// Highlights the first dot to match page 0 before any page change is heard.
		setPoint(0);

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_590)
				.showImageForEmptyUri(R.drawable.def_pic_590)
				.showImageOnFail(R.drawable.def_pic_590).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		vp_pic.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return DetailPicViewPager.this.images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each page fetches its thumbnail at the 590 size through PicDictToll; the pager
				// removes the view again in destroyItem, so only pages near the current one hold
				// images.
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(DetailPicViewPager.this.images.get(position).getThumb_url(), 590),
						iv, options);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_pic.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
		});
	}

	/** 当前页的圆点为白色，其余为灰色 */
	private void setPoint(int index) {
		for (int i = 0; i < points.length; i++) {
			points[i].setBackgroundColor(i == index ? Color.WHITE : Color.GRAY);
		}
	}

	/** 自动播放开关 */
	public void setZidong(boolean zidong) {
		// Removing first means repeated calls never stack two timers.
		handler.removeCallbacks(next);
		// Auto-play needs at least two pictures to move.
		this.zidong = zidong && images != null && images.size() > 1;
		if (this.zidong) {
			handler.postDelayed(next, DELAY);
		}
	}

	public boolean isZidong() {
		return zidong;
	}
}
