package com.dralaro.cai_lib.tolls;

/**
 * 空值处理
 */
public class Cai_Null {

	/**
	 * 显示用文字: null 显示为空串
	 */
	public static String setText(String text) {
		return text == null ? "" : text;
	}
}
