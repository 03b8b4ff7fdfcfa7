/*
 * Looks up the app nearest to a latitude and longitude given as strings, in the background, and
 * reports it to AppNearIF on the UI thread along with whether its app key equals Values.DS.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;

/** The app (city or scenic area) nearest to a point; isDS tells whether it is the current site. */
public class AppNearAPI extends AsyncTask<Void, Void, AppInfo> {

	private String lat, lng;
	private AppNearIF appNearIF;

	public AppNearAPI(Context context, String lat, String lng, AppNearIF appNearIF) {
		this.lat = lat;
		this.lng = lng;
		this.appNearIF = appNearIF;
	}

	@Override
	protected AppInfo doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/app/near",
				"lat", lat, "lng", lng);
		return ApiTool.field(object, "app", AppInfo.class);
	}

	@Override
	protected void onPostExecute(AppInfo result) {
		super.onPostExecute(result);
		// The null check comes first so that a failed lookup reports isDS false with a null
		// AppInfo instead of throwing.
		appNearIF.appNearInfo(result != null && Values.DS.equals(result.getAppKey()), result);
	}

	public interface AppNearIF {
		void appNearInfo(boolean isDS, AppInfo ai);
	}
}
