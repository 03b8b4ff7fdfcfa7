/*
 * Receiver bound to one activity that, on any broadcast, tells that screen the user has signed in.
 * It does this by logging the screen's class name and calling its callBack(). The two screens that
 * take a flag, the settings screen and the new main screen, get true. ExitLoginReceiver passes
 * false to the same two screens. An activity of any other type, or a null one, gets no call, since
 * instanceof is false for null.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_jinan.CommentMoreActivity;
import com.dralaro.smart_jinan.CommentOtherActivity;
import com.dralaro.smart_jinan.JQDetailActivity;
import com.dralaro.smart_jinan.LianShuCityActivity;
import com.dralaro.smart_jinan.LianShuJQActivity;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.MainJQActivity;
import com.dralaro.smart_jinan.NewsDetailActivity;
import com.dralaro.smart_jinan.PicUpLoadActivity;
import com.dralaro.smart_jinan.UnitDetailActivity;
import com.dralaro.smart_jinan.ZNewMainActivity;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.smart_jinan.user.MeActivity;
import com.dralaro.smart_jinan.user.MySettingActivity;

public class RegistSuccessReceiver extends BroadcastReceiver {
	private Activity activity;
	
	public RegistSuccessReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The chain stops at the first match. If one of these activity classes extends another,
		// the earlier branch handles it, so reordering can change which call runs.
		if (activity instanceof LoginActivity) {
			Mlog.d("LoginActivity");
			((LoginActivity) activity).callBack();
		}
		else if (activity instanceof MySettingActivity) {
			Mlog.d("MySettingActivity");
			((MySettingActivity) activity).callBack(true);
		}
		else if (activity instanceof MeActivity) {
			Mlog.d("MeActivity");
			((MeActivity) activity).callBack();
		}
		else if (activity instanceof LianShuJQActivity) {
			Mlog.d("LianShuJQActivity");
			((LianShuJQActivity) activity).callBack();
		}
		else if (activity instanceof CommentMoreActivity) {
			Mlog.d("CommentMoreActivity");
			((CommentMoreActivity) activity).callBack();
		}
		else if (activity instanceof CommentOtherActivity) {
			Mlog.d("CommentOtherActivity");
			((CommentOtherActivity) activity).callBack();
		}
		else if (activity instanceof LianShuCityActivity) {
			Mlog.d("LianShuCityActivity");
			((LianShuCityActivity) activity).callBack();
		}
		else if (activity instanceof MainActivity) {
			Mlog.d("MainActivity");
			((MainActivity) activity).callBack();
		}
		else if (activity instanceof MainJQActivity) {
			Mlog.d("MainJQActivity");
			((MainJQActivity) activity).callBack();
		}
		else if (activity instanceof UnitDetailActivity) {
			Mlog.d("UnitDetailActivity");
			((UnitDetailActivity) activity).callBack();
		}
		else if (activity instanceof NewsDetailActivity) {
			Mlog.d("NewsDetailActivity");
			((NewsDetailActivity) activity).callBack();
		}
		else if (activity instanceof JQDetailActivity) {
			Mlog.d("JQDetailActivity");
			((JQDetailActivity) activity).callBack();
		}
		else if (activity instanceof PicUpLoadActivity) {
			Mlog.d("PicUpLoadActivity");
			((PicUpLoadActivity) activity).callBack();
		}
		else if (activity instanceof ZNewMainActivity) {
			Mlog.d("ZNewMainActivity");
			((ZNewMainActivity) activity).callBack(true);
		}
		else if (activity instanceof ZNewUnitDetailActivity) {
			Mlog.d("ZNewUnitDetailActivity");
			((ZNewUnitDetailActivity) activity).callBack();
		}
	}

}
