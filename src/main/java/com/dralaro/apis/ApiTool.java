package com.dralaro.apis;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared request code of the APIs: every request carries source and ds, the answer is a JSON
 * object {"result":0,...} whose fields are named as the beans' getters.
 */
class ApiTool {

	static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

	/** Name/value pairs (values may be null: left out) plus source and ds. */
	static List<NameValuePair> params(Object... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("source", Values.APPKEY));
		list.add(new BasicNameValuePair("ds", Values.DS));
		for (int i = 0; i + 1 < kv.length; i += 2) {
			list.add(new BasicNameValuePair((String) kv[i], kv[i + 1] == null ? null : String
					.valueOf(kv[i + 1])));
		}
		return list;
	}

	/** GET: the answer object (whatever its result code), null when there is none. */
	static JSONObject get(String url, Object... kv) {
		Mlog.d("GET " + url);
		return parse(new Cai_HttpClient().getResult_get(url, params(kv), Values.USER_AGENT));
	}

	/** POST of a form: the answer object, null when there is none. */
	static JSONObject post(String url, Object... kv) {
		Mlog.d("POST " + url);
		return parse(new Cai_HttpClient().getResult_post(url, params(kv), Values.USER_AGENT));
	}

	static JSONObject parse(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result"))
				return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The answer's code; -1 when there is no answer. */
	static int code(JSONObject object) {
		return object == null ? -1 : object.optInt("result", -1);
	}

	/** The whole successful answer mapped to type; null on failure. */
	static <T> T whole(JSONObject object, Type type) {
		if (code(object) != 0)
			return null;
		try {
			return GSON.fromJson(object.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Field key of a successful answer mapped to type; null on failure. */
	static <T> T field(JSONObject object, String key, Type type) {
		if (code(object) != 0 || object.isNull(key))
			return null;
		try {
			return GSON.fromJson(object.getString(key), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
