package com.dralaro.apis;

import java.util.List;

import android.os.AsyncTask;

import com.dralaro.values.PostInfo;
import com.google.gson.reflect.TypeToken;

/** The posts of a menu type for an app (dr "app") or a unit (dr "uint") rid; null on failure. */
public class ZiXunListAPI extends AsyncTask<Void, Void, List<PostInfo>> {

	private int type;
	private String dr, rid;
	private ZiXunListApiIF ziXunListApiIF;

	public ZiXunListAPI(int type, String dr, String rid, ZiXunListApiIF ziXunListApiIF) {
		this.type = type;
		this.dr = dr;
		this.rid = rid;
		this.ziXunListApiIF = ziXunListApiIF;
	}

	@Override
	protected List<PostInfo> doInBackground(Void... params) {
		return ApiTool.field(ApiTool.get("https://api.citytour.example:40405/1/post/zixun",
				"menu", type, "dr", dr, "rid", rid), "posts", new TypeToken<List<PostInfo>>() {
		}.getType());
	}

	@Override
	protected void onPostExecute(List<PostInfo> result) {
		super.onPostExecute(result);
		ziXunListApiIF.data(result);
	}

	public interface ZiXunListApiIF {
		void data(List<PostInfo> data);
	}
}
