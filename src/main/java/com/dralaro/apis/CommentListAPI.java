/*
 * Fetches one page of comments in the background; the page's list and the total read from the same
 * answer go together to CommentListIF on the UI thread.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.values.CommentInfo;
import com.google.gson.reflect.TypeToken;

/** One page of the comments of a unit, post or image (type) with id rid, newest first. */
public class CommentListAPI extends AsyncTask<Void, Void, List<CommentInfo>> {

	private String type, rid;
	/**
	 * total is written in doInBackground and read in onPostExecute; AsyncTask runs these in that
	 * order on their own threads.
	 */
	private int page, count, total;
	private CommentListIF commentListIF;

	public CommentListAPI(Context context, String type, String rid, int page, int count,
			CommentListIF commentListIF) {
		this.type = type;
		this.rid = rid;
		this.page = page;
		this.count = count;
		this.commentListIF = commentListIF;
	}

	@Override
	protected List<CommentInfo> doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.citytour.example:40405/1/comment/list",
				"type", type, "rid", rid, "page", page, "count", count);
		// total is read even when the result code is non-zero, so a failed answer can still pass a
		// total with a null list; with no answer it stays 0.
		if (object != null)
			total = object.optInt("total");
		return ApiTool.field(object, "comments", new TypeToken<List<CommentInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<CommentInfo> result) {
		super.onPostExecute(result);
		commentListIF.onPostExecute(result, total);
	}

	public interface CommentListIF {
		void onPostExecute(List<CommentInfo> list, int total);
	}
}
