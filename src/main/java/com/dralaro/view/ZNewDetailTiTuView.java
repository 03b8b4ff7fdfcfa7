/*
 * Builds the header of a unit detail page: an image pager, a like counter and, when the unit has
 * an app value, a row of three menu tabs plus an enter link. Clicks are not acted on here but
 * forwarded to the ZNewDetailTituIF given by the caller. A tab click first restyles the tabs
 * through radioBg and then reports the chosen index. The like request itself is sent by dianZan
 * with a user, and closeDPZiDong stops the pager's auto-play.
 */
package com.dralaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;

/**
 * znew_view_detail_titu
 */
public class ZNewDetailTiTuView {
	private Context mContext;
	private LayoutInflater inflater;
	private View view;
	private UnitDetailInfo detailInfo;
	private DetailPicViewPager detailPicViewPager;
	/**
	 * The tv_type fields are assigned only when the unit has an app value. radioBg runs only from
	 * their own clicks, so they are set whenever it runs.
	 */
	private TextView tv_detail_dianzan,tv_type1,tv_type2,tv_type3;
	private ImageView iv_detail_dianzan;
	private LinearLayout ll_detail_dianzan;
	
	public ZNewDetailTiTuView(Context mContext,LayoutInflater inflater,
			UnitDetailInfo detailInfo,ZNewDetailTituIF detailTituIF) {
		this.mContext = mContext;
		this.inflater = inflater;
		this.detailInfo = detailInfo;
		// The listener is stored before setView wires the click handlers that call it.
		this.detailTituIF = detailTituIF;
		setView();
	}
	
	public void setView() {
		view = inflater.inflate(R.layout.znew_view_detail_titu, null);
		ViewPager vp_pic = (ViewPager)view.findViewById(R.id.vp_pic);
		ImageView iv_def = (ImageView)view.findViewById(R.id.iv_def);
		LinearLayout ll_point  = (LinearLayout)view.findViewById(R.id.ll_point);
		//文章点赞
		tv_detail_dianzan = (TextView)view.findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView)view.findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout)view.findViewById(R.id.ll_detail_dianzan);
		//菜单
		if(detailInfo.getApp()!=null){
			LinearLayout ll_type = (LinearLayout)view.findViewById(R.id.ll_type);
			LinearLayout ll_jingqu = (LinearLayout)view.findViewById(R.id.ll_jingqu);
			tv_type1 = (TextView)view.findViewById(R.id.tv_type1);
			tv_type2 = (TextView)view.findViewById(R.id.tv_type2);
			tv_type3 = (TextView)view.findViewById(R.id.tv_type3);

			ll_jingqu.setOnClickListener(onClickListener);
			tv_type1.setOnClickListener(onClickListener);
			tv_type2.setOnClickListener(onClickListener);
			tv_type3.setOnClickListener(onClickListener);
			ll_type.setVisibility(View.VISIBLE);
			ll_jingqu.setVisibility(View.VISIBLE);
		}
		
		ll_detail_dianzan.setOnClickListener(onClickListener);
		// saygood must parse as an int; a null or non-numeric value throws NumberFormatException
		// during construction.
		tv_detail_dianzan.setText(Utils.dianZan(Integer.parseInt(detailInfo.getSaygood())));
		//图片	
		detailPicViewPager = new DetailPicViewPager(mContext, iv_def, ll_point, vp_pic, detailInfo.getImages());
		// getImages must be non-null. Auto-play is switched on only when there are two or more
		// images.
		if (detailInfo.getImages().size()>1) {
			detailPicViewPager.setZidong(true);
		}		
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_detail_dianzan://点赞
				detailTituIF.dianZan();
				break;
			case R.id.ll_jingqu://进入景区
				detailTituIF.onClick();
				break;
				
			case R.id.tv_type1:
				// now starts at 0, so the first tab counts as selected. Tapping the
				// already-selected tab changes nothing and sends no menu callback.
				if (now!=0) {
					radioBg(0, now);
				}
				break;
			case R.id.tv_type2:
				if (now!=1) {
					radioBg(1, now);
				}
				break;
			case R.id.tv_type3:
				if (now!=2) {
					radioBg(2, now);
				}
				break;
			}
		}
	};
	
    /**文章点赞*/
	public void dianZan(UserInfo userInfo){
		// userInfo must be non-null for its token to be read.
		new DianZanAPI(mContext, detailInfo.getUnit_id(), null, "1",userInfo.getToken(),new DianZanAPI.DianzaiIF() {
			@Override
			public void isDone(boolean done, String msg, String saygoodNum) {
				if (done) {
					iv_detail_dianzan.setImageResource(R.drawable.a_icon01bb);
					tv_detail_dianzan.setText(saygoodNum);
					// On success, the server's count replaces the label and the button stops
					// taking clicks, so this view cannot send a second like.
					ll_detail_dianzan.setClickable(false);
				}else{
					// On failure, the message returned by the request is shown as a toast.
					Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
				} 	
			}
		}).execute();
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * now holds the index, 0 to 2, of the highlighted tab.
	 */
	private int now;
	/**
	 * It resets the old tab to text_hei, paints the new tab text_juhuang, stores the new index and
	 * then notifies the listener. For example, with now at 0, tapping tv_type3 greys tv_type1,
	 * highlights tv_type3, sets now to 2 and calls menu(2).
	 */
	private void radioBg(int newIndex, int old) {
		switch (old) {
		case 0:
			tv_type1.setTextColor(mContext.getResources().getColor(R.color.text_hei));
			break;
		case 1:
			tv_type2.setTextColor(mContext.getResources().getColor(R.color.text_hei));
			break;
		case 2:
			tv_type3.setTextColor(mContext.getResources().getColor(R.color.text_hei));
			break;
		}
		switch (newIndex) {
		case 0:
			tv_type1.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
			break;
		case 1:
			tv_type2.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
			break;
		case 2:
			tv_type3.setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
			break;
		}
		now = newIndex;
		detailTituIF.menu(now);
	}
	
	/**关闭自动播放*/
	public void closeDPZiDong(){
		// detailPicViewPager is created in setView, so after construction this check always
		// passes.
		if (detailPicViewPager!=null) {
			detailPicViewPager.setZidong(false);
		}
	}
	
	public interface ZNewDetailTituIF{
		public void onClick();
		public void dianZan();
		public void menu(int i);
	}
	private ZNewDetailTituIF detailTituIF;
}
