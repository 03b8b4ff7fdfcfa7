/*
 * Deletes one of the user's pictures on the backend and, on result code 0, also removes its local
 * record file named by the picture id; a toast shows the outcome before the code goes to
 * PicDeleteIF.
 */
package com.dralaro.apis;

import java.io.File;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dralaro.values.Values;

/**
 * Deletes one's own picture: code 0 deleted (its "mine" copy under pic/.wode goes too), 1 not
 * the owner or no such picture, -1 no answer.
 */
public class PicDeleteAPI extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private String token, id;
	private PicDeleteIF picDeleteIF;

	public PicDeleteAPI(Context context, String token, String id, PicDeleteIF picDeleteIF) {
		this.context = context;
		this.token = token;
		this.id = id;
		this.picDeleteIF = picDeleteIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int code = ApiTool.code(ApiTool.post("https://api.citytour.example:40405/1/pic/delete",
				"token", token, "id", id));
		// The local file is removed only after the backend confirms, so a failed request leaves
		// the "mine" record in place; the boolean from delete is not checked.
		if (code == 0)
			new File(Values.SDCARD_FILE("pic/.wode") + id).delete();
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Toast.makeText(context, result == 0 ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
		picDeleteIF.isDone(result);
	}

	public interface PicDeleteIF {
		void isDone(int code);
	}
}
