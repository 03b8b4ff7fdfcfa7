package com.dralaro.cai_lib.tolls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 后台线程下载网络图片，完成后在主线程回调；内存缓存按 key 保存
 */
public class AsyncImageLoader {
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * @param imageUrl 图片地址
	 * @param key 内存缓存的键
	 * @param path 本地缓存文件夹，null 表示只用内存缓存
	 * @param inSampleSize 解码时的缩小倍数
	 * @return 内存中已有的图片（同时也会回调），没有时返回 null
	 */
	public Bitmap loadBitmap_RAM(final String imageUrl, final String key,
			final String path, final int inSampleSize,
			final ImageCallback imageCallback) {
		SoftReference<Bitmap> ref = imageCache.get(key);
		if (ref != null && ref.get() != null) {
			imageCallback.imageLoaded(ref.get());
			return ref.get();
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = inSampleSize;
				File file = path == null ? null : new File(path, String.valueOf(key.hashCode()));
				try {
					if (file != null && file.exists())
						return BitmapFactory.decodeFile(file.getPath(), opts);
					InputStream is = new URL(imageUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
					is.close();
					if (bitmap != null && file != null) {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageCache.put(key, new SoftReference<Bitmap>(bitmap));
					imageCallback.imageLoaded(bitmap);
				}
			}
		}.execute();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitMap);
	}
}
