package com.dralaro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dralaro.cai_lib.tolls.Mlog;

public class AppNearService extends Service {
	private boolean xunhuan;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		xunhuan = true;
        // Each start command restarts the one 30-minute chain, on top of the immediate broadcast
        // below.
        handler.removeCallbacksAndMessages(null);
        xunHuan();
		sendBroadcast(new Intent("com.dralaro.appNear"));
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		xunhuan = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	// Re-broadcasts every 30 minutes while the service is running
	public void xunHuan() {
		if (xunhuan) {
			// The delay is 30 * 60 * 1000 = 1,800,000 ms. The flag is re-read only when the next
			// post is being scheduled.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Mlog.d("appNear..........");
					sendBroadcast(new Intent("com.dralaro.appNear"));
					xunHuan();
				}
			}, 30 * 60 * 1000);
		}
	}

}
