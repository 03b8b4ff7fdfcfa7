/*
 * Fetches the app's published version in the background and compares its versionCode with the
 * installed one on the UI thread; a newer version opens a dialog whose download button passes the
 * url to whatever handles ACTION_VIEW.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dralaro.values.Values;

/**
 * Compares the backend's version of this app with the installed versionCode. A newer one is
 * offered for download; otherwise "already newest" shows only when isShow is true.
 */
public class UpDateAPI extends AsyncTask<Void, Void, JSONObject> {

	private Context context;
	private boolean isShow;

	public UpDateAPI(Context context, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/app/"
				+ Values.APPKEY + "/version");
		// Any answer with a non-zero code becomes null, so onPostExecute shows nothing, even when
		// isShow is true.
		return ApiTool.code(object) == 0 ? object : null;
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);
		if (result == null)
			return;
		// If the package lookup fails, the installed version stays 0, so any positive remote
		// versionCode is offered as newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing versionCode reads as 0, which never exceeds an installed version of 0 or more,
		// so no dialog appears.
		if (result.optInt("versionCode") > versionCode) {
			new AlertDialog.Builder(context).setTitle("发现新版本 " + result.optString("versionName"))
					.setMessage(result.optString("note"))
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result
									.optString("url"))));
						}
					}).setNegativeButton("取消", null).create().show();
		} else if (isShow) {
			Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
