/*
 * Fetches a site's offline package description in the background and maps the whole successful
 * answer object, not one field of it, to a DldataBean for DldataIF.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.DldataBean;

/** The offline package info of a site (version, hosts, dataUrl, audio lists); null on failure. */
public class DldataDownloadAPI extends AsyncTask<Void, Void, DldataBean> {

	private String site;
	private DldataIF dldataIF;

	public DldataDownloadAPI(String site, DldataIF dldataIF) {
		this.site = site;
		this.dldataIF = dldataIF;
	}

	@Override
	protected DldataBean doInBackground(Void... params) {
		JSONObject object = ApiTool.get("https://api.guide-service.example:40405/1/app/" + site
				+ "/dldata");
		// whole returns null for a non-zero result code or when Gson cannot map the answer.
		return ApiTool.whole(object, DldataBean.class);
	}

	@Override
	protected void onPostExecute(DldataBean result) {
		super.onPostExecute(result);
		dldataIF.getInfo(result);
	}

	public interface DldataIF {
		void getInfo(DldataBean result);
	}
}
