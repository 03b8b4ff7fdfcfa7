/*
 * Header for a scenic-area card page: a picture pager, a like button, and, when the unit has an
 * app, a four-item menu and an entry button. setView inflates and wires everything, so it must run
 * before getView or dianZan. Taps are passed to the host through LianShuTiTuIF, while dianZan
 * performs the like request and updates the button itself.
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
 * 连树景区题图：图片轮播、点赞、进入景区、菜单（简介、资讯、动态、景点）
 */
public class LianShuTiTuView {
	private Context mContext;
	private LianShuTiTuIF tiTuIF;
	private View view;
	private UnitDetailInfo detailInfo;
	private DetailPicViewPager detailPicViewPager;
	private TextView tv_detail_dianzan;
	private ImageView iv_detail_dianzan;
	private LinearLayout ll_detail_dianzan;
	private TextView[] tv_types;
	/** 当前菜单，0 为简介 */
	private int now = 0;

	public LianShuTiTuView(Context mContext, LianShuTiTuIF tiTuIF) {
		this.mContext = mContext;
		this.tiTuIF = tiTuIF;
	}

	/** Must run before getView and dianZan. */
	public void setView(UnitDetailInfo detailInfo) {
		this.detailInfo = detailInfo;
		view = LayoutInflater.from(mContext).inflate(R.layout.view_lianshu_titu, null);
		tv_detail_dianzan = (TextView) view.findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView) view.findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout) view.findViewById(R.id.ll_detail_dianzan);
		ll_detail_dianzan.setOnClickListener(onClickListener);
		// getSaygood() must hold a decimal integer, or parseInt throws and the header is not
		// built.
		tv_detail_dianzan.setText(Utils.dianZan(Integer.parseInt(detailInfo.getSaygood())));

		// The menus and the way into the scenic area need the unit's app.
		if (detailInfo.getApp() != null) {
			View ll_jingqu = view.findViewById(R.id.ll_jingqu);
			ll_jingqu.setVisibility(View.VISIBLE);
			ll_jingqu.setOnClickListener(onClickListener);
			view.findViewById(R.id.ll_type).setVisibility(View.VISIBLE);
			// The array index is the menu number given to the host, in layout order tv_type0 to
			// tv_type3.
			tv_types = new TextView[] {
					(TextView) view.findViewById(R.id.tv_type0),
					(TextView) view.findViewById(R.id.tv_type1),
					(TextView) view.findViewById(R.id.tv_type2),
					(TextView) view.findViewById(R.id.tv_type3) };
			for (int i = 0; i < tv_types.length; i++) {
				final int index = i;
				tv_types[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen menu again does nothing.
						if (index != now) {
							// From now 0, tapping index 2 turns tv_type0 black and tv_type2
							// orange, sets now to 2 and calls menu(2).
							tv_types[now].setTextColor(mContext.getResources().getColor(R.color.text_hei));
							tv_types[index].setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
							now = index;
							tiTuIF.menu(now);
						}
					}
				});
			}
			tv_types[0].setTextColor(mContext.getResources().getColor(R.color.text_juhuang));
		}

		detailPicViewPager = new DetailPicViewPager(mContext,
				(ImageView) view.findViewById(R.id.iv_def),
				(LinearLayout) view.findViewById(R.id.ll_point),
				(ViewPager) view.findViewById(R.id.vp_pic), detailInfo.getImages());
		// Auto-play starts at once but only moves when there are at least two pictures.
		detailPicViewPager.setZidong(true);
	}

	/**
	 * One listener routes by view id; like and enter taps go to the host instead of acting here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_detail_dianzan:
				tiTuIF.dianZan();
				break;
			case R.id.ll_jingqu:
				tiTuIF.onClick();
				break;
			}
		}
	};

	public View getView() {
		return view;
	}

	/** 点赞：成功后换图标、显示新数量、不可再点 */
	public void dianZan(UserInfo userInfo) {
		// Likes this unit by id with type "1" and the user's token, so userInfo must be non-null.
		new DianZanAPI(mContext, detailInfo.getUnit_id(), null, "1", userInfo.getToken(),
				new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean b, String str, String dianzan) {
						if (b) {
							iv_detail_dianzan.setImageResource(R.drawable.a_icon01bb);
							// The server's count is shown as given, without the Utils.dianZan
							// formatting used in setView.
							tv_detail_dianzan.setText(dianzan);
							ll_detail_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
	}

	/** 关闭自动播放 */
	public void closeDPZiDong() {
		// Null when setView has not run, so this is then a no-op.
		if (detailPicViewPager != null) {
			detailPicViewPager.setZidong(false);
		}
	}

	public interface LianShuTiTuIF {
		void onClick();

		void dianZan();

		void menu(int type);
	}
}
