package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Likes a unit ("1"), picture ("3") or app ("4") once per user. On success the new like count
 * comes back; on failure the message (e.g. already liked).
 */
public class DianZanAPI extends AsyncTask<Void, Void, JSONObject> {

	private String id, dr, type, token;
	private DianzaiIF dianzaiIF;

	public DianZanAPI(Context context, String id, String dr, String type, String token,
			DianzaiIF dianzaiIF) {
		this.id = id;
		this.dr = dr;
		this.type = type;
		this.token = token;
		this.dianzaiIF = dianzaiIF;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ApiTool.post("https://api.citytour.example:40405/1/like", "token", token, "type",
				type, "id", id, "dr", dr);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (ApiTool.code(result) == 0) {
			dianzaiIF.isDone(true, result.optString("errorMessage"), result.optString("saygood"));
		} else {
			dianzaiIF.isDone(false, result == null ? "网络错误" : result.optString("errorMessage"),
					null);
		}
	}

	public interface DianzaiIF {
		void isDone(boolean status, String msg, String good);
	}
}
