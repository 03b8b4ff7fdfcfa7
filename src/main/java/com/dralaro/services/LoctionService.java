/*
 * Runs as a started service that, once fine location permission is granted, registers one listener
 * with each of the GPS and network providers the device has. Each fix is converted from GPS to
 * Baidu coordinates, written to the LocationInfo singleton and announced with two broadcasts; this
 * includes each provider's last known location, replayed at start. The started flag keeps repeated
 * start commands from registering twice and tells onDestroy whether there is anything to remove.
 */
package com.dralaro.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

/**
 * Follows the device location (GPS and network), keeps the last fix in LocationInfo (Baidu) and
 * broadcasts IF_LOC_UPDATE and IF_LOC_UPDATE_MAP for each fix.
 */
public class LoctionService extends Service {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	/**
	 * Set only after permission passed and updates were requested; a start without permission
	 * leaves it false, so a later start can try again.
	 */
	private boolean started;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// LocationInfo holds Baidu coordinates (the screens convert GPS points with gToB to
			// compare with it), as the map SDK's location did.
			LatLng baidu = new BaiDuLatLng().gToB(location.getLatitude(), location.getLongitude());
			LocationInfo.getInstance().setLat(baidu.latitude);
			LocationInfo.getInstance().setLng(baidu.longitude);
			sendBroadcast(new Intent(Values.IF_LOC_UPDATE));
			sendBroadcast(new Intent(Values.IF_LOC_UPDATE_MAP));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started && PermissionTool.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			started = true;
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : PROVIDERS) {
				if (locationManager.getAllProviders().contains(provider)) {
					// 每10秒或移动10米更新一次
					locationManager.requestLocationUpdates(provider, 10000, 10,
							locationListener);
					// Replaying the cached fix gives listeners a position at once. GPS is handled
					// first, so when both providers have a cached fix, the network one is what
					// stays in LocationInfo.
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						locationListener.onLocationChanged(last);
					}
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (started) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}
}
