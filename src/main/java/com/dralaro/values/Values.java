/*
 * Global state and constants shared through public static fields: app identity, the site being
 * browsed, storage paths and broadcast action names. Any class may read or overwrite the static
 * fields at any time.
 */
package com.dralaro.values;

import java.io.File;

import android.os.Environment;

/**
 * 全局变量和常量; 当前的应用(DS)在 ScreenActivity 和切换城市/景区时设置
 */
public class Values {
	/** 本应用 */
	public static int APPTYPE;
	public static String APPKEY;
	public static String APPNAME;
	public static String APPID;
	public static boolean isTestApp;

	/** 当前浏览的城市/景区 */
	public static String DS;
	public static String DS_ID;
	public static String DS_LAT;
	public static String DS_LNG;
	/** 当前景区离线包的目录名 */
	public static String JD_PATH;
	/** 数据库目录 */
	public static String dbPath;
	public static String USER_AGENT = "android";

	/** 缓存下载二维码地址的键 */
	public static final String QRCODEURL = "qrcodeurl";

	/** 广播: 位置更新 */
	public static final String IF_LOC_UPDATE = "com.dralaro.IF_LOC_UPDATE";
	public static final String IF_LOC_UPDATE_MAP = "com.dralaro.IF_LOC_UPDATE_MAP";
	/** 广播: 导览中的位置更新和进入景点 */
	public static final String MY_IF_LOC_UPDATE = "com.dralaro.MY_IF_LOC_UPDATE";
	public static final String MY_IF_ICON_UPDATE = "com.dralaro.MY_IF_ICON_UPDATE";

	/**
	 * SD卡上应用文件夹下的目录(不存在则创建), 以"/"结尾
	 */
	public static String SDCARD_FILE(String folder) {
		// Builds smart_jinan/<folder> under external storage and creates every missing level with
		// mkdirs, whose result is ignored; for ".JqData/x/image" all three levels appear at once,
		// and the return ends in "/" so a file name can be appended.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"smart_jinan/" + folder);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
