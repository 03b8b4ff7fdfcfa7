/*
 * Adds w=width with ? or &, e.g. "a.jpg",300 → "a.jpg?w=300"; null stays null.
 */
package com.dralaro.tolls;

/**
 * 图片服务器按宽度出图：在原图地址后加 w=宽度
 */
public class PicDictToll {

	public static String getUrl(String url, int width) {
		if (url == null)
			return null;
		return url + (url.indexOf('?') < 0 ? "?w=" : "&w=") + width;
	}
}
