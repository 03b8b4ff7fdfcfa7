/*
 * Builds the detail body for one unit. It inflates a layout, fills in the address, phone, opening
 * time, price and introduction from the given UnitDetailInfo, starts an asynchronous
 * recommendation request and embeds a CommentView. setView runs from the constructor, so getView
 * returns a filled view as soon as the object exists. The recommendation row and the more-comments
 * link are updated later, from callbacks. Map, call, daily-scene and more-comments clicks go
 * through onClick, which opens other activities, and onRestart passes a new user on to the
 * embedded comment view.
 */
package com.dralaro.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.RecommendListTask;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_jinan.CommentMoreActivity;
import com.dralaro.smart_jinan.MapDActivity;
import com.dralaro.smart_jinan.PicShiJingActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * znew_view_detail
 */
public class ZNewDetailJianJieView implements View.OnClickListener{
	private Context context;
	private View view;
	private LayoutInflater layoutInflater;
	
	/**
	 * tv_tell is kept as a field because the call handler dials whatever text this label shows.
	 */
	private TextView tv_tell,tv_more;
	private LinearLayout ll_comment,ll_xiangguan;
	/**
	 * These are parallel slots indexed 0 to 3, and recommendListIF fills slot i from
	 * recommendation i.
	 */
	private ImageView[] iv_tuijians;
	private TextView[] tv_names;
	
	/**
	 * It must be non-null, because setView reads it during construction.
	 */
	private UnitDetailInfo detailInfo;
	private UserInfo userInfo;
	private CommentView commentView;
	
	public ZNewDetailJianJieView(Context context,UserInfo userInfo,UnitDetailInfo detailInfo) {
		this.context = context;
		this.userInfo = userInfo;
		this.detailInfo = detailInfo;
		layoutInflater = LayoutInflater.from(this.context);
		// This runs last in the constructor, because setView needs context, userInfo, detailInfo
		// and layoutInflater to be assigned first.
		setView();
	}
	
	public void setView() {
		view = layoutInflater.inflate(R.layout.znew_view_detail, null);
		//地址
		TextView tv_dizhi = (TextView)view.findViewById(R.id.tv_dizhi);
		//电话
		tv_tell = (TextView)view.findViewById(R.id.tv_tell);
		//开放时间
		TextView tv_opentime = (TextView)view.findViewById(R.id.tv_opentime);
		//门票
		TextView tv_price = (TextView)view.findViewById(R.id.tv_price);
		//简介
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		//评论
		ll_comment = (LinearLayout)view.findViewById(R.id.ll_comment);
		tv_more = (TextView)view.findViewById(R.id.tv_more);
		//相关推荐
		ll_xiangguan = (LinearLayout)view.findViewById(R.id.ll_xiangguan);
		// The four slots match the count of 4 sent to RecommendListTask and the size check in
		// recommendListIF.
		iv_tuijians = new ImageView[4];
		iv_tuijians[0] = (ImageView)view.findViewById(R.id.iv_tuijian1);
		iv_tuijians[1] = (ImageView)view.findViewById(R.id.iv_tuijian2);
		iv_tuijians[2] = (ImageView)view.findViewById(R.id.iv_tuijian3);
		iv_tuijians[3] = (ImageView)view.findViewById(R.id.iv_tuijian4);
		
		tv_names = new TextView[4];
		tv_names[0] = (TextView)view.findViewById(R.id.tv_name1);
		tv_names[1] = (TextView)view.findViewById(R.id.tv_name2);
		tv_names[2] = (TextView)view.findViewById(R.id.tv_name3);
		tv_names[3] = (TextView)view.findViewById(R.id.tv_name4);
		
		// Each of these clicks is dispatched by this class's onClick through a switch on the view
		// id.
		view.findViewById(R.id.tv_ditu).setOnClickListener(this);
		view.findViewById(R.id.tv_call_tell).setOnClickListener(this);
		view.findViewById(R.id.tv_meiriyijing).setOnClickListener(this);
		tv_more.setOnClickListener(this);
		
		tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));
		tv_tell.setText(Cai_Null.setText(detailInfo.getContact_info()));
		tv_opentime.setText(Cai_Null.setText(detailInfo.getOpen_time()));
		tv_price.setText(Cai_Null.setText(detailInfo.getPrice_average()));
		tv_content.setText(Cai_Null.setText(detailInfo.getIntroduction()));
		/**相关推荐*/
		new RecommendListTask(detailInfo.getUnit_id(), 4, 1, recommendListIF).execute();
		/**评论*/
		commentView = new CommentView(context, "unit", detailInfo.getUnit_id(),
				userInfo, true,new CommentView.CommentIF() {
					
					@Override
					public void hasData(boolean hasData) {
						// The link becomes visible whenever CommentView calls back; the hasData
						// value is not read here.
						tv_more.setVisibility(View.VISIBLE);
					}
				});
		// The comment list is placed inside the ll_comment container of this layout.
		ll_comment.addView(commentView.getView());
	}

	public View getView(){
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call_tell://联系电话
			// The dialog asks for confirmation first, and a callback with isDone false does
			// nothing.
			new Cai_CallTellDialog(context, new Cai_CallTellDialog.CallTellIF() {
				@Override
				public void isDone(boolean isDone) {
					if (isDone) {
						// The number is read back from the label rather than from detailInfo, and
						// an empty label skips the call entirely.
						String tell = tv_tell.getText().toString();
						if (!tell.equals("")) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tell));
							// Checked only after the user confirms in the dialog; without CALL_PHONE a
							// toast is shown and nothing starts.
							if (PermissionTool.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Utils.showToast(context, "请先设置拨打电话权限");
								return;
							}
							context.startActivity(intent);
						}
					}
				}
			}).showDialog();
			break;
		case R.id.tv_ditu://地图
			// Both coordinates must be non-null and non-empty. For example, a latitude of "" shows
			// the no-coordinates toast instead of opening the map.
			if (detailInfo.getLatitude()!=null&&detailInfo.getLongitude()!=null&&!detailInfo.getLatitude().equals("")&&!detailInfo.getLongitude().equals("")) {
				Intent intent = new Intent(context,MapDActivity.class);
				// The whole unit object is handed to the map screen under the key "info".
				intent.putExtra("info", detailInfo);
				context.startActivity(intent);
			}else{
				Toast.makeText(context, "没有坐标信息", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_meiriyijing://每日一景
			Intent intent = new Intent(context,PicShiJingActivity.class);
			intent.putExtra("id", detailInfo.getUnit_id());
			intent.putExtra("type", "2");
			context.startActivity(intent);
			break;
		case R.id.tv_more:
			// It opens the full comment list using the same "unit" type and unit id that were
			// given to CommentView.
			Intent intentMore = new Intent(context,CommentMoreActivity.class);
			intentMore.putExtra("type", "unit");
			intentMore.putExtra("rid", detailInfo.getUnit_id());
			context.startActivity(intentMore);
			break;
		}
	}
	
	/**
	 * This receives the result of the RecommendListTask started in setView and fills the
	 * recommendation row.
	 */
	RecommendListTask.RecommendListIF recommendListIF = new RecommendListTask.RecommendListIF() {
		
		@Override
		public void onPostExecute(final List<UnitDetailInfo> infos, int total) {
			// Only exactly four results fill the row. With three results, ll_xiangguan is not made
			// visible and the slots stay as laid out.
			if (infos.size()==4) {
				ll_xiangguan.setVisibility(View.VISIBLE);
				for (int i = 0; i < infos.size(); i++) {
					tv_names[i].setText(infos.get(i).getUnit_name());
					// A null thumbnail shows image_def. Otherwise the image is loaded from
					// PicDictToll.getUrl with 456, with def_pic_456 shown while it loads, when the
					// address is empty and when loading fails.
					if (infos.get(i).getThumb_url()!=null) {
						ImageLoader.getInstance().displayImage(PicDictToll.getUrl(infos.get(i).getThumb_url(),456), iv_tuijians[i], new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.def_pic_456)
						.showImageForEmptyUri(R.drawable.def_pic_456)
						.showImageOnFail(R.drawable.def_pic_456).cacheInMemory(true)
						.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build());
					}else{
						iv_tuijians[i].setImageResource(R.drawable.image_def);
					}
					// i is copied to a final local so that each click listener keeps its own
					// position.
					final int index = i;
					iv_tuijians[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 相关推荐 点击 跳转
							Intent intent = new Intent(context,ZNewUnitDetailActivity.class);
							// infos is the final callback parameter, so each click reads the unit
							// that was shown in its slot.
							intent.putExtra("id", infos.get(index).getUnit_id());
							intent.putExtra("title", infos.get(index).getUnit_name());
							context.startActivity(intent);
						}
					});
				}
			}
		}
	};
	/**
	 * The current user is forwarded so the embedded comment view can refresh with it.
	 */
	public void onRestart(UserInfo userInfo) {
		if (commentView!=null) {
			commentView.onRestart(userInfo);
		}
	}
}
