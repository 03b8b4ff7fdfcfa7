/*
 * Fetches the list of apps of one kind in the background and hands it to AppListIF on the UI
 * thread, or null when the request, the result code or the "apps" field fails.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.AppInfo;
import com.google.gson.reflect.TypeToken;

/** The apps of one kind: 1 cities, 2 scenic areas. The list is null on failure. */
public class AppListAPI extends AsyncTask<Void, Void, List<AppInfo>> {

	private int kind;
	private AppListIF appListIF;

	public AppListAPI(int kind, AppListIF appListIF) {
		this.kind = kind;
		this.appListIF = appListIF;
	}

	@Override
	protected List<AppInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/app/list",
				"appType", kind);
		// The anonymous TypeToken subclass keeps the generic type List<AppInfo> at runtime, so
		// Gson builds AppInfo elements rather than plain maps.
		return ApiTool.field(object, "apps", new TypeToken<List<AppInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		appListIF.onPostExecute(result);
	}

	public interface AppListIF {
		void onPostExecute(List<AppInfo> list);
	}
}
