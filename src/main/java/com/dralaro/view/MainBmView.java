/*
 * Builds a bottom action bar with a labelled left item, a photo button, a trip button and a
 * write-review button. The constructor stores its arguments and inflates the layout at once, so
 * getView works right after construction. A tap on the photo button opens MySettingActivity
 * directly, while taps on the other two buttons go to the MainBmIF callbacks.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.user.MySettingActivity;

// 评论发布大拇哥
public class MainBmView {
	private Context context;

	// 左侧所用字段
	private String type;
	private String id;
	private String leftName;
	private int leftIcon;
	private MainBmIF bmIF;

	private View view;
	// 所有信息
	private TextView tv_left;// 标签
	private ImageView iv_left;// 图标
	private LinearLayout ll_paizhao;// 拍照
	private LinearLayout ll_xingcheng;// 行程
	private LinearLayout ll_xiepingjia;// 写评价
	private EditText et_pingfen;// 评分EditText
	private TextView tv_pingjia;// 评价 发送按钮

	public MainBmView(Context context, String leftName, int leftIcon,
			String type, String id, MainBmIF bmIF) {
		this.context = context;
		this.type = type;
		this.id = id;
		this.leftName = leftName;
		this.leftIcon = leftIcon;
		this.bmIF = bmIF;
		// setView reads leftName and leftIcon, so those fields must be assigned before this call.
		setView();
	}

	public void setData(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public void setView() {
		view = LayoutInflater.from(context).inflate(R.layout.daolan_view_main_bm, null);
		ll_paizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);
		ll_xingcheng = (LinearLayout) view.findViewById(R.id.ll_xingcheng);
		ll_xiepingjia = (LinearLayout) view.findViewById(R.id.ll_xiepingjia);
		tv_pingjia = (TextView) view.findViewById(R.id.tv_pingjia);
		et_pingfen = (EditText) view.findViewById(R.id.et_pingfen);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		// A null name or an icon id of 0 keeps whatever the layout defines for that slot.
		if (leftName != null) {
			tv_left.setText(leftName);
		}
		if (leftIcon != 0) {
			iv_left.setImageResource(leftIcon);
		}
		// All three buttons share one listener that picks its action from the clicked view's id.
		ll_paizhao.setOnClickListener(clickListener);
		ll_xingcheng.setOnClickListener(clickListener);
		ll_xiepingjia.setOnClickListener(clickListener);
	}

	// 响应监听
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_paizhao: // 拍照
				// Started from the stored context with animType 2 as an extra; this button does
				// not go through bmIF.
				Intent intent = new Intent(context, MySettingActivity.class);
				intent.putExtra("animType", 2);// 进入动画
				context.startActivity(intent);
				break;
			case R.id.ll_xingcheng: // 左侧响应
				bmIF.leftOnclick();
				break;
			case R.id.ll_xiepingjia: // 写评论 右侧响应
				bmIF.rightOnclick();
				break;
			}
		}
	};

	private boolean pingJiaTag = false;

	private void onClick_PingJia() {
		if (pingJiaTag) {
			// 隐藏评分
			et_pingfen.setVisibility(View.GONE);
			tv_pingjia.setText("写评价");
		} else {
			et_pingfen.setVisibility(View.VISIBLE);
			tv_pingjia.setText("发送");
		}
		pingJiaTag = !pingJiaTag;
	}

	// 获取视图
	public View getView() {
		return view;
	}

	// 主 大拇哥 响应
	public interface MainBmIF {
		/**
		 * 标签左侧 被点击
		 */
		public void leftOnclick();

		/**
		 * 写评论按钮 被点击
		 */
		public void rightOnclick();
	}
}
