/*
 * Keeps one picPath between the button click and the returning result. The camera branch sets it
 * before launch, and the gallery branch fills it from the returned uri. Only a file that exists at
 * that path goes on to upload, along with this screen's own type and id extras. The three request
 * codes route each result in onActivityResult.
 */
package com.dralaro.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dralaro.smart_jinan.PicUpLoadActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.Values;

import java.io.File;

/**
 * Takes a photo or picks one from the gallery, then opens PicUpLoadActivity with it. A finished
 * upload (result 1) is passed back to the caller.
 */
public class PhotoDialogActivity extends Activity implements View.OnClickListener {
	private static final int CAMERA = 1, GALLERY = 2, UPLOAD = 3;

	/**
	 * Set before the camera starts, so the camera result does not need to carry the path; a
	 * gallery result replaces it.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_dialog);
		findViewById(R.id.bn_camera).setOnClickListener(this);
		findViewById(R.id.bn_gallery).setOnClickListener(this);
		findViewById(R.id.bn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bn_camera) {
			// The millisecond timestamp in the name gives each capture its own file.
			File file = new File(Values.SDCARD_FILE("camera"), "photo_" + System.currentTimeMillis() + ".jpg");
			picPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes through a FileProvider content uri, and the write grant flag
			// lets it open that uri.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
					getPackageName() + ".fileprovider", file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, CAMERA);
		} else if (id == R.id.bn_gallery) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
		} else if (id == R.id.bn_cancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The upload screen closing ends this screen too; only its result 1 is passed back to the
		// caller.
		if (requestCode == UPLOAD) {
			if (resultCode == 1) {
				setResult(1);
			}
			finish();
		} else if (resultCode == RESULT_OK) {
			if (requestCode == GALLERY) {
				// A null data intent leaves picPath null, and the check below then does nothing.
				picPath = data == null ? null : getPath(data.getData());
			}
			// An absent path, or a file the camera did not write, skips the upload and leaves this
			// screen open.
			if (picPath != null && new File(picPath).exists()) {
				Intent intent = new Intent(this, PicUpLoadActivity.class);
				intent.putExtra("picPath", picPath);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("id", getIntent().getStringExtra("id"));
				startActivityForResult(intent, UPLOAD);
			}
		}
	}

	/**
	 * The file path of a picked picture (file uri, or the gallery's DATA column).
	 */
	private String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Reads the DATA column of the first row; a null cursor or no row gives null.
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
