/*
 * Fetches a unit by id in the background and passes the "units" list to DetailApiIF on the UI
 * thread, with a flag that is true only when that list is not null.
 */
package com.dralaro.apis;

import java.util.List;

import android.os.AsyncTask;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/** A unit by id, with its images and its app; the list is null on failure. */
public class DetailInfoAPI extends AsyncTask<Void, Void, List<UnitDetailInfo>> {

	private String id;
	private DetailApiIF detailApiIF;

	public DetailInfoAPI(String id, DetailApiIF detailApiIF) {
		this.id = id;
		this.detailApiIF = detailApiIF;
	}

	@Override
	protected List<UnitDetailInfo> doInBackground(Void... params) {
		// id is appended to the path as it is, with no encoding.
		return ApiTool.field(ApiTool.get("https://api.citytour.example:40405/1/tour/unit/" + id),
				"units", new TypeToken<List<UnitDetailInfo>>() {
				}.getType());
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		detailApiIF.data(result != null, result);
	}

	public interface DetailApiIF {
		void data(boolean isOk, List<UnitDetailInfo> result);
	}
}
