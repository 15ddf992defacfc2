/*
 * Background service that logs the current user out after a configured idle time. When created, it
 * loads the settings and schedules a Timer task every 20 seconds. Each run re-reads the settings
 * and the user and compares the time since the user's last authentication with the auto-logout
 * interval. When that time has passed, it calls the server logout URL, sets IS_LOGOUT in the
 * "UserDetailsFile" preferences for Utils.checkSession, and stores the user with salutation NO.
 * The salutation serves as the logged-in flag, YES or NO. Destroying the service cancels the
 * timer.
 */
package com.ralvetro.base.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.C;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LogoutService extends Service {

	private Timer timer;
	private DBAdapter mHelper;
	private SettingMO setMO;
	private SettingManager settingManager;
	
	private UserMO userMO;

	private boolean busy;
	

	public LogoutService() {
		// The timer is created in the constructor so onDestroy can cancel it even when
		// startTimer returned before scheduling.
		timer = new Timer(); 
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 @Override
     public void onCreate() {
             super.onCreate();
             startTimer();
     }

     @Override
     public void onDestroy() {
             super.onDestroy();
             shutdownLogoutService();
     }
     
     private boolean isLogoutServiceRunning() {
    	ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
         for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
             if ("com.ralvetro.base.service.LogoutService".equals(service.service.getClassName())) {
                 return true;
             }
         }
         return false;
     }
     
     private void startTimer() {
    	 busy = false;
    	
    	 settingManager = SettingManager.getInstance();
 		try {
			setMO = settingManager.getSettings();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// 20,000 ms: the first run comes 20 seconds after scheduling, then one every 20 seconds at
		// a fixed rate.
		long period = 20 * 1000;
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				checkAutoLogout();
			}
		}, period, period);
		Log.i(getClass().getSimpleName(), "Timer started!!!");
 	}
     
     private void checkAutoLogout(){

 		try {
			// Settings are re-read on each tick, so a change to the auto-logout flag or interval
			// takes effect within 20 seconds without restarting the service.
			setMO = settingManager.getSettings();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
 		
 		try {
 		// With auto logout off, nothing else happens on this tick.
 		if(setMO.isAutoLogout()){
	 		busy = true;
	 		try {

				LogManager.getInstance().writeToLog("Auto Logout Thread running at - " + Calendar.getInstance().getTime().getTime());

				settingManager = SettingManager.getInstance();
				setMO = settingManager.getSettings();
				SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// getUserMO throws when no user row matches the stored name. The catch below logs
				// it and the tick ends.
				userMO = SettingManager.getInstance().getUserMO();
				// A user already marked NO needs no logout, so the tick stops here.
				if(userMO.getSalutation().equalsIgnoreCase(C.NO)) {
					LogManager.getInstance().writeToLog("User already logged out");
					return;
				}
				Calendar startCal = Calendar.getInstance();
				Date startDate = new Date(userMO.getLastAuthenticatedTime());
				startCal.setTime(startDate);

				Calendar endCal = Calendar.getInstance();
				long endTime = Calendar.getInstance().getTime().getTime();
				endCal.setTime(new Date(endTime));
				
				long startTime = startCal.getTimeInMillis();
				long difference = endCal.getTimeInMillis() - startTime;
				// Integer division truncates: 299,900 ms elapsed gives 299 seconds, still under a
				// 5-minute limit of 300.
				long diffSeconds = difference/1000;
				
				// Fractional minutes count, so 5.5 minutes becomes 330 seconds.
				long autoLogoutTimeSeconds = (long) (setMO.getAutoLogoutTimeInterval() * 60);
				
				LogManager.getInstance().writeToLog("diffSeconds --> " + diffSeconds + " autoLogoutTimeSeconds -->" + autoLogoutTimeSeconds);
				// With a 5-minute interval and the last authentication 310 seconds ago, 310 >=
				// 300, so a user whose salutation is YES is logged out.
				if (diffSeconds >= autoLogoutTimeSeconds && userMO.getSalutation().equalsIgnoreCase(C.YES)) {
					try {
						
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.executeHttpGet(jsonManager.getLogoutUrl());	 	
						
					
						LogManager.getInstance().writeToLog("Setting logout ---------- true");
						
						// The flag is committed before the user row is updated. Utils.checkSession
						// reads it to ask for the password again.
						editor.putBoolean(C.IS_LOGOUT, true);
						editor.commit();
						userMO.setSalutation(C.NO);
						settingManager.updateUserMO(userMO);
					} catch (Exception e) {
						LogManager.getInstance().writeToLog("Exception on logout through Logout Service");
						e.printStackTrace();
						return;
					}
				} 
				
			} catch (Exception e) {
				// Exceptions are swallowed here and in the outer catch so none escapes run(). An
				// uncaught exception in a TimerTask ends the Timer's thread, and no further checks
				// would run.
				try {
					LogManager.getInstance().writeToLog("Exception occur in Check Activity Thread");
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
			}
 		}
 		} catch (Exception e) {
 			e.printStackTrace();
 			return;
 		}
	 	
 		Log.i(getClass().getSimpleName(), "Logout Timer started!!!");	
 	
 	}
     
     private void shutdownLogoutService(){
 		if(timer!=null){
 			timer.cancel();
 		}
 		LogManager.getInstance().writeToLog("Logout Timer stopped!!!");
 	}

}
