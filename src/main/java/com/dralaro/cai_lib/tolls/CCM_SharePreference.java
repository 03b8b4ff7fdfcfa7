package com.dralaro.cai_lib.tolls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class CCM_SharePreference {
	private SharedPreferences sp;

	public CCM_SharePreference(Context context) {
		this(context, "sp_name");
	}

	public CCM_SharePreference(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean readBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public String readString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
