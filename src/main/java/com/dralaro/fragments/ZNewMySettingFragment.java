/*
 * Shows the signed-in user's nickname, or a sign-in prompt, and sends each settings entry to its
 * screen. callBack reads the cached user again when the login state changes and once when the view
 * is built. Logout clears the user cache and broadcasts com.dralaro.exitLogin; the screen itself
 * is not refreshed here.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_jinan.OtherAppInfoActivity;
import com.dralaro.smart_jinan.QRCodeActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.smart_jinan.user.MeActivity;
import com.dralaro.values.UserInfo;

/**
 * 我的：登录状态、我的、二维码、其他应用、退出登录。
 */
public class ZNewMySettingFragment extends Fragment implements View.OnClickListener {

	private TextView tv_name;
	private View bn_logout;
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_setting, container, false);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		bn_logout = view.findViewById(R.id.bn_logout);
		tv_name.setOnClickListener(this);
		bn_logout.setOnClickListener(this);
		view.findViewById(R.id.tv_me).setOnClickListener(this);
		view.findViewById(R.id.tv_qrcode).setOnClickListener(this);
		view.findViewById(R.id.tv_other).setOnClickListener(this);
		// Passing true reads the cache, so a user who is already signed in shows at once.
		callBack(true);
		return view;
	}

	/**
	 * 登录状态回调：重新读取用户并刷新显示
	 */
	public void callBack(boolean login) {
		// Before onCreateView the views are null, so an early callback is ignored; onCreateView
		// catches up.
		if (tv_name == null) {
			return;
		}
		// A login of false skips the cache and shows the signed-out state, even if a user is still
		// cached.
		userInfo = login ? (UserInfo) ACache.get(getActivity(), "user")
				.getAsObject("userInfo") : null;
		if (userInfo != null) {
			tv_name.setText(userInfo.getNickname());
			bn_logout.setVisibility(View.VISIBLE);
		} else {
			tv_name.setText("登录 / 注册");
			bn_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_name:
			// For a signed-in user, tapping the name does nothing.
			if (userInfo == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.tv_me:
			startActivity(new Intent(getActivity(), MeActivity.class));
			break;
		case R.id.tv_qrcode:
			startActivity(new Intent(getActivity(), QRCodeActivity.class));
			break;
		case R.id.tv_other:
			Intent intent = new Intent(getActivity(), OtherAppInfoActivity.class);
			intent.putExtra("isNew", true);
			startActivity(intent);
			break;
		case R.id.bn_logout:
			// userInfo and the shown nickname stay until callBack runs again.
			ACache.get(getActivity(), "user").clear();
			getActivity().sendBroadcast(new Intent("com.dralaro.exitLogin"));
			break;
		}
	}
}
