/*
 * Forwards a received broadcast to a map screen's checkIcon(), whether that screen was handed over
 * as an activity or as a fragment. The no-argument constructor leaves both fields null, so an
 * instance built that way does nothing on receive.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.smart_jinan.MapJQActivity;

public class MyCheckIconReceiver extends BroadcastReceiver {
	private Activity activity;
	private Fragment fragment;
	
	public MyCheckIconReceiver() {
    }
	public MyCheckIconReceiver(Activity activity) {
		this.activity = activity;
	}
	public MyCheckIconReceiver(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity instanceof MapJQActivity) {
			((MapJQActivity) activity).checkIcon();
        }
		// Each constructor sets at most one of the two fields, so at most one of these calls runs
		// per broadcast.
		if (fragment instanceof ZNewMapJQFragment) {
			((ZNewMapJQFragment) fragment).checkIcon();
		}
	}

}
