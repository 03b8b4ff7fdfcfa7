/*
 * Fetches one page of units related to a given unit in the background and hands the list and its
 * total to RecommendListIF on the UI thread; on failure the list is empty, never null.
 */
package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/** One page of the units related to a unit; an empty list on failure. */
public class RecommendListTask extends AsyncTask<Void, Void, List<UnitDetailInfo>> {

	private String unitId;
	private int count, page, total;
	private RecommendListIF recommendListIF;

	public RecommendListTask(String unitId, int count, int page, RecommendListIF recommendListIF) {
		this.unitId = unitId;
		this.count = count;
		this.page = page;
		this.recommendListIF = recommendListIF;
	}

	@Override
	protected List<UnitDetailInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/tour/unit/" + unitId
				+ "/recommend", "page", page, "count", count);
		List<UnitDetailInfo> list = ApiTool.field(object, "units",
				new TypeToken<List<UnitDetailInfo>>() {
				}.getType());
		// On failure object is not read, which matters because it may be null; total then keeps
		// its earlier value, 0 for a new task.
		if (list == null)
			return new ArrayList<UnitDetailInfo>();
		total = object.optInt("total");
		return list;
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		recommendListIF.onPostExecute(result, total);
	}

	public interface RecommendListIF {
		void onPostExecute(List<UnitDetailInfo> result, int total);
	}
}
