/*
 * Uploads a picture as multipart form data together with the shared source and ds parameters. The
 * file part is named "file" and read from picPath. On success the returned AssetsPicInfo is
 * written as a serialized object file named by its id, so the picture can later be listed as the
 * user's own. A toast reports the outcome before the boolean goes to PicUploadIF.
 */
package com.dralaro.apis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.Values;

/**
 * Uploads a picture file (multipart) with its title and author to a unit or app (type, id). On
 * success the server's AssetsPicInfo, marked local (type true, fileExt the file), is saved under
 * SDCARD_FILE("pic/.wode") for the "mine" page.
 */
public class PicUploadAPI extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String type, id, picName, picPath, title, author, token;
	private PicUploadIF picUploadIF;

	public PicUploadAPI(Context context, String type, String id, String picName, String picPath,
			String title, String author, String token, PicUploadIF picUploadIF) {
		this.context = context;
		this.type = type;
		this.id = id;
		this.picName = picName;
		this.picPath = picPath;
		this.title = title;
		this.author = author;
		this.token = token;
		this.picUploadIF = picUploadIF;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The upload skips ApiTool.get and post but builds its parameters and parses the answer
		// through ApiTool, so the same result code rules apply.
		JSONObject object = ApiTool.parse(new Cai_HttpClient().getResult_upload(
				"https://api.citytour.example:40405/1/pic/upload", ApiTool.params("token", token,
						"type", type, "id", id, "title", title, "author", author, "name", picName),
				"file", new File(picPath), Values.USER_AGENT));
		AssetsPicInfo info = ApiTool.field(object, "pic", AssetsPicInfo.class);
		if (info == null)
			return false;
		// Marking the info before it is written means the saved copy records that the picture is
		// local and holds its file path in fileExt.
		info.setType(true);
		info.setFileExt(picPath);
		try {
			File dir = new File(Values.SDCARD_FILE("pic/.wode"));
			dir.mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,
					info.getId())));
			out.writeObject(info);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed local save is only logged; the upload still counts as a success.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Toast.makeText(context, result ? "上传成功" : "上传失败", Toast.LENGTH_SHORT).show();
		picUploadIF.isOk(result);
	}

	public interface PicUploadIF {
		void isOk(boolean isOk);
	}
}
