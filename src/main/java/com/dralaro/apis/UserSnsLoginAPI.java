package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * Logs in with a platform account (type 20001 WeChat, 20002 Weibo, 20003 QQ); the backend
 * creates that platform user on first use. Answers like UserLoginAPI.
 */
public class UserSnsLoginAPI extends AsyncTask<Void, Void, JSONObject> {

	private String uid, token, avatar, nickname, gender;
	private int type;
	private UserLoginAPI.LoginIF loginIF;

	public UserSnsLoginAPI(String uid, String token, String avatar, int type, String nickname,
			String gender, UserLoginAPI.LoginIF loginIF) {
		this.uid = uid;
		this.token = token;
		this.avatar = avatar;
		this.type = type;
		this.nickname = nickname;
		this.gender = gender;
		this.loginIF = loginIF;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiTool.post("https://api.guide-service.example:40405/1/user/sns", "uid", uid,
				"access_token", token, "avatar", avatar, "type", type, "nickname", nickname,
				"gender", gender);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		UserLoginAPI.done(result, loginIF);
	}
}
