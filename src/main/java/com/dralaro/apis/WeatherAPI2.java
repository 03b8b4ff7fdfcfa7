package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/** Today's temperature and weather icon URL of a site; the callback is not called on failure. */
public class WeatherAPI2 extends AsyncTask<Void, Void, JSONObject> {

	private String appKey;
	private WeatherIF weatherIF;

	public WeatherAPI2(String appKey, WeatherIF weatherIF) {
		this.appKey = appKey;
		this.weatherIF = weatherIF;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/weather/"
				+ appKey);
		return ApiTool.code(object) == 0 ? object : null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null)
			weatherIF.hasData(result.optString("temp"), result.optString("icon"));
	}

	public interface WeatherIF {
		void hasData(String temp, String icon);
	}
}
