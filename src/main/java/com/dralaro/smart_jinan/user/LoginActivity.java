/*
 * Signs a user in either with email and password or through WeChat, QQ or Sina Weibo via the
 * social SDK; both paths end in the shared loginIF callback. Email login depends on an earlier
 * asynchronous step: when the email field loses focus, a registration check stores its result in
 * emailTag, and checkInfo refuses to log in until that value is 1. Platform login first
 * authorizes, then fetches the profile, maps platform-specific profile keys chosen by a type code,
 * and posts them to UserSnsLoginAPI. A successful login caches the UserInfo under "userInfo" and
 * broadcasts "com.dralaro.success", the action the receiver registered in init listens for.
 */
package com.dralaro.smart_jinan.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.apis.UserSnsLoginAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends StyleSlidingBackAnimActivity {
	
	private Context context;
	
	private EditText ed_email;
	private EditText ed_password;
	
	private RegistSuccessReceiver mReceiver;
	
	private LoadingProgressDialog lpd;
	
	/**
	 * The Sina SSO handler is set on this controller's config, so onActivityResult can look up
	 * handlers by request code here.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	
	private ACache aCache;
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_login;
	}

	
	
	/**
	 * Stays 0 until a focus-loss check reports, then holds the last reported value; only 1 lets
	 * checkInfo proceed.
	 */
	private int emailTag = 0;
	
	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		
		TextView tv_fPassword = (TextView) findViewById(R.id.tv_fPassword);
		
		Button bn_login = (Button) findViewById(R.id.bn_login);
		Button bn_zhuce = (Button) findViewById(R.id.bn_zhuce);
		
		LinearLayout ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		LinearLayout ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		LinearLayout ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		
		// The boolean resource only hides the WeChat entry; its click listener is still attached
		// below.
		if (!this.getResources().getBoolean(R.bool.weixian)) {
			ll_weixin.setVisibility(LinearLayout.GONE);
		}
		
		ib_back.setOnClickListener(this);
		tv_fPassword.setOnClickListener(this);
		bn_login.setOnClickListener(this);
		bn_zhuce.setOnClickListener(this);
		
		ll_weixin.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);
		
		ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Mlog.d("check_email");
				// The check runs only when focus leaves a non-empty field, and its result arrives
				// later; a login tapped before it returns sees the previous emailTag.
				if (!hasFocus) {
					String strEmail = ed_email.getText().toString();
					if (!strEmail.equals("")) {
						new CheckUserNameAPI(strEmail, checkUserIF).execute();
					}
				}
				
			}
		});
	}

	@Override
	public void init() {
		context = this;
		// Named cache store where loginIF saves the logged-in user.
		aCache = ACache.get(context, "user");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		register();
		
		/**** 设置新浪微博的SsoHandler ****/
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		addQZoneQQPlatform();
		
		setLpd();
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			finish();
		} else if (mid == R.id.tv_fPassword) {
			Intent intent = new Intent(context, FindPasswordActivity.class);
			// Request code 1 matches the case in onActivityResult that reads the returned email.
			startActivityForResult(intent, 1);
		} else if (mid == R.id.bn_login) {
			checkInfo();
		} else if (mid == R.id.bn_zhuce) {
			Intent intent = new Intent(context, ZhuCeActivity.class);
			startActivity(intent);
		} else if (mid == R.id.ll_weixin) {
			// Each platform is paired with a type code that getUserInfo switches on to pick which
			// profile keys to read.
			login(SHARE_MEDIA.WEIXIN, 20001);
		} else if (mid == R.id.ll_qq) {
			login(SHARE_MEDIA.QQ, 20003);
		} else if (mid == R.id.ll_weibo) {
			login(SHARE_MEDIA.SINA, 20002);
		}
	}
	
	/**
	 * 邮箱输入框失去焦点后检查邮箱是否已注册
	 */
	CheckUserNameAPI.CheckUserIF checkUserIF = new CheckUserNameAPI.CheckUserIF() {

		@Override
		public void isDone(int data) {
			emailTag = data;
		}
	};
	
	/**
	 * 点击登录后调用
	 */
	private void checkInfo() {
		String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
		} else {
			String password = ed_password.getText().toString();
			if (Utils.isEmpty(password)) {
				Utils.showToast(this, "密码不能为空");
			} else if (!Utils.isEmail(email)) {
				Utils.showToast(this, "邮箱格式有误");
			} else if (emailTag != 1) {
				Utils.showToast(context, "此邮箱不存在");
			} else if (password.length() < 5 || password.length() > 12) {
				Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
			} else {
				// The dialog stays up until loginIF runs, which cancels it for either outcome.
				lpd.show();
				new UserLoginAPI(context, email, password, loginIF).execute();
			}
		}
	}
	
	/**
	 * 登录结果回调
	 */
	private UserLoginAPI.LoginIF loginIF = new UserLoginAPI.LoginIF() {
		
		@Override
		public void isDone(int data, UserInfo info) {
			// Cancelled first so both branches clear it; on failure only the password field is
			// emptied, keeping the email.
			lpd.cancel();
			if (data == 0) {
				Utils.showToast(context, "登录成功");
				aCache.put("userInfo", info);
				sendBroadcast(new Intent("com.dralaro.success"));
			} else {
				Utils.showToast(context, "登录失败,请重新申请");
				ed_password.setText("");
			}
		}
	};
	
	/* 注册接收器 */
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}
	
	/* 注销接收器 */
	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	public void callBack() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1:
			// Only a successful reset in FindPasswordActivity sets result code 1, and it always
			// attaches the intent with the email.
			if (resultCode == 1) {
				ed_email.setText(data.getStringExtra("email"));
			}
			break;

		default:
			break;
		}
		
		/**
		 * 根据requestCode获取对应的SsoHandler
		 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Every result is also offered to the social SDK; the lookup returns null for request
		// codes with no handler, such as 1, and then nothing more happens.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private void login(final SHARE_MEDIA platform, final int type) {
		lpd.show();
		mController.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Utils.showToast(context, "授权开始");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				lpd.cancel();
				Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Authorization counts as successful only with a non-empty uid; the dialog then
				// stays shown through the profile fetch and login.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					Utils.showToast(context, "授权成功");
					getUserInfo(platform, type, value.getString("uid"), value.getString("access_token"));
				} else {
					lpd.cancel();
					Toast.makeText(context, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				lpd.cancel();
			}
		});
	}
	
	private void getUserInfo(SHARE_MEDIA platform, final int type, final String uid, final String token) {
		mController.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
				Utils.showToast(context, "获取平台数据开始");
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				
				// Any status other than 200, or a null map, ends the attempt by cancelling the
				// dialog without calling the server.
				if (status == 200 && info != null) {
					Mlog.d(info.toString());
					
					String gender;
					switch (type) {
					case 20001:
						
						// For type 20001 every profile entry is logged, then headimgurl, nickname
						// and sex are passed through unchanged.
						StringBuilder sb = new StringBuilder();
						Set<String> keys = info.keySet();
						for (String key : keys) {
							sb.append(key + "=" + info.get(key).toString() + "\r\n");
						}
						sb.append("uid = " + uid);
						Mlog.d("sb = " + sb.toString());
						
						new UserSnsLoginAPI(uid, token, info.get("headimgurl").toString() , type, 
								info.get("nickname").toString(), 
								info.get("sex").toString(), loginIF).execute();
						break;
					case 20002:
						gender = info.get("gender").toString();
						// The token from authorization is used unless it is empty, in which case
						// the profile's own access_token is sent instead.
						if (Utils.isEmpty(token)) {
							new UserSnsLoginAPI(uid, info.get("access_token").toString(), 
									info.get("profile_image_url").toString() , type, 
									info.get("screen_name").toString(), gender, loginIF).execute();
						} else {
							new UserSnsLoginAPI(uid, token, info.get("profile_image_url").toString() , type, 
									info.get("screen_name").toString(), gender, loginIF).execute();
						}
						break;
					case 20003:
						//男或女
						if (info.get("gender").equals("男")) {
							gender = "1";
						} else {
							gender = "2";
						}
						new UserSnsLoginAPI(uid, token, info.get("profile_image_url").toString(), type, 
								info.get("screen_name").toString(), gender, loginIF).execute();
						break;
					}
				} else {
					lpd.cancel();
				}
			}
		});
	}
	
	/**
	 * @功能描述 : 添加QQ及微信平台支持
	 */
	private void addQZoneQQPlatform() {
		// QQ and WeChat credentials come from string resources, so switching app accounts needs
		// only resource changes.
		String appId = this.getResources().getString(R.string.qqAppId);
		String appKey = this.getResources().getString(R.string.qqAppKey);
		/* 添加QQ支持, 参数是AppId, AppKey */
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
				appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.guide.example");
		qqSsoHandler.addToSocialSDK();

		/** 使用微信 */
		UMWXHandler wxHandler = new UMWXHandler(context , 
				this.getResources().getString(R.string.weixinAppId),
				this.getResources().getString(R.string.weixinAppKey));
		wxHandler.addToSocialSDK();

	}
	
	private void setLpd() {
		lpd = new LoadingProgressDialog();
		lpd.setMessage("正在登录中，请稍等...");
		// Built once in init and reused: every login attempt shows this same dialog and every
		// ending path cancels it.
		lpd.create(context, 0);
	}
}
