/*
 * Keeps one manager that copies database files from a source folder into the app's database folder
 * once, then opens them read-write and caches each open handle by name. setData must be called
 * before getDatabase, because both paths are read only there. closeAllDatabase closes and forgets
 * every cached handle.
 */
package com.dralaro.tolls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理（单例）：把数据包里的数据库文件拷到应用的数据库目录后打开
 */
public class Cai_AssetsDatabaseManager {
	private static Cai_AssetsDatabaseManager mInstance;
	/**
	 * Keyed by file name; a second getDatabase for the same name returns the same open handle
	 * without touching disk.
	 */
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private String dbPath;
	private String srcPath;

	public static Cai_AssetsDatabaseManager getManager(Context context) {
		if (mInstance == null)
			mInstance = new Cai_AssetsDatabaseManager();
		return mInstance;
	}

	/**
	 * @param dbPath 应用数据库目录 (Values.dbPath)
	 * @param srcPath 数据包目录，以 / 结尾
	 */
	public void setData(String dbPath, String srcPath) {
		// srcPath is joined by plain string concatenation, so it needs its trailing /: "pkg/" with
		// "a.db" gives "pkg/a.db".
		this.dbPath = dbPath;
		this.srcPath = srcPath;
	}

	/** 目标目录里还没有该库时先从数据包拷贝，然后打开；失败返回 null */
	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null)
			return db;
		File dest = new File(dbPath, name);
		try {
			// Copies only when the destination is absent, so a file already in dbPath is opened as
			// is and never replaced from srcPath.
			if (!dest.exists()) {
				dest.getParentFile().mkdirs();
				InputStream in = new FileInputStream(srcPath + name);
				OutputStream out = new FileOutputStream(dest);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
				in.close();
			}
			db = SQLiteDatabase.openDatabase(dest.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			databases.put(name, db);
			return db;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeAllDatabase() {
		if (mInstance == null)
			return;
		for (SQLiteDatabase db : mInstance.databases.values())
			db.close();
		// Cleared after closing, so a later getDatabase reopens from disk.
		mInstance.databases.clear();
	}
}
