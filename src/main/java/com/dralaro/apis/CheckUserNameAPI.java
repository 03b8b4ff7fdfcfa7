/*
 * Asks the backend whether an email is registered and passes the outcome to CheckUserIF on the UI
 * thread as an int.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/** Whether an email is registered: 1 registered, 0 not, -1 no answer. */
public class CheckUserNameAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private CheckUserIF checkUserIF;

	public CheckUserNameAPI(String email, CheckUserIF checkUserIF) {
		this.email = email;
		this.checkUserIF = checkUserIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/user/check",
				"email", email);
		// A missing "exist" field reads as 0, so a successful answer without it reports not
		// registered; any non-zero result code or no answer gives -1.
		return ApiTool.code(object) == 0 ? object.optInt("exist") : -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		checkUserIF.isDone(result);
	}

	public interface CheckUserIF {
		void isDone(int data);
	}
}
