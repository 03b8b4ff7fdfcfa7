package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.PostInfo;
import com.google.gson.reflect.TypeToken;

/**
 * One page of posts of a tag (isTag) or a menu id, of the app or unit rid when one is given,
 * matching keyword when one is given, with the total. The list is null on failure.
 */
public class NewsListTaskAPI extends AsyncTask<Void, Void, List<PostInfo>> {

	private boolean isTag;
	private String rid, keyword;
	private int id, page, count, total;
	private NewsListIF newsListIF;

	public NewsListTaskAPI(boolean isTag, String rid, int id, int page, int count, String keyword,
			NewsListIF newsListIF) {
		this.isTag = isTag;
		this.rid = rid;
		this.id = id;
		this.page = page;
		this.count = count;
		this.keyword = keyword;
		this.newsListIF = newsListIF;
	}

	@Override
	protected List<PostInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/post/list",
				isTag ? "tag" : "menu", id, "rid", rid, "page", page, "count", count, "keyword",
				keyword);
		if (object != null)
			total = object.optInt("total");
		return ApiTool.field(object, "posts", new TypeToken<List<PostInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<PostInfo> result) {
		super.onPostExecute(result);
		newsListIF.onPostExecute(result, total);
	}

	public interface NewsListIF {
		void onPostExecute(List<PostInfo> list, int totalCounts);
	}
}
