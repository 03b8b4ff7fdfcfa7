/*
 * Small static helpers for empty and email checks, short toasts, like-count text and the unit type
 * label.
 */
package com.dralaro.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用小工具
 */
public class Utils {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点赞数的文字: 一万以上如 "1.2万"
	 */
	public static String dianZan(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Truncates rather than rounds: 12345 gives "1.2万" and 19999 gives "1.9万".
		return num / 10000 + "." + num % 10000 / 1000 + "万";
	}

	/**
	 * 单位类型的名称: 类型 "1" 是景区, 其他单位不显示类型
	 */
	public static String unitType(String type) {
		return "1".equals(type) ? "景区" : "";
	}
}
