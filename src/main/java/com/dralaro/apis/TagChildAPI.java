/*
 * Fetches one page of the child tags of a tag in the background and hands the total and the list
 * to TagChildIF on the UI thread, total first.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.TagInfo;
import com.google.gson.reflect.TypeToken;

/** One page of the child tags of a tag, with the total; the list is null on failure. */
public class TagChildAPI extends AsyncTask<Void, Void, List<TagInfo>> {

	private int tagId, page, count, total;
	private TagChildIF tagChildIF;

	public TagChildAPI(int tagId, int page, int count, TagChildIF tagChildIF) {
		this.tagId = tagId;
		this.page = page;
		this.count = count;
		this.tagChildIF = tagChildIF;
	}

	@Override
	protected List<TagInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/tag/" + tagId
				+ "/children", "page", page, "count", count);
		// total is read from any parsed answer, so with a non-zero result code the callback can
		// get a total together with a null list.
		if (object != null)
			total = object.optInt("total");
		return ApiTool.field(object, "tags", new TypeToken<List<TagInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<TagInfo> result) {
		super.onPostExecute(result);
		tagChildIF.onPostExecute(total, result);
	}

	public interface TagChildIF {
		void onPostExecute(int total, List<TagInfo> result);
	}
}
