package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * One page of units of a tag (isTag) or menu id (id 0: all units of the site), sorted by
 * "distance" from lat/lng or by "favor" (likes), within range metres (0: any), matching keyword
 * when one is given. The list is null on failure.
 */
public class ListTask extends AsyncTask<Void, Void, List<UnitDetailInfo>> {

	private boolean isTag;
	private int id, page, count, range, total;
	private String sortby, keyword;
	private double lat, lng;
	private listIF listIF;

	public ListTask(boolean isTag, int id, String sortby, int page, int count, int range,
			double lat, double lng, String keyword, listIF listIF) {
		this.isTag = isTag;
		this.id = id;
		this.sortby = sortby;
		this.page = page;
		this.count = count;
		this.range = range;
		this.lat = lat;
		this.lng = lng;
		this.keyword = keyword;
		this.listIF = listIF;
	}

	@Override
	protected List<UnitDetailInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/tour/unit/list",
				isTag ? "tag" : "menu", id, "sortby", sortby, "page", page, "count", count,
				"range", range, "lat", lat, "lng", lng, "keyword", keyword);
		if (object != null)
			total = object.optInt("total");
		return ApiTool.field(object, "units", new TypeToken<List<UnitDetailInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		listIF.onPostExecute(result, total);
	}

	public interface listIF {
		void onPostExecute(List<UnitDetailInfo> list, int totalCounts);
	}
}
