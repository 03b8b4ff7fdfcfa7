package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.values.UserInfo;

/** Logs in with email and password: code 0 and the user (token, nickname), else the failure code. */
public class UserLoginAPI extends AsyncTask<Void, Void, JSONObject> {

	private String email, password;
	private LoginIF loginIF;

	public UserLoginAPI(Context context, String email, String password, LoginIF loginIF) {
		this.email = email;
		this.password = password;
		this.loginIF = loginIF;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiTool.post("https://api.guide-service.example:40405/1/user/login", "email",
				email, "password", password);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		done(result, loginIF);
	}

	/** Hands a login answer (code and user) to the callback; shared with the other logins. */
	static void done(JSONObject result, LoginIF loginIF) {
		UserInfo info = ApiTool.field(result, "user", UserInfo.class);
		loginIF.isDone(info == null && ApiTool.code(result) == 0 ? -1 : ApiTool.code(result), info);
	}

	public interface LoginIF {
		void isDone(int data, UserInfo info);
	}
}
