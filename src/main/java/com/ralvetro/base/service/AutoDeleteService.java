/*
 * Rereads the settings on every timer run, so turning auto-delete off or changing the day limit
 * takes effect on the next pass without restarting the service.
 */
package com.ralvetro.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Unbound background service. At start and then every hour, while auto-delete is on, it deletes
 * the stored lab reports older than maxDaysStudiesStored days.
 */
public class AutoDeleteService extends Service {

	private static final long PERIOD = 60 * 60 * 1000;
	private Timer timer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A delay of 0 makes the first pass run right away, on the timer's own thread rather than
		// the main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				deleteOldReports();
			}
		}, 0, PERIOD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling ends the timer thread; a pass already running is left to finish.
		timer.cancel();
	}

	private void deleteOldReports() {
		try {
			SettingMO setMO = SettingManager.getInstance().getSettings();
			if (setMO.isAutoDelete()) {
				// For 1 day the cutoff is now minus 86,400,000 ms; for 0 days it is now, so every
				// report saved earlier goes.
				long oldest = System.currentTimeMillis() - (long) (setMO.getMaxDaysStudiesStored() * 24 * 60 * 60 * 1000);
				int deleted = DBAdapter.getInstance(MyApplication.getAppContext()).deleteLabReportsStoredBefore(oldest);
				LogManager.getInstance().writeToLog("AutoDeleteService deleted " + deleted + " lab reports");
			}
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in AutoDeleteService: " + e);
		}
	}
}
