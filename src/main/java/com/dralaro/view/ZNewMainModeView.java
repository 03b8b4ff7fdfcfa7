/*
 * Builds one home-page section from the data passed in: a title, a more button and cards for up to
 * four units. Each card shows a thumbnail, tag markers, like count, type, name, distance from the
 * current location and a brief. The constructor prepares the image options and then calls setView,
 * which inflates everything at once; getView returns the result. The header and the button open
 * ZNewUnitListActivity with the section's title, sortby and menu list, and each card opens
 * ZNewUnitDetailActivity for its own unit.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.smart_jinan.ZNewUnitListActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

/**
 *  view 模版
 */
public class ZNewMainModeView {
	private View view;
	private Context mContext;
	/**
	 * def_pic_405 is shown while an image loads, when the address is empty and when loading fails.
	 */
	private DisplayImageOptions options;
	
	/**
	 * @param biao 模版标题
	 * @param sortby 模版标识
	 * @param biaoMore 查看更多
	 */
	public ZNewMainModeView(Context mContext,String biao,String sortby,String biaoMore,List<MenuInfo> typeList, List<UnitDetailInfo> infos,LayoutInflater inflater) {
		// The image options are built once and shared by all the items.
		this.mContext = mContext;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.def_pic_405)
		.showImageForEmptyUri(R.drawable.def_pic_405)
		.showImageOnFail(R.drawable.def_pic_405).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// setView is called after options is built, because the cards load images with it.
		setView(inflater,biao,sortby,biaoMore,typeList,infos);
	}
	
	public void setView(LayoutInflater inflater,final String biao,final String sortby,final String biaoMore, final List<MenuInfo> typeList, final List<UnitDetailInfo> infos){
		view = inflater.inflate(R.layout.item_main, null);
		TextView tv_mode = (TextView)view.findViewById(R.id.tv_mode);
		LinearLayout ll_more = (LinearLayout)view.findViewById(R.id.ll_more);
		LinearLayout ll_content = (LinearLayout)view.findViewById(R.id.ll_content);
		Button btn_more = (Button)view.findViewById(R.id.btn_more);
		
		tv_mode.setText(biao);
		btn_more.setText(biaoMore);
		
		// One listener serves both ll_more and btn_more, and it always sends an id of 0 to the
		// list screen.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ZNewUnitListActivity.class);
				intent.putExtra("title", biao);
				intent.putExtra("id", 0);
				intent.putExtra("sortby", sortby);
				// The cast throws ClassCastException if the given list implementation is not
				// Serializable.
				intent.putExtra("menu", (Serializable)typeList);
				mContext.startActivity(intent);
			}
		};
		ll_more.setOnClickListener(onClickListener);
		btn_more.setOnClickListener(onClickListener);
		
		// Builds at most four items; a shorter list shows the units it has.
		for (int i = 0; i < 4 && i < infos.size(); i++) {
			final int index = i;
			// This local view shadows the field. Each card is inflated without a parent and then
			// appended to ll_content.
			View view = inflater.inflate(R.layout.item_content, null);
			ImageView iv_pic = (ImageView)view.findViewById(R.id.iv_pic);
			ImageView iv_tag1 = (ImageView)view.findViewById(R.id.iv_tag1);
			ImageView iv_tag2 = (ImageView)view.findViewById(R.id.iv_tag2);
			TextView tv_dianzan = (TextView)view.findViewById(R.id.tv_dianzan);
			TextView tv_type = (TextView)view.findViewById(R.id.tv_type);
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_juli = (TextView)view.findViewById(R.id.tv_juli);
			TextView tv_jianjie = (TextView)view.findViewById(R.id.tv_jianjie);
			
			// A null thumbnail shows the placeholder directly. Otherwise the image is loaded from
			// PicDictToll.getUrl with 405, the same number as the placeholder.
			if (infos.get(index).getThumb_url()!=null) {
				ImageLoader.getInstance().displayImage(PicDictToll.getUrl(infos.get(index).getThumb_url(),405), iv_pic, options);
			}else{
				iv_pic.setImageResource(R.drawable.def_pic_405);
			}
			
			// "置顶" and "推荐" both show home_img_03. Any other non-null tag leaves iv_tag2 as laid
			// out, and a null tag hides it.
			String tag = infos.get(index).getTag();
			if (tag!=null) {
				if ("置顶".equals(tag)) {
					iv_tag2.setImageResource(R.drawable.home_img_03);
					iv_tag2.setVisibility(View.VISIBLE);
				}else if ("推荐".equals(tag)){
					iv_tag2.setImageResource(R.drawable.home_img_03);
					iv_tag2.setVisibility(View.VISIBLE);
				}
			}else{
				iv_tag2.setVisibility(View.GONE);
			}
			// The badge appears only for unit type "1" with a non-null app value. getUnit_type
			// must be non-null.
			if (infos.get(index).getUnit_type().equals("1")&&infos.get(index).getApp()!=null) {
				iv_tag1.setVisibility(View.VISIBLE);
			}else{
				iv_tag1.setVisibility(View.GONE);
			}
			
			// saygood must be a parseable integer, or building the section throws.
			tv_dianzan.setText(Utils.dianZan(Integer.parseInt(infos.get(index).getSaygood())));
			tv_type.setText(Utils.unitType(infos.get(index).getUnit_type()));
			tv_name.setText(infos.get(index).getUnit_name());
			
			// Latitude and longitude must be numeric strings. The distance is measured from the
			// unit to the position held by LocationInfo and formatted by gps2String.
			double lat1 = Double.parseDouble(infos.get(index).getLatitude());
			double lng1 = Double.parseDouble(infos.get(index).getLongitude());
			double lat = LocationInfo.getInstance().getLat();
			double lng = LocationInfo.getInstance().getLng();
			tv_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
			tv_jianjie.setText(infos.get(index).getBrief());
			
			// index is final, so each card opens the unit it displays.
			view.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ZNewUnitDetailActivity.class);
					intent.putExtra("id", infos.get(index).getUnit_id());
					intent.putExtra("title", infos.get(index).getUnit_name());
					mContext.startActivity(intent);
				}
			});
			// Cards are appended in list order, so infos[0] appears first.
			ll_content.addView(view);
		}
	}
	
	public View getView(){
		return view;
	}
}
