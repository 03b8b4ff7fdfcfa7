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

/**
 * Dispatches a registration-success broadcast to the activity it was created with. Activities not
 * listed here, and a null activity, match no branch and are ignored.
 */
public class RegistSuccessReceiver extends BroadcastReceiver {
	private Activity activity;
	
	public RegistSuccessReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checks run in order and the first matching type wins. A subclass must therefore be
		// tested before any listed superclass to reach its own branch.
		if (activity instanceof LoginActivity) {
			Mlog.d("LoginActivity");
			LoginActivity ac = (LoginActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof MySettingActivity) {
			Mlog.d("MySettingActivity");
			MySettingActivity ac = (MySettingActivity)activity;
			ac.callBack(true);
		}
		else if (activity instanceof MeActivity) {
			Mlog.d("MeActivity");
			MeActivity ac = (MeActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof LianShuJQActivity) {
			Mlog.d("LianShuJQActivity");
			LianShuJQActivity ac = (LianShuJQActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof CommentMoreActivity) {
			Mlog.d("CommentMoreActivity");
			CommentMoreActivity ac = (CommentMoreActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof CommentOtherActivity) {
			Mlog.d("CommentOtherActivity");
			CommentOtherActivity ac = (CommentOtherActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof LianShuCityActivity) {
			Mlog.d("LianShuCityActivity");
			LianShuCityActivity ac = (LianShuCityActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof MainActivity) {
			Mlog.d("MainActivity");
			MainActivity ac = (MainActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof MainJQActivity) {
			Mlog.d("MainJQActivity");
			MainJQActivity ac = (MainJQActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof UnitDetailActivity) {
			Mlog.d("UnitDetailActivity");
			UnitDetailActivity ac = (UnitDetailActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof NewsDetailActivity) {
			Mlog.d("NewsDetailActivity");
			NewsDetailActivity ac = (NewsDetailActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof JQDetailActivity) {
			Mlog.d("JQDetailActivity");
			JQDetailActivity ac = (JQDetailActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof PicUpLoadActivity) {
			Mlog.d("PicUpLoadActivity");
			PicUpLoadActivity ac = (PicUpLoadActivity)activity;
			ac.callBack();
		}
		else if (activity instanceof ZNewMainActivity) {
			Mlog.d("ZNewMainActivity");
			ZNewMainActivity ac = (ZNewMainActivity)activity;
			ac.callBack(true);
		}
		else if (activity instanceof ZNewUnitDetailActivity) {
			Mlog.d("ZNewMainActivity");
			ZNewUnitDetailActivity ac = (ZNewUnitDetailActivity)activity;
			ac.callBack();
		}
	}

}
