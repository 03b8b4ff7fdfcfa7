package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.AssetsPicInfo;
import com.google.gson.reflect.TypeToken;

/**
 * One page of the pictures uploaded to a unit or app (attachType, id), newest first, with the
 * total; each says mine and liked for the token (may be null). The list is null on failure.
 */
public class PicDownloadAPI extends AsyncTask<Void, Void, List<AssetsPicInfo>> {

	private String token, id, attachType;
	private int count, page, total;
	private PicDownLoadIF picDownLoadIF;

	public PicDownloadAPI(String token, String id, String attachType, int count, int page,
			PicDownLoadIF picDownLoadIF) {
		this.token = token;
		this.id = id;
		this.attachType = attachType;
		this.count = count;
		this.page = page;
		this.picDownLoadIF = picDownLoadIF;
	}

	@Override
	protected List<AssetsPicInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/pic/list", "token",
				token, "attachType", attachType, "id", id, "page", page, "count", count);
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

	public interface PicDownLoadIF {
		void getInfo(int total, List<AssetsPicInfo> result);
	}
}
