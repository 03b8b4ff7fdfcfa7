/*
 * Unzips the archive fileName in folder path into that same folder on an AsyncTask background
 * thread, then hands the outcome to the ZipTollIF callback on the UI thread. Entries are walked in
 * order through one shared 8 KB buffer, and any exception ends the run with false.
 */
package com.dralaro.data;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把 path 下的压缩包 fileName 解压到 path 文件夹
 */
public class ZipToll extends AsyncTask<Void, Void, Boolean> {
	private String path, fileName;
	private ZipTollIF zipTollIF;

	public ZipToll(String path, String fileName, ZipTollIF zipTollIF) {
		this.path = path;
		this.fileName = fileName;
		this.zipTollIF = zipTollIF;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(path, fileName)));
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(path, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made first because a file entry may come before, or without,
				// its own directory entry.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int n;
				while ((n = zis.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
			}
			zis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		zipTollIF.isOk(result);
	}

	public interface ZipTollIF {
		void isOk(boolean isOk);
	}
}
