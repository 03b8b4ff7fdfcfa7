package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件 / 从文件读出
 */
public class Cai_Serializable_File {

	public static boolean saveFile(String path, Object object) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 文件不存在或读不出时返回 null */
	public static Object readFile2(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream in = new Cai_ValuesObjectInputStream(fis)) {
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
