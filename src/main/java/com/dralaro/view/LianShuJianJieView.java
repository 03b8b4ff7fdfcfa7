package com.dralaro.view;

import android.content.Context;
import android.view.View;

import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;

/**
 * 连树景区简介：地址、电话、开放时间、门票、简介、评论、相关推荐。
 * The body is the same as the unit page's, so it reuses ZNewDetailJianJieView.
 */
public class LianShuJianJieView {
	private Context context;
	private UserInfo userInfo;
	private ZNewDetailJianJieView jianJieView;

	public LianShuJianJieView(Context context, UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
	}

	/** Must run before getView. */
	public void setView(UnitDetailInfo detailInfo) {
		jianJieView = new ZNewDetailJianJieView(context, userInfo, detailInfo);
	}

	public View getView() {
		return jianJieView.getView();
	}

	/** 登录状态变化或评论发表后刷新评论 */
	public void onRestart(UserInfo userInfo) {
		this.userInfo = userInfo;
		if (jianJieView != null) {
			jianJieView.onRestart(userInfo);
		}
	}
}
