/*
 * Checks the mailed reset code for an email with a form post in the background and passes the
 * result code to UserTokenIF on the UI thread, or -1 when nothing parses.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/** Checks the reset code mailed to the email: 0 right, 1 wrong, -1 no answer. */
public class UserTokenAPI extends AsyncTask<Void, Void, Integer> {

	private String email, code;
	private UserTokenIF userTokenIF;

	public UserTokenAPI(String email, String code, UserTokenIF userTokenIF) {
		this.email = email;
		this.code = code;
		this.userTokenIF = userTokenIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Only "result" is read; any other fields of the answer are dropped.
		return ApiTool.code(ApiTool.post("https://api.guide-service.example:40405/1/user/password/token",
				"email", email, "code", code));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		userTokenIF.isDone(result);
	}

	public interface UserTokenIF {
		void isDone(int data);
	}
}
