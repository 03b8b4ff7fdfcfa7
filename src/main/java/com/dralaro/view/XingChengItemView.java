/*
 * Builds one row of a route's unit list: it takes the unit at the given index of the route,
 * inflates the item layout and fills in the 1-based number, name, address and thumbnail. A tap on
 * the row opens that unit's detail screen. All the work happens in the constructor, and callers
 * then take the finished row through getView.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.RouteInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 行程中的一个单位：序号、图片、名称、地址；点击打开单位详情
 */
public class XingChengItemView {
	private View view;

	/** isFrist: the route's first unit, which has no line from the unit before it. */
	public XingChengItemView(final Context context, int index, RouteInfo routeInfo,
			boolean isFrist) {
		// index must be a valid position in the route's unit list; the same index gives the shown
		// number, so index 0 shows 1.
		final UnitDetailInfo info = routeInfo.getUnits().get(index);
		view = LayoutInflater.from(context).inflate(R.layout.view_xingcheng_item, null);
		view.findViewById(R.id.v_line).setVisibility(isFrist ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_num)).setText(String.valueOf(index + 1));
		((TextView) view.findViewById(R.id.tv_name)).setText(Cai_Null.setText(info.getUnit_name()));
		((TextView) view.findViewById(R.id.tv_dizhi)).setText(Cai_Null.setText(info.getAddress()));
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		// A unit without a thumbnail URL shows the bundled default picture and loads nothing.
		if (info.getThumb_url() != null) {
			ImageLoader.getInstance().displayImage(PicDictToll.getUrl(info.getThumb_url(), 300), iv_pic);
		} else {
			iv_pic.setImageResource(R.drawable.def_pic_300);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ZNewUnitDetailActivity.class);
				// The detail screen gets the unit's id and name as the extras id and title; info
				// is final, so the listener reads the unit chosen at construction.
				intent.putExtra("id", info.getUnit_id());
				intent.putExtra("title", info.getUnit_name());
				context.startActivity(intent);
			}
		});
	}

	public View getView() {
		return view;
	}
}
