package com.dralaro.cai_lib.permission;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class PermissionTool {

	/**
	 * 运行时权限检查，返回 PackageManager.PERMISSION_GRANTED(0) 或 PERMISSION_DENIED
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
