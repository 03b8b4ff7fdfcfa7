package com.dralaro.cai_lib.tolls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * 读取保存在外部存储上的对象：只接受本应用的数据类 (com.dralaro.values) 和它们的 ArrayList
 */
public class Cai_ValuesObjectInputStream extends ObjectInputStream {

	public Cai_ValuesObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
			ClassNotFoundException {
		String name = desc.getName();
		if (!name.startsWith("com.dralaro.values.") && !name.equals("java.util.ArrayList")) {
			throw new InvalidClassException(name, "not a saved data class");
		}
		return super.resolveClass(desc);
	}
}
