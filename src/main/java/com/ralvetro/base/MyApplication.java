package com.ralvetro.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the managers, the notification number, and whether one of
 * the app's screens is in view (each screen's onResume and onPause report it).
 */
public class MyApplication extends Application {

	private static Context context;
	private static boolean activityVisible;
	private int notificationNumber;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	public void setNotificationNumber(int notificationNumber) {
		this.notificationNumber = notificationNumber;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
