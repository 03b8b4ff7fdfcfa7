/*
 * Shows one spot of the offline package. SpotTask reads the spot's name, introduction and image
 * file names from data.db off the main thread, and onPostExecute fills the views. At the same
 * time, init starts MusicService with MSG 1 and the spot id, which plays the spot's audio. A tagId
 * with no row gives the no-data toast and leaves the views empty.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;

/**
 * 景点详情：离线数据包 data.db 中景点(tagId)的名称、介绍和图片，打开时播放它的语音讲解
 */
public class JQDetailActivity extends StyleSlidingBackAnimActivity {
	private TextView tv_name, tv_content;
	private ImageView iv_pic;
	private String tagId;

	@Override
	public int layoutResID() {
		return R.layout.activity_jq_detail;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("JQname"));
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
	}

	@Override
	public void init() {
		tagId = getIntent().getStringExtra("tagId");
		new SpotTask().execute();
		// 语音讲解
		Intent intent = new Intent("com.dralaro.audio.MUSIC_SERVICE");
		// Setting the package makes the action-based service intent explicit, which startService
		// requires on Android 5.0 and later.
		intent.setPackage(getPackageName());
		intent.putExtra("id", tagId);
		intent.putExtra("routeId", MapJQActivity.routeId);
		intent.putExtra("MSG", 1);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

	/** 登录状态变化：本页没有随登录变化的内容 */
	public void callBack() {
	}

	/** 读取景点的名称、介绍和第一张图片 */
	private class SpotTask extends AsyncTask<Void, Void, Object[]> {
		@Override
		protected Object[] doInBackground(Void... params) {
			SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			List<HashMap<String, String>> spot = New_DataBaseOperate.SelectList(db, "viewpoints",
					new String[] { "name", "introduction" }, "id=?", new String[] { tagId }, null);
			db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			List<String> pics = New_DataBaseOperate.Select_onecoumn_List(db, "image", "file_name",
					"view_point_id=?", new String[] { tagId });
			// The two lists go back in one array, spot first and image names second, and
			// onPostExecute casts them back in that order.
			return new Object[] { spot, pics };
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object[] result) {
			List<HashMap<String, String>> spot = (List<HashMap<String, String>>) result[0];
			List<String> pics = (List<String>) result[1];
			// With no spot row, the image names are ignored and nothing is shown.
			if (spot.size() == 0) {
				Toast.makeText(JQDetailActivity.this, R.string.str_noData, Toast.LENGTH_SHORT).show();
				return;
			}
			tv_name.setText(spot.get(0).get("name"));
			tv_content.setText(spot.get(0).get("introduction"));
			// Only the first image name is used; surrounding spaces are trimmed before it is
			// appended to the image folder path.
			if (pics.size() > 0) {
				// 图片在当前数据包的 image 目录
				String path = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + pics.get(0).trim();
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), iv_pic);
			}
		}
	}
}
