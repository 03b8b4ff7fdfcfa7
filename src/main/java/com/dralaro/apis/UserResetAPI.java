/*
 * Sends the email, the mailed code and the new password as a form post in the background and
 * passes only the result code to UserResetIF, or -1 when no answer parses.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/** Sets a new password with the mailed code: 0 done, 1 wrong code, -1 no answer. */
public class UserResetAPI extends AsyncTask<Void, Void, Integer> {

	private String email, code, password;
	private UserResetIF userResetIF;

	public UserResetAPI(String email, String code, String password, UserResetIF userResetIF) {
		this.email = email;
		this.code = code;
		this.password = password;
		this.userResetIF = userResetIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Any non-zero result code is passed on unchanged, so callers see whatever code the
		// backend sends.
		return ApiTool.code(ApiTool.post("https://api.guide-service.example:40405/1/user/password",
				"email", email, "code", code, "password", password));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		userResetIF.isDone(result);
	}

	public interface UserResetIF {
		void isDone(int data);
	}
}
