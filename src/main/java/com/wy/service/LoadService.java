package com.wy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnetec.ads.UploadThread;

/**
 * Background service of the ad SDK, started by AdTelneTecManager.init. It starts the thread that
 * scans the ad database and uploads its rows, once per process however often it is started.
 */
public class LoadService extends Service {

	private static UploadThread uploadThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (LoadService.class) {
			if (uploadThread == null) {
				uploadThread = new UploadThread(getApplicationContext());
				uploadThread.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
