/*
 * Builds one list item view that shows a place's name, like count, address, distance and
 * thumbnail, along with two toggle tabs for sorting by nearest or most welcome. setView must run
 * first. It inflates the layout, caches the child views, sets the initial tab from the sortby
 * string and wires the tab taps, which report through ListTiTuOnclick. getView then refills that
 * same cached view from a UnitDetailInfo on each call, so every call returns one shared View.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

// 列表 首页 图标 视图
public class ListTiTuView {
	private Context mContext;
	private View view;
	/**
	 * Receives ZuiJin, HuanYing or Kong on every tab tap, so it must be non-null by the time a tab
	 * can be tapped.
	 */
	private ListTiTuOnclick mListTiTuOnclick;

	private ImageView iv_list_pic;
	private TextView tv_list_name;// 名称
	private TextView tv_list_dianzan;// 点赞数
	private TextView tv_list_juli;// 距离
	private TextView tv_list_dizi;// 地址
	private LinearLayout ll_list_zuijin;
	private TextView iv_list_zuijin;
	private TextView tv_list_zuijin;
	private LinearLayout ll_list_huanying;
	private TextView iv_list_huanying;
	private TextView tv_list_huanying;
	// 0 不选 1最近 2欢迎
	private int mSelectTag = 0;

	// 往里面加载数据所用
	private DisplayImageOptions options;

	public ListTiTuView(Context context, ListTiTuOnclick listTiTuOnclick) {
		mListTiTuOnclick = listTiTuOnclick;
		mContext = context;
		// Loading, empty-URI and failure all fall back to the same def_pic_405 drawable. Images
		// are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.def_pic_405)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.def_pic_405)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.def_pic_405)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setView(LayoutInflater inflater, String sortby) {
		// Inflated with no parent, so the caller attaches the returned view. Each call replaces
		// view and every cached child, and getView fills whatever the last call produced.
		view = inflater.inflate(R.layout.daolan_view_list_titu2, null);
		iv_list_pic = (ImageView) view.findViewById(R.id.iv_list_pic);
		tv_list_name = (TextView) view.findViewById(R.id.tv_list_name);
		tv_list_dianzan = (TextView) view.findViewById(R.id.tv_list_dianzan);
		tv_list_juli = (TextView) view.findViewById(R.id.tv_list_juli);
		tv_list_dizi = (TextView) view.findViewById(R.id.tv_list_dizi);
		ll_list_zuijin = (LinearLayout) view.findViewById(R.id.ll_list_zuijin);
		iv_list_zuijin = (TextView) view.findViewById(R.id.iv_list_zuijin);
		tv_list_zuijin = (TextView) view.findViewById(R.id.tv_list_zuijin);
		ll_list_huanying = (LinearLayout) view
				.findViewById(R.id.ll_list_huanying);
		iv_list_huanying = (TextView) view.findViewById(R.id.iv_list_huanying);
		tv_list_huanying = (TextView) view.findViewById(R.id.tv_list_huanying);

		// Only the exact strings distance and favor select a tab; null, an empty string or any
		// other value leaves both tabs unselected (0).
		if (sortby != null && sortby.equals("distance")) {
			mSelectTag = 1;
		} else if (sortby != null && sortby.equals("favor")) {
			mSelectTag = 2;
		} else {
			mSelectTag = 0;
		}

		// Paints the initial state without calling the listener, since the caller already knows
		// the sort it passed in.
		BgChange(mSelectTag);

		ll_list_zuijin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected tab clears it and calls Kong; otherwise this tab becomes
				// selected even if the other one was. For example, from 2 a tap here gives 1 and
				// ZuiJin, and a second tap gives 0 and Kong.
				if (mSelectTag == 1) {
					mSelectTag = 0;
					mListTiTuOnclick.Kong();
				} else {
					mSelectTag = 1;
					mListTiTuOnclick.ZuiJin();
				}
				BgChange(mSelectTag);
			}
		});

		ll_list_huanying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle with value 2: from 0 or 1 a tap gives 2 and HuanYing, and from 2 it
				// gives 0 and Kong.
				if (mSelectTag == 2) {
					mSelectTag = 0;
					mListTiTuOnclick.Kong();
				} else {
					mSelectTag = 2;
					mListTiTuOnclick.HuanYing();
				}
				BgChange(mSelectTag);
			}
		});
	}

	// 获取赋值好的视图
	public View getView(UnitDetailInfo unitInfo) {
		tv_list_name.setText(unitInfo.getUnit_name());

		tv_list_dianzan.setText(unitInfo.getSaygood());
		// A null like count is shown as 0.
		if (unitInfo.getSaygood() == null) {
			tv_list_dianzan.setText("0");
		}
		tv_list_dizi.setText(unitInfo.getAddress());
		// Both coordinates must be parseable decimal strings; a null or malformed value throws
		// before the distance and image are set.
		double lat1 = Double.parseDouble(unitInfo.getLatitude());
		double lng1 = Double.parseDouble(unitInfo.getLongitude());
		// Distance is measured from the LocationInfo singleton's position at the moment of this
		// call and changes only when getView runs again.
		double lat = LocationInfo.getInstance().getLat();
		double lng = LocationInfo.getInstance().getLng();
		tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
		if (unitInfo.getThumb_url() != null) {
			ImageLoader
					.getInstance()
					.displayImage(
							PicDictToll.getUrl(unitInfo.getThumb_url(), 405),
							iv_list_pic, options);
		} else {
			// Setting the placeholder directly also replaces any image left on this shared view by
			// a previous item.
			iv_list_pic.setImageResource(R.drawable.def_pic_405);
		}
		return view;
	}

	// 顶部标签背景改变
	private void BgChange(int tag) {
		// One tab is highlighted for 1 or 2 and none for 0. Any other value matches no case and
		// leaves the tabs as they were.
		switch (tag) {
		case 0:
			// 最近 默认
			ll_list_zuijin.setBackgroundResource(R.drawable.f_tab_l_b);
			iv_list_zuijin.setBackgroundResource(R.drawable.f_icon2_01b);
			tv_list_zuijin.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
			// 欢迎
			ll_list_huanying.setBackgroundResource(R.drawable.f_tab_r_a);
			iv_list_huanying.setBackgroundResource(R.drawable.f_icon2_02b);
			tv_list_huanying.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
			break;
		case 1:
			// 最近 点击
			ll_list_zuijin.setBackgroundResource(R.drawable.f_tab_l_a);
			iv_list_zuijin.setBackgroundResource(R.drawable.f_icon2_01a);
			tv_list_zuijin.setTextColor(mContext.getResources().getColor(
					R.color.baise));
			// 欢迎 默认
			ll_list_huanying.setBackgroundResource(R.drawable.f_tab_r_a);
			iv_list_huanying.setBackgroundResource(R.drawable.f_icon2_02b);
			tv_list_huanying.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
			break;
		case 2:
			// 最近 默认
			ll_list_zuijin.setBackgroundResource(R.drawable.f_tab_l_b);
			iv_list_zuijin.setBackgroundResource(R.drawable.f_icon2_01b);
			tv_list_zuijin.setTextColor(mContext.getResources().getColor(
					R.color.titleBg));
			// 欢迎 点击
			ll_list_huanying.setBackgroundResource(R.drawable.f_tab_r_b);
			iv_list_huanying.setBackgroundResource(R.drawable.f_icon2_02a);
			tv_list_huanying.setTextColor(mContext.getResources().getColor(
					R.color.baise));
			break;
		}
	}

	// 响应方法
	public interface ListTiTuOnclick {
		/**
		 * 最近被点击
		 */
		public void ZuiJin();

		/**
		 * 欢迎被点击
		 */
		public void HuanYing();

		/**
		 * 取消点击
		 */
		public void Kong();
	}

}
