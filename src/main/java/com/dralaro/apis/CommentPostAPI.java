/*
 * Posts a comment as a form carrying the user's token in the background and passes the answer's
 * result code to CommentPostIF on the UI thread, or -1 when no answer parses.
 */
package com.dralaro.apis;

import android.content.Context;
import android.os.AsyncTask;

/** Posts a comment on a unit, post or image (type) with id rid: 0 posted, else the failure code. */
public class CommentPostAPI extends AsyncTask<Void, Void, Integer> {

	private String token, type, rid, content;
	private CommentPostIF commentPostIF;

	public CommentPostAPI(Context context, String token, String type, String rid, String content,
			CommentPostIF commentPostIF) {
		this.token = token;
		this.type = type;
		this.rid = rid;
		this.content = content;
		this.commentPostIF = commentPostIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Only the result code is kept; any other fields of the answer are dropped.
		return ApiTool.code(ApiTool.post("https://api.citytour.example:40405/1/comment", "token",
				token, "type", type, "rid", rid, "content", content));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		commentPostIF.isDone(result);
	}

	public interface CommentPostIF {
		void isDone(int code);
	}
}
