/*
 * Fetches one page of 美景 pictures in the background and reuses PicDownloadAPI.PicDownLoadIF, so a
 * caller can take these and the uploaded pictures through the same total-and-list callback.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.AssetsPicInfo;
import com.google.gson.reflect.TypeToken;

/** One page of the 美景 pictures of a unit or app id, with the total; null on failure. */
public class PicMeiJingAPI extends AsyncTask<Void, Void, List<AssetsPicInfo>> {

	private String id;
	private int count, page, total;
	private PicDownloadAPI.PicDownLoadIF picDownLoadIF;

	public PicMeiJingAPI(String id, int count, int page, PicDownloadAPI.PicDownLoadIF picDownLoadIF) {
		this.id = id;
		this.count = count;
		this.page = page;
		this.picDownLoadIF = picDownLoadIF;
	}

	@Override
	protected List<AssetsPicInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/pic/meijing", "id",
				id, "page", page, "count", count);
		// total comes from any parsed answer, even one whose result code is non-zero; it stays 0
		// only when nothing parses.
		if (object != null)
			total = object.optInt("total");
		return ApiTool.field(object, "pics", new TypeToken<List<AssetsPicInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<AssetsPicInfo> result) {
		super.onPostExecute(result);
		picDownLoadIF.getInfo(total, result);
	}
}
