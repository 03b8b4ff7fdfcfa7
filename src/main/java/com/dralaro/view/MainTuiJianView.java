/*
 * Builds a row of recommended spots: for each UnitDetailInfo an item with name, distance from the
 * user's last known position and a thumbnail, or a tappable no-data hint when the list is empty.
 * Thumbnails come from the backend or from the offline package depending on isNet. Every tap is
 * reported to the host by MainTuJianOnclick, item taps with the spot's list index; the view keeps
 * no data of its own.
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
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 附近景点推荐行：景点项、标签、无数据提示
 */
public class MainTuiJianView {
	private View view;

	/**
	 * isNet: thumbnails are backend pictures; otherwise they are file names in the current
	 * site's offline package (.JqData/DS/image). type names the row's list ("nearby").
	 */
	public MainTuiJianView(Context context, boolean isNet, String type,
			LayoutInflater inflater, List<UnitDetailInfo> infos,
			final MainTuJianOnclick onclick) {
		view = inflater.inflate(R.layout.view_main_tuijian, null);
		LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		TextView tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		// Wired before the empty check, so the tag icon works even with no spots.
		view.findViewById(R.id.iv_tag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick.onBiaoQian();
			}
		});

		// No spots: a hint whose tap asks the host for the data.
		if (infos == null || infos.size() == 0) {
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick.onNoData();
				}
			});
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The user's position is read once and reused for every item's distance.
		double lat = LocationInfo.getInstance().getLat();
		double lng = LocationInfo.getInstance().getLng();
		for (int i = 0; i < infos.size(); i++) {
			UnitDetailInfo info = infos.get(i);
			View item = inflater.inflate(R.layout.view_main_tuijian_item, ll_content, false);
			((TextView) item.findViewById(R.id.tv_name)).setText(info.getUnit_name());
			// The distance shows only when both coordinates exist; both must parse as doubles.
			if (info.getLatitude() != null && info.getLongitude() != null) {
				((TextView) item.findViewById(R.id.tv_juli)).setText(new LatLngToM().gps2String(
						Double.parseDouble(info.getLatitude()),
						Double.parseDouble(info.getLongitude()), lat, lng));
			}
			ImageView iv_pic = (ImageView) item.findViewById(R.id.iv_pic);
			if (info.getThumb_url() == null) {
				iv_pic.setImageResource(R.drawable.def_pic_300);
			} else if (isNet) {
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(info.getThumb_url(), 300), iv_pic, options);
			} else {
				String path = Values.SDCARD_FILE(".JqData/" + Values.DS + "/image")
						+ info.getThumb_url().trim();
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(path), iv_pic, options);
			}
			// Copied to a final local so each click reports its own position in infos.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick.onItem(index);
				}
			});
			ll_content.addView(item);
		}
	}

	public View getView() {
		return view;
	}

	public interface MainTuJianOnclick {
		/** 点击第 index 个景点 */
		void onItem(int index);

		/** 点击标签：景点列表 */
		void onBiaoQian();

		/** 没有景点数据时点击提示 */
		void onNoData();
	}
}
