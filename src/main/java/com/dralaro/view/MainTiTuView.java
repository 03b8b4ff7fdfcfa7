/*
 * Header for a scenic area's home page built from a MainInfo: title picture, like button,
 * live-view and card links, and a row of category menus. setView inflates and wires everything and
 * keeps the MainInfo that dianZan later needs, so it must come first. Button taps and menu choices
 * go to the host through MainJDTiTuOnclick, while dianZan itself sends the like and updates the
 * button.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.MainInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 景区主页题图：题图、菜单、实景、名片、点赞
 */
public class MainTiTuView {
	private Context mContext;
	private MainJDTiTuOnclick tiTuOnclick;
	private View v;
	private MainInfo mainInfo;
	private LinearLayout ll_dianzan;
	private ImageView iv_dianzan;
	private TextView tv_dianzan;

	public MainTiTuView(Context mContext, MainJDTiTuOnclick tiTuOnclick) {
		this.mContext = mContext;
		this.tiTuOnclick = tiTuOnclick;
	}

	public View getView() {
		return v;
	}

	/** Must run before getView and dianZan. */
	public void setView(LayoutInflater inflater, MainInfo mainInfo) {
		this.mainInfo = mainInfo;
		v = inflater.inflate(R.layout.view_main_titu_jq, null);
		ImageView iv_titu = (ImageView) v.findViewById(R.id.iv_titu);
		ll_dianzan = (LinearLayout) v.findViewById(R.id.ll_dianzan);
		iv_dianzan = (ImageView) v.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) v.findViewById(R.id.tv_dianzan);
		LinearLayout ll_menu = (LinearLayout) v.findViewById(R.id.ll_menu);

		// One listener serves the like button and both links, telling them apart by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.ll_dianzan:
					tiTuOnclick.dianZan();
					break;
				case R.id.tv_shijing:
					tiTuOnclick.shijing();
					break;
				case R.id.tv_mingpian:
					tiTuOnclick.lianShu();
					break;
				}
			}
		};
		ll_dianzan.setOnClickListener(listener);
		v.findViewById(R.id.tv_shijing).setOnClickListener(listener);
		v.findViewById(R.id.tv_mingpian).setOnClickListener(listener);
		// getSaygoodNum() must hold a decimal integer, or parseInt throws.
		tv_dianzan.setText(Utils.dianZan(Integer.parseInt(mainInfo.getSaygoodNum())));

		// getAppInfo() must be non-null; a null picture URL shows the default picture at once
		// instead of loading.
		if (mainInfo.getAppInfo().getTitleImageUrl() != null) {
			ImageLoader.getInstance().displayImage(
					PicDictToll.getUrl(mainInfo.getAppInfo().getTitleImageUrl(), 590),
					iv_titu, new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.def_pic_590)
							.showImageForEmptyUri(R.drawable.def_pic_590)
							.showImageOnFail(R.drawable.def_pic_590).cacheInMemory(true)
							.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.bitmapConfig(Bitmap.Config.RGB_565).build());
		} else {
			iv_titu.setImageResource(R.drawable.def_pic_590);
		}

		// 菜单：每项一格，点击交给宿主按分类打开
		List<MenuInfo> menuInfos = mainInfo.getTypeList();
		if (menuInfos != null) {
			for (final MenuInfo menu : menuInfos) {
				View item = inflater.inflate(R.layout.item_menu, null);
				((TextView) item.findViewById(R.id.tv_menu)).setText(menu.getTitle());
				ImageView iv_menu = (ImageView) item.findViewById(R.id.iv_menu);
				// Menu ids 1 to 5 and 33 get fixed icons; any other id keeps the icon from
				// item_menu.
				switch (menu.getId()) {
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
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The host gets the category id, menu id and title to open the matching
						// list.
						tiTuOnclick.menu(menu.getCategoryId(), menu.getId(), menu.getTitle());
					}
				});
				// Width 0 with weight 1 splits the row evenly: four menus each take a quarter.
				ll_menu.addView(item, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
	}

	/** 景区点赞（类型 4）：成功后换图标、显示新数量、不可再点 */
	public void dianZan(UserInfo userInfo) {
		// A scenic-area like uses the app id with type "4" and the user's token, so userInfo must
		// be non-null.
		new DianZanAPI(mContext, mainInfo.getAppInfo().getId(), null, "4",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					public void isDone(boolean result, String msg, String saygoodNum) {
						if (result) {
							iv_dianzan.setImageResource(R.drawable.a_icon01bb);
							// Unlike LianShuTiTuView, the returned count is parsed and formatted
							// by Utils.dianZan, so it must be a decimal integer.
							tv_dianzan.setText(Utils.dianZan(Integer.parseInt(saygoodNum)));
							// Once liked, the button stops taking taps for the life of this view.
							ll_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
	}

	public interface MainJDTiTuOnclick {
		/** 实景图片 */
		void shijing();

		void menu(int categoryId, int id, String title);

		/** 景区名片 */
		void lianShu();

		void dianZan();
	}
}
