package com.dralaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its host that some data changed (comments, login, nearby app...); the host picks the
 * action when it registers.
 */
public class DataUpdataReceiver extends BroadcastReceiver {
	private UpdataIF updataIF;

	public DataUpdataReceiver(UpdataIF updataIF) {
		this.updataIF = updataIF;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (updataIF != null) {
			updataIF.isUpdata();
		}
	}

	public interface UpdataIF {
		void isUpdata();
	}
}
