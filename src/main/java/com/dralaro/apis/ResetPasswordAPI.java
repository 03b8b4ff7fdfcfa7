package com.dralaro.apis;

import android.os.AsyncTask;

/** Asks the backend to mail a reset code to the email: 0 sent, 1 unknown email, -1 no answer. */
public class ResetPasswordAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private ResetPasswordIF resetPasswordIF;

	public ResetPasswordAPI(String email, ResetPasswordIF resetPasswordIF) {
		this.email = email;
		this.resetPasswordIF = resetPasswordIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return ApiTool.code(ApiTool.post("https://api.guide-service.example:40405/1/user/password/reset",
				"email", email));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		resetPasswordIF.isDone(result);
	}

	public interface ResetPasswordIF {
		void isDone(int data);
	}
}
