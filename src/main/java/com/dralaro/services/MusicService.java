/*
 * Plays the brief audio for a spot id sent with MSG 1: id "12" plays briefAudioes/12.mp3 under the
 * package folder in Values.JD_PATH, and other MSG values are ignored. One MediaPlayer is created
 * lazily and reused; reset drops the current track before the new one is prepared synchronously.
 */
package com.dralaro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

/**
 * Plays a spot's brief audio from the current offline package (action
 * com.dralaro.audio.MUSIC_SERVICE). MSG 1 plays briefAudioes/&lt;id&gt;.mp3, replacing what is
 * playing.
 */
public class MusicService extends Service {
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("MSG", 0) == 1) {
			play(Values.SDCARD_FILE(".JqData") + Values.JD_PATH + "/briefAudioes/"
					+ intent.getStringExtra("id") + ".mp3");
		}
		// Not recreated after being killed, since each start command carries the audio to play.
		return START_NOT_STICKY;
	}

	private void play(String path) {
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// 没有这个语音文件
			Mlog.d("audio " + path + " : " + e);
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
