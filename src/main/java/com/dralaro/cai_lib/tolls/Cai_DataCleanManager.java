package com.dralaro.cai_lib.tolls;

import android.content.Context;

import java.io.File;

public class Cai_DataCleanManager {

	/**
	 * 清除本应用所有数据库文件 (/data/data/<包名>/databases)
	 */
	public void cleanDatabases(Context context) {
		File[] files = context.getDatabasePath("data.db").getParentFile().listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					f.delete();
	}
}
