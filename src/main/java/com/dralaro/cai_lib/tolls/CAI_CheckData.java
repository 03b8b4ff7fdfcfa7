package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.util.List;

public class CAI_CheckData {

	/**
	 * 数据包是否完整：每个文件夹都存在，且数据库文件存在并非空
	 */
	public boolean checkData(List<String> dirs, String dbFile) {
		for (String dir : dirs) {
			if (!new File(dir).isDirectory())
				return false;
		}
		File db = new File(dbFile);
		return db.isFile() && db.length() > 0;
	}
}
