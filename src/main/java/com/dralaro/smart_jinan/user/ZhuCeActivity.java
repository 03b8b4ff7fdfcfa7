/*
 * Signs a new user up with email, password and nickname. checkInfo validates the inputs locally,
 * asks CheckUserNameAPI whether the email is taken, and only then runs UserRegistAPI. Its result
 * arrives in registIF, which on success caches the user, broadcasts and closes the screen.
 */
package com.dralaro.smart_jinan.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.apis.UserRegistAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_jinan.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/**
 * 注册：邮箱、密码、昵称。成功后与登录相同：用户存入 "user" 缓存并广播 com.dralaro.success
 */
public class ZhuCeActivity extends StyleSlidingBackAnimActivity {
	/**
	 * Set to this in init; the API callbacks are anonymous classes and use it for toasts and the
	 * cache.
	 */
	private Context context;
	private EditText ed_email, ed_password, ed_nickname;

	@Override
	public int layoutResID() {
		return R.layout.activity_zhu_ce;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bn_zhuce).setOnClickListener(this);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_nickname = (EditText) findViewById(R.id.ed_nickname);
	}

	@Override
	public void init() {
		context = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		} else if (v.getId() == R.id.bn_zhuce) {
			checkInfo();
		}
	}

	/**
	 * 点击注册后检查信息，邮箱未被注册才提交
	 */
	private void checkInfo() {
		final String email = ed_email.getText().toString();
		final String password = ed_password.getText().toString();
		// Only the nickname is trimmed; the password keeps its spaces, and they count toward its
		// length.
		final String nickname = ed_nickname.getText().toString().trim();
		// Checks run in order and only the first failure is shown; e.g. email "a@b" with password
		// "1234" reports the email format, since the format check comes first.
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
		} else if (Utils.isEmpty(password)) {
			Utils.showToast(this, "密码不能为空");
		} else if (Utils.isEmpty(nickname)) {
			Utils.showToast(this, "昵称不能为空");
		} else if (!Utils.isEmail(email)) {
			Utils.showToast(this, "邮箱格式有误");
		} else if (password.length() < 5 || password.length() > 12) {
			Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
		} else {
			new CheckUserNameAPI(email, new CheckUserNameAPI.CheckUserIF() {
				@Override
				public void isDone(int data) {
					// 1 means the email is taken; any other value goes on to register.
					if (data == 1) {
						Utils.showToast(context, "此邮箱已被注册");
					} else {
						new UserRegistAPI(email, password, nickname, registIF).execute();
					}
				}
			}).execute();
		}
	}

	/**
	 * Typed as a login callback, so registration returns the same (code, UserInfo) pair: 0
	 * success, 1 taken, anything else failure.
	 */
	private UserLoginAPI.LoginIF registIF = new UserLoginAPI.LoginIF() {
		@Override
		public void isDone(int data, UserInfo info) {
			if (data == 0) {
				Utils.showToast(context, "注册成功");
				// The user is cached before the broadcast, so a receiver that rereads the "user"
				// cache finds the new user.
				ACache.get(context, "user").put("userInfo", info);
				sendBroadcast(new Intent("com.dralaro.success"));
				finish();
			} else if (data == 1) {
				Utils.showToast(context, "此邮箱已被注册");
			} else {
				Utils.showToast(context, "注册失败");
			}
		}
	};
}
