/*
 * Fetches the front page of the site Values.DS in the background, sending the location
 * LocationInfo holds at that moment, and maps the whole answer to MainInfo for MainIF.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.Values;

/** The front page of the current site (Values.DS) for the current location; null on failure. */
public class MainTaskAPI extends AsyncTask<Void, Void, MainInfo> {

	private MainIF mainIF;

	public MainTaskAPI(MainIF mainIF) {
		this.mainIF = mainIF;
	}

	@Override
	protected MainInfo doInBackground(Void... params) {
		// pc and nc are both sent as 16 on every call.
		return ApiTool.whole(ApiTool.get("https://api.guide-service.example:40405/1/app/"
				+ Values.DS + "/front", "lat", LocationInfo.getInstance().getLat(), "lng",
				LocationInfo.getInstance().getLng(), "pc", 16, "nc", 16), MainInfo.class);
	}

	@Override
	protected void onPostExecute(MainInfo result) {
		super.onPostExecute(result);
		mainIF.onPostExecute(result);
	}

	public interface MainIF {
		void onPostExecute(MainInfo bean);
	}
}
