/*
 * Registers a user with a form post in the background and hands the answer to UserLoginAPI.done,
 * so the callback gets the same code and UserInfo pair as a login.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/** Registers email, password and nickname: code 0 and the user, 1 email taken, -1 no answer. */
public class UserRegistAPI extends AsyncTask<Void, Void, JSONObject> {

	private String email, password, nickname;
	private UserLoginAPI.LoginIF loginIF;

	public UserRegistAPI(String email, String password, String nickname,
			UserLoginAPI.LoginIF loginIF) {
		this.email = email;
		this.password = password;
		this.nickname = nickname;
		this.loginIF = loginIF;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiTool.post("https://api.guide-service.example:40405/1/user/register", "email",
				email, "password", password, "nickname", nickname);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// done reports -1 when the code is 0 but no "user" field maps, so code 0 always comes with
		// a non-null UserInfo.
		UserLoginAPI.done(result, loginIF);
	}
}
