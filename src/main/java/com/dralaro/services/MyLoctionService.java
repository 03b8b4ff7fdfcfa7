/*
 * Runs GPS tracking for a map screen and turns its fixes into saved positions, broadcasts and spot
 * announcements. In onCreate a listener is built that keeps the latest fix in location. onStart
 * loads the map data and GPSOpen registers for GPS updates and starts a thread that messages the
 * main-thread handler every 2 seconds. On each tick the handler saves the position and broadcasts
 * it. The first time the position falls inside a spot's polygon, it stores that spot and starts
 * the audio service for it. onDestroy removes the updates and clears GPSTag, which ends the
 * thread's loop.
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
import android.os.Handler;
import android.os.IBinder;

import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MyLnglat;
import com.dralaro.smart_jinan.MapJQActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;

public class MyLoctionService extends Service {
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location location;
	private CCM_SharePreference sp;
	private LoctionThread loctionThread;
	/**
	 * Loop condition of the polling thread: set once updates are requested, cleared once they are
	 * removed.
	 */
	private boolean GPSTag;
	private Context context;
	/**
	 * Indexes of spots already announced while this service lives, so each spot starts audio at
	 * most once.
	 */
	private List<Integer> spots = new ArrayList<Integer>();
	private MapDataTools mapDataTools;
	
	//测试坐标
	private MyLnglat[] myLnglats = new MyLnglat[] {
			new MyLnglat(117.01905, 36.66710),new MyLnglat(117.01904, 36.66715),new MyLnglat(117.01903, 36.66720),new MyLnglat(117.01902, 36.66725)
			,new MyLnglat(117.01901, 36.66735),new MyLnglat(117.019, 36.66740),new MyLnglat(117.01899, 36.66745),new MyLnglat(117.01898, 36.66750)
			,new MyLnglat(117.01898, 36.66753),new MyLnglat(117.01897, 36.66760),new MyLnglat(117.01896, 36.66765)
	};
	/**
	 * Built while the service is constructed, so handleMessage runs on that thread's looper, not
	 * on the polling thread.
	 */
	Handler handler = new Handler() {
		private int lastLoc = -1;
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (location != null) {
				// Ticks 0 to 2 (the first 6 seconds of polling) are skipped; after wrapping, the
				// counter stays within 3..100.
				if (msg.what > 2) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					updateloction(lat, lng, msg.what);
					MyLnglat lnglat = new MyLnglat(lng, lat);
					Mlog.d(lnglat.toString());
					// loc indexes getJinDians(); the code treats -1 as being in no spot.
					int loc = mapDataTools.PolygId(lnglat);
					// Re-entering a spot announces nothing, even after visiting others, because
					// its index stays in spots.
					if (loc != -1 && loc != lastLoc && !spots.contains(loc)) {
						lastLoc = loc;
						spots.add(loc);
						// Saves the spot for the icon and broadcasts it before the audio service
						// is started for the same spot.
						checkIcon(mapDataTools.getJinDians().get(loc).getId(), loc);
						Intent intent = new Intent();
						intent.setAction("com.dralaro.audio.MUSIC_SERVICE");
						intent.setPackage(getPackageName());
						intent.putExtra("id", mapDataTools.getJinDians().get(loc).getId());
						intent.putExtra("routeId", MapJQActivity.routeId);
						intent.putExtra("MSG", 1);
						startService(intent);
					}
				}
			}
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		sp = new CCM_SharePreference(context);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			int num = 0;
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			// The first few fixes are skipped
			@Override
			public void onLocationChanged(Location loc) {
				// Fixes one to five only bump num; from the sixth on each fix replaces location.
				// Until then location is null and the handler does nothing.
				if (num < 5) {
					num++;
				}else {
					location = loc;
				}
			}
		};
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Assigned before GPSOpen starts the thread, so the handler has map data by its first
		// tick.
		mapDataTools = MapDataTools.getMapDataTools(context);
		GPSOpen();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GPSClose();
	}
	
	private void GPSOpen() {
		// Without fine location permission it only shows a toast. No updates are requested and no
		// thread starts, so location stays null.
		if (PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Utils.showToast(this, "\u8bf7\u5148\u8bbe\u7f6e\u5b9a\u4f4d\u6743\u9650");
			return;
		}
		// Asks for GPS fixes at most every 1000 ms and 3 m of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 3, locationListener);
		GPSTag = true;
		// A later start of the running service keeps its one polling thread.
		if (loctionThread == null) {
			loctionThread = new LoctionThread();
			loctionThread.start();
		}
	}
	
	private void GPSClose() {
		// Bails out only when neither fine nor coarse permission is granted. Otherwise it clears
		// GPSTag, and the loop ends after its current sleep, sending at most one more tick.
		if (PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Utils.showToast(this, "\u8bf7\u5148\u8bbe\u7f6e\u5b9a\u4f4d\u6743\u9650");
			return;
		}
		locationManager.removeUpdates(locationListener);
		GPSTag = false;
	}
	
	// Ticks the handler every 2 seconds; after 100 the counter wraps back to 3
	private class LoctionThread extends Thread {
		@Override
		public void run() {
			int i = 0;
			while (GPSTag) {
				try {
					// Sleeping before sending means the first tick (0) goes out 2 seconds after
					// the thread starts.
					sleep(2000);
					handler.sendEmptyMessage(i);
					// Trace: ticks 99 and 100 are sent, then i becomes 3, so the next tick is 3.
					if (i < 100) {
						i++;
					}else {
						i = 3;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}
	/**
	 * Saved under "loc_isScoll" on every update.
	 */
	private boolean isScroll = true;
	private void updateloction(double lat, double lng, int num) {
		// Coordinates are stored as strings through string concatenation.
		sp.saveString("loc_lat", lat + "");
		sp.saveString("loc_lng", lng + "");
		// Whatever its earlier value, isScroll ends up true exactly when num is a multiple of 8.
		// For example num 16 saves true, and num 17 saves false.
		if (isScroll) {
			isScroll = false;
		}
		if (num % 8 == 0) {
			isScroll = true;
		}
		sp.saveBoolean("loc_isScoll", isScroll);
		// Sent after the saves, so receivers read the new values.
		sendBroadcast(new Intent(Values.MY_IF_LOC_UPDATE));
	}
	private void checkIcon(String id, int num) {
		sp.saveString("jingdianId", id);
		// Stored 1-based: spot index 0 is saved as 1.
		sp.saveInt("jingdianNum", num + 1);
		sendBroadcast(new Intent(Values.MY_IF_ICON_UPDATE));
	}
}
