package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.style.StyleAnimActivity;

/**
 * Calls its activity's hasGPS() on every location update (map screens follow the user).
 */
public class LoctionUpdate2Receiver extends BroadcastReceiver {
	private StyleAnimActivity activity;

	public LoctionUpdate2Receiver(StyleAnimActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.hasGPS();
	}
}
