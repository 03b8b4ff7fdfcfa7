/*
 * Runs one query on a SQLiteDatabase and copies the rows' values as strings, either as column-name
 * maps or as a single column list. Both methods close the cursor and then the database before
 * returning, so each call needs a freshly opened handle.
 */
package com.dralaro.daolantianxia.maps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 离线数据包 data.db 的查询；条件的值都用 ? 参数传入。查询完会关闭 db。
 */
public class New_DataBaseOperate {

	/** 每行一个 列名->值 的 HashMap */
	public static List<HashMap<String, String>> SelectList(SQLiteDatabase db,
			String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++)
				map.put(c.getColumnName(i), c.getString(i));
			list.add(map);
		}
		c.close();
		db.close();
		return list;
	}

	/** 只取一列的值 */
	public static List<String> Select_onecoumn_List(SQLiteDatabase db,
			String table, String column, String selection, String[] selectionArgs) {
		List<String> list = new ArrayList<String>();
		Cursor c = db.query(table, new String[] { column }, selection, selectionArgs, null, null, null);
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		db.close();
		return list;
	}
}
