package com.dralaro.style;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.dralaro.services.LoctionUpdateReceiver;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.Values;

import java.util.ArrayList;

/**
 * A main screen that needs the location: it asks to turn GPS on when it is off, and calls
 * hasGPS() again when the first location arrives.
 */
public abstract class StyleGPSEnableActivity extends StyleAnimActivity {

	private LoctionUpdateReceiver loctionUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loctionUpdateReceiver = new LoctionUpdateReceiver(this);
		registerReceiver(loctionUpdateReceiver, new IntentFilter(Values.IF_LOC_UPDATE));

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(this)
					.setMessage("GPS未开启，开启后可获得更准确的位置")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(R.string.str_cancel, null).show();
		}
	}

	/**
	 * Closes every other open screen, leaving this one as the main screen.
	 */
	public void closeOther() {
		for (StyleAnimActivity screen : new ArrayList<StyleAnimActivity>(screens)) {
			if (screen != this) {
				screen.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (loctionUpdateReceiver != null) {
			unregisterReceiver(loctionUpdateReceiver);
		}
		super.onDestroy();
	}
}
