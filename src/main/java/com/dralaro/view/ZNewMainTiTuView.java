package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.NewsNumberAPI;
import com.dralaro.apis.WeatherAPI2;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.AsyncImageLoader;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.SearchActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.MainInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

/**
 * 主页标题图控件
 */
public class ZNewMainTiTuView {
	private View v;
	private LinearLayout ll_menu_1;
	private LinearLayout ll_menu_2;
	private LinearLayout ll_menu_3;
	private ImageView iv_dianzan;
	private LinearLayout ll_dianzan;
	private TextView tv_dianzan;
	private TextView tv_wendu;
	private ImageView iv_tianqi;
	private List<MenuInfo> menuInfos;
	private ZNewMainTiTuOnclick tiTuOnclick;
	private RelativeLayout rl_menu_b;
	private LinearLayout ll_menu_4;
	private LinearLayout ll_menu_5;
	private LinearLayout ll_menu_6;
	private Context mContext;
	private MainInfo mainInfo;

	private DisplayImageOptions options;

	public View getView() {
		return v;
	}

	private HashMap<Integer, TextView> tvMap;

	public ZNewMainTiTuView(Context mContext, ZNewMainTiTuOnclick tiTuOnclick) {
		this.mContext = mContext;
		this.tiTuOnclick = tiTuOnclick;

		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. The same placeholder covers
		// loading, an empty URI and a failed load.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_590)
				.showImageForEmptyUri(R.drawable.def_pic_590)
				.showImageOnFail(R.drawable.def_pic_590).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Badge views keyed by menu index. An entry is added only once NewsNumberAPI reports a
		// non-zero count, so clicking a menu before that result arrives leaves its badge
		// untouched.
		tvMap = new HashMap<Integer, TextView>();
	}

	/**
	 * Must run before dianZan, which reads mainInfo and the like views assigned here.
	 */
	public void setView(LayoutInflater inflater, final MainInfo mainInfo) {
		v = inflater.inflate(R.layout.view_main_titu, null);
		ImageView iv_titu = (ImageView) v.findViewById(R.id.iv_titu);
		ll_dianzan = (LinearLayout) v.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) v.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) v.findViewById(R.id.tv_dianzan);
		tv_wendu = (TextView) v.findViewById(R.id.tv_wendu);
		iv_tianqi = (ImageView) v.findViewById(R.id.iv_tianqi);
		ll_menu_1 = (LinearLayout) v.findViewById(R.id.ll_menu_1);
		ll_menu_2 = (LinearLayout) v.findViewById(R.id.ll_menu_2);
		ll_menu_3 = (LinearLayout) v.findViewById(R.id.ll_menu_3);
		ll_menu_4 = (LinearLayout) v.findViewById(R.id.ll_menu_4);
		ll_menu_5 = (LinearLayout) v.findViewById(R.id.ll_menu_5);
		ll_menu_6 = (LinearLayout) v.findViewById(R.id.ll_menu_6);
		rl_menu_b = (RelativeLayout) v.findViewById(R.id.rl_menu_b);
		v.findViewById(R.id.rl_search).setOnClickListener(MyclickListener);
		ll_dianzan.setOnClickListener(MyclickListener);
		this.mainInfo = mainInfo;
		menuInfos = mainInfo.getTypeList();
		int rangeFlag = mainInfo.getAppInfo().getRangeFlag();
		// parseInt throws NumberFormatException when the like count string is null or not numeric.
		tv_dianzan.setText(Utils.dianZan(Integer.parseInt(mainInfo
				.getSaygoodNum())));
		// Menus fill in threes. With 3 to 5 entries only the first row shows, the second row needs
		// at least 6, and entries past the sixth are never shown. Click listeners go only on
		// filled slots, which keeps get(0..5) in the click handler within the list.
		if (menuInfos.size() >= 3) {
			ll_menu_1.addView(addMenu(inflater, 0, rangeFlag));
			ll_menu_2.addView(addMenu(inflater, 1, rangeFlag));
			ll_menu_3.addView(addMenu(inflater, 2, rangeFlag));
			ll_menu_1.setOnClickListener(MyclickListener);
			ll_menu_2.setOnClickListener(MyclickListener);
			ll_menu_3.setOnClickListener(MyclickListener);
		}

		if (menuInfos.size() >= 6) {
			rl_menu_b.setVisibility(View.VISIBLE);
			ll_menu_4.addView(addMenu(inflater, 3, rangeFlag));
			ll_menu_5.addView(addMenu(inflater, 4, rangeFlag));
			ll_menu_6.addView(addMenu(inflater, 5, rangeFlag));
			ll_menu_4.setOnClickListener(MyclickListener);
			ll_menu_5.setOnClickListener(MyclickListener);
			ll_menu_6.setOnClickListener(MyclickListener);
		}

		new WeatherAPI2(mainInfo.getAppInfo().getAppKey(),
				new WeatherAPI2.WeatherIF() {
					@Override
					public void hasData(String temp, String icon) {
						// ℃ is appended to the raw value, so "12" shows as "12℃".
						tv_wendu.setText(temp + "℃");
						new AsyncImageLoader().loadBitmap_RAM(icon, icon, null,
								1, new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap imageBitMap) {
										iv_tianqi.setImageBitmap(imageBitMap);
									}
								});
					}
				}).execute();

		// A null title URL skips the image loader and shows the placeholder directly.
		if (mainInfo.getAppInfo().getTitleImageUrl() != null) {
			ImageLoader.getInstance().displayImage(
					PicDictToll.getUrl(mainInfo.getAppInfo().getTitleImageUrl(),
							590), iv_titu,options);
		} else {
			iv_titu.setImageResource(R.drawable.def_pic_590);
		}
	}

	/**
	 * Category 2 menus carry an unread badge; opening one hides it, but only when tvMap already
	 * holds that index.
	 */
	private View.OnClickListener MyclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_dianzan:
				tiTuOnclick.dianZan();
				break;
			case R.id.rl_search:
				mContext.startActivity(new Intent(mContext,
						SearchActivity.class));
				break;
			case R.id.ll_menu_1:
				tiTuOnclick.menu(menuInfos.get(0).getCategoryId(),
						menuInfos.get(0).getId(), menuInfos.get(0).getTitle());
				if (menuInfos.get(0).getCategoryId() == 2
						&& tvMap.containsKey(0)) {
					tvMap.get(0).setVisibility(View.GONE);
				}
				break;
			case R.id.ll_menu_2:
				tiTuOnclick.menu(menuInfos.get(1).getCategoryId(),
						menuInfos.get(1).getId(), menuInfos.get(1).getTitle());
				if (menuInfos.get(1).getCategoryId() == 2
						&& tvMap.containsKey(1)) {
					tvMap.get(1).setVisibility(View.GONE);
				}
				break;
			case R.id.ll_menu_3:
				tiTuOnclick.menu(menuInfos.get(2).getCategoryId(),
						menuInfos.get(2).getId(), menuInfos.get(2).getTitle());
				if (menuInfos.get(2).getCategoryId() == 2
						&& tvMap.containsKey(2)) {
					tvMap.get(2).setVisibility(View.GONE);
				}
				break;
			case R.id.ll_menu_4:
				tiTuOnclick.menu(menuInfos.get(3).getCategoryId(),
						menuInfos.get(3).getId(), menuInfos.get(3).getTitle());
				if (menuInfos.get(3).getCategoryId() == 2
						&& tvMap.containsKey(3)) {
					tvMap.get(3).setVisibility(View.GONE);
				}
				break;
			case R.id.ll_menu_5:
				tiTuOnclick.menu(menuInfos.get(4).getCategoryId(),
						menuInfos.get(4).getId(), menuInfos.get(4).getTitle());
				if (menuInfos.get(4).getCategoryId() == 2
						&& tvMap.containsKey(4)) {
					tvMap.get(4).setVisibility(View.GONE);
				}
				break;
			case R.id.ll_menu_6:
				tiTuOnclick.menu(menuInfos.get(5).getCategoryId(),
						menuInfos.get(5).getId(), menuInfos.get(5).getTitle());
				if (menuInfos.get(5).getCategoryId() == 2
						&& tvMap.containsKey(5)) {
					tvMap.get(5).setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	public interface ZNewMainTiTuOnclick {
		void dianZan();

		void search();

		void menu(int categoryId, int cateGoryInfoId, String title);
	}

	/**
	 * Needs setView first. A successful like swaps the icon, shows the count returned by the
	 * server and makes the button unclickable; a failure only shows msg. The new count also goes
	 * through parseInt and fails the same way on non-numeric text.
	 */
	public void dianZan(UserInfo userInfo) {
		new DianZanAPI(mContext, mainInfo.getAppInfo().getId(), null, "4",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					public void isDone(boolean result, String msg,
							String saygoodNum) {
						if (result) {
							iv_dianzan.setImageResource(R.drawable.a_icon01bb);
							tv_dianzan.setText(Utils.dianZan(Integer
									.parseInt(saygoodNum)));
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
	}

	public void search() {

	}

	/**
	 * 一级菜单赋值
	 */
	private View addMenu(LayoutInflater inflater, final int index,
			final int type) {
		View v = inflater.inflate(R.layout.item_menu, null);
		ImageView iv_menu = (ImageView) v.findViewById(R.id.iv_menu);
		TextView tv_menu = (TextView) v.findViewById(R.id.tv_menu);
		final TextView tv_num = (TextView) v.findViewById(R.id.tv_num);

		// Category 2 menus ask for the number of items newer than the timestamp cached under
		// Values.DS. When nothing is cached, a fixed fallback timestamp is sent instead.
		ACache aCache = ACache.get(mContext, "rdata");
		if (menuInfos.get(index).getCategoryId() == 2) {
			String rdata = aCache.getAsString(Values.DS);
			if (rdata == null) {
				rdata = "2015-01-01 00:00:00";
			}
			new NewsNumberAPI(menuInfos.get(index).getId(), rdata,
					new NewsNumberAPI.NewsNumberIF() {
						@Override
						public void onPostExecute(Integer number) {
							if (number == null || number == 0) {
								return;
							}
							// The badge caps its display: 150 shows as "99+", 42 as "42". A null
							// or 0 count keeps the badge hidden and out of tvMap.
							if (number > 99) {
								tv_num.setText("99+");
							} else {
								tv_num.setText(number + "");
							}
							tv_num.setVisibility(View.VISIBLE);
							tvMap.put(index, tv_num);
						}
					}).execute();
		}

		// Only range flags 1 and 2 set the label here, dropping the word 景点 from the title; for
		// example 热门景点 becomes 热门.
		switch (type) {
		case 1:
			tv_menu.setText(menuInfos.get(index).getTitle().replace("景点", ""));
			break;
		case 2:
			tv_menu.setText(menuInfos.get(index).getTitle().replace("景点", ""));
			break;
		}
		// The icon is picked by menu id; ids other than 1 to 5 and 33 keep the default image from
		// the layout.
		switch (menuInfos.get(index).getId()) {
		case 1:
			iv_menu.setImageResource(R.drawable.home_icon_01);
			break;
		case 2:
			iv_menu.setImageResource(R.drawable.home_icon_02);
			break;
		case 3:
			iv_menu.setImageResource(R.drawable.home_icon_03);
			break;
		case 4:
			iv_menu.setImageResource(R.drawable.home_icon_04);
			break;
		case 5:
			iv_menu.setImageResource(R.drawable.home_icon_05);
			break;
		case 33:
			iv_menu.setImageResource(R.drawable.home_icon_06);
			break;
		}
		return v;
	}

}
