package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.style.StyleAnimActivity;

/**
 * Calls its activity's hasGPS() when the first location arrives; later updates are ignored, so
 * the host acts once per registration.
 */
public class LoctionUpdateReceiver extends BroadcastReceiver {
	private StyleAnimActivity activity;
	private boolean done;

	public LoctionUpdateReceiver(StyleAnimActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!done) {
			done = true;
			activity.hasGPS();
		}
	}
}
