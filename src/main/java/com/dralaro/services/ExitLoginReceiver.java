/*
 * Broadcast receiver tied to the activity passed in at construction. On any broadcast it logs,
 * then calls callBack(false) on a settings screen or a main screen. Any other activity type, or a
 * null activity, is ignored.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_jinan.ZNewMainActivity;
import com.dralaro.smart_jinan.user.MySettingActivity;

public class ExitLoginReceiver extends BroadcastReceiver {
	private Activity activity;
	
	public ExitLoginReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Mlog.d("exit");
		if (activity instanceof MySettingActivity) {
			((MySettingActivity) activity).callBack(false);
		}
		else if (activity instanceof ZNewMainActivity) {
			Mlog.d("ZNewMainActivity");
			((ZNewMainActivity) activity).callBack(false);
		}
	}

}
