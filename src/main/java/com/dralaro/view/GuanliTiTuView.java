/*
 * Builds the header of a guide's detail page from a GuideInfo: its title, a day count and a title
 * picture.
 */
package com.dralaro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.RouteInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 行程详情题图：题图、行程名称、天数
 */
public class GuanliTiTuView {
	/** The header has no clickable parts yet, so onclick declares nothing. */
	public GuanliTiTuView(Context context, GuanLiTiTuOnclick onclick) {
	}

	/**
	 * info.getRoutes() must be non-null, since its size is read directly.
	 */
	public View getView(LayoutInflater inflater, GuideInfo info) {
		View v = inflater.inflate(R.layout.view_guanli_titu, null);
		ImageView iv_titu = (ImageView) v.findViewById(R.id.iv_titu);
		((TextView) v.findViewById(R.id.tv_title)).setText(Cai_Null.setText(info.getTitle()));
		// One route is one day.
		((TextView) v.findViewById(R.id.tv_days)).setText("共" + info.getRoutes().size() + "天");
		// The title picture is the first unit picture of the guide.
		iv_titu.setImageResource(R.drawable.def_pic_590);
		// Routes and units are scanned in order and the first non-null thumbnail wins; the early
		// return skips the rest, and if none is found the default picture set above stays.
		for (RouteInfo route : info.getRoutes()) {
			if (route.getUnits() == null) {
				continue;
			}
			for (UnitDetailInfo unit : route.getUnits()) {
				if (unit.getThumb_url() != null) {
					// Loaded at the 590 size with ImageLoader's default options.
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(unit.getThumb_url(), 590), iv_titu);
					return v;
				}
			}
		}
		return v;
	}

	public interface GuanLiTiTuOnclick {
	}
}
