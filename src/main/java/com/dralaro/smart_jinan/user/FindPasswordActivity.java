/*
 * Resets a password by email in two user steps. The code button first checks that the email is
 * registered, then asks the server to send a verification code. The finish button validates all
 * four fields, then chains three asynchronous calls: registration check, code check and the reset
 * itself. Each call starts only inside the previous call's isDone callback, so they run strictly
 * in that order and any non-success result stops the chain with a toast. A successful reset
 * returns the email to the calling activity and closes this one.
 */
package com.dralaro.smart_jinan.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.ResetPasswordAPI;
import com.dralaro.apis.UserResetAPI;
import com.dralaro.apis.UserTokenAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;

public class FindPasswordActivity extends StyleSlidingBackAnimActivity {

	private ImageButton ib_back;
	
	private Button bn_yanzhengma;
	private Button bn_wancen;
	
	private EditText ed_email;
	private EditText ed_yanzhengma;
	private EditText ed_newPassword;
	private EditText ed_aginPassword;
	
	/**
	 * Holds this activity so the anonymous callbacks can show toasts; assigned in init.
	 */
	private Context context;
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_find1;
	}

	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		
		bn_yanzhengma = (Button) findViewById(R.id.bn_yanzhengma);
		
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		ed_newPassword = (EditText) findViewById(R.id.ed_newPassword);
		ed_aginPassword = (EditText) findViewById(R.id.ed_aginPassword);
				
		bn_wancen = (Button) findViewById(R.id.bn_wancen);
		
		ib_back.setOnClickListener(this);
		bn_yanzhengma.setOnClickListener(this);
		bn_wancen.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			finish();
		} else if (mid == R.id.bn_yanzhengma) {
			yanZhengMa();
		} else if (mid == R.id.bn_wancen) {
			checkInfo();
		}
	}
	
	/**
	 * 点击验证码发送验证码
	 */
	private void yanZhengMa() {
		final String email = ed_email.getText().toString();
		// Emptiness is checked before format, so a blank field reports "cannot be empty" rather
		// than "format is wrong".
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
		} else if (!Utils.isEmail(email)) {
			Utils.showToast(this, "邮箱格式有误");
		} else {
			new CheckUserNameAPI(email, new CheckUserNameAPI.CheckUserIF() {
				
				@Override
				public void isDone(int data) {
					// A result of 0 from the registration check means the email is unknown; any
					// other value goes on to request a code.
					if (data == 0) {
						Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG).show();
					} else {
						new ResetPasswordAPI(email, new ResetPasswordAPI.ResetPasswordIF() {
							
							@Override
							public void isDone(int data) {
								// The send-code call reports 0 when the code was sent and anything
								// else as a failure.
								if (data == 0) {
									Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "密码重置失败", Toast.LENGTH_LONG).show();
								}
							}
						}).execute();
					}
				}
			}).execute();
		}
	}
	
	/**
	 * 点击完成后验证信息
	 */
	private void checkInfo() {
		final String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
		} else {
			final String yanzhengma = ed_yanzhengma.getText().toString();
			if (Utils.isEmpty(yanzhengma)) {
				Utils.showToast(this, "验证码不能为空");
			} else {
				final String password = ed_newPassword.getText().toString();
				if (Utils.isEmpty(password)) {
					Utils.showToast(this, "密码不能为空");
				} else {
					// The checks run in a fixed order and only the first failing rule is shown;
					// for example, an empty repeat field is reported before a malformed email.
					String agin_pw = ed_aginPassword.getText().toString();
					if (Utils.isEmpty(agin_pw)) {
						Utils.showToast(this, "二次密码不能为空");
					} else if (!Utils.isEmail(email)) {
						Utils.showToast(this, "邮箱格式有误");
					} else if (password.length()<5 || password.length()>12) {
						Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
					} else if (!agin_pw.equals(password)) {
						Utils.showToast(this, "二次密码输入不正确");
					} else {
						
						new CheckUserNameAPI(email, new CheckUserNameAPI.CheckUserIF() {
							
							@Override
							public void isDone(int data) {
								if (data == 0) {
									Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG).show();
								} else {
									// The code is verified on its own before the reset call, which
									// again receives the email and the code along with the new
									// password.
									new UserTokenAPI(email, yanzhengma, new UserTokenAPI.UserTokenIF() {
										
										@Override
										public void isDone(int data) {
											if (data == 0) {
												new UserResetAPI(email, yanzhengma, password, new UserResetAPI.UserResetIF() {
													
													@Override
													public void isDone(int data) {
														if (data == 0) {
															// Result code 1 with an "email" extra is what
															// LoginActivity's onActivityResult expects for
															// request code 1, where it fills in its email field.
															Intent intent = new Intent();
															intent.putExtra("email", email);
															setResult(1, intent);
															finish();
															
															Toast.makeText(context, "密码重置成功", Toast.LENGTH_LONG).show();
														} else {
															Toast.makeText(context, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
														}
													}
													
												}).execute();
											} else {
												Toast.makeText(context, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
											}
										}
									}).execute();
								}
							}
						}).execute();
					}
				}
			}
		}
	}
	
}
