package com.dralaro.cai_lib.tolls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化与解析
 */
public class CCM_DateTime {

	/**
	 * 当前时间, 如 "2015-01-01 08:30" (刷新时间)
	 */
	public String Datetime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 当前时间, 如 "2015-01-01 08:30:00"
	 */
	public String Datetime2() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为毫秒; 无法解析时为 0
	 */
	public long StringToLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
					.getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
