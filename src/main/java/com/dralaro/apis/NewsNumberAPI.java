/*
 * Asks how many posts of a menu are newer than a given time and hands the count, or null, to
 * NewsNumberIF on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/** How many posts of a menu are newer than a time ("yyyy-MM-dd HH:mm:ss"); null on failure. */
public class NewsNumberAPI extends AsyncTask<Void, Void, Integer> {

	private int id;
	private String time;
	private NewsNumberIF newsNumberIF;

	public NewsNumberAPI(int id, String time, NewsNumberIF newsNumberIF) {
		this.id = id;
		this.time = time;
		this.newsNumberIF = newsNumberIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/post/number",
				"menu", id, "time", time);
		// Returning null rather than -1 lets the callback tell a failed request from a count of 0;
		// a missing "number" field still reads as 0.
		return ApiTool.code(object) == 0 ? object.optInt("number") : null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		newsNumberIF.onPostExecute(result);
	}

	public interface NewsNumberIF {
		void onPostExecute(Integer number);
	}
}
