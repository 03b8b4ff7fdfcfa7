package com.dralaro.cai_lib.tolls;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class CCM_Dip_Px {

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
