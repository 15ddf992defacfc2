/*
 * Reads the interval only once, at creation, so a changed interval applies after the service is
 * recreated, while the push switch and the login state are checked on each run. A refresh
 * re-authenticates with the stored credentials, which also stores the fetched conversations, and
 * then copies only the new key list onto the held user.
 */
package com.ralvetro.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.C;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Unbound background service. Every timeIntervalPushListener seconds, while push is on, it
 * refreshes the logged-in user's conversations from the server. The session time is left alone.
 */
public class PushListenerService extends Service {

	private Timer timer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SettingMO setMO = SettingManager.getInstance().getSettings();
			// Seconds become milliseconds; a zero or negative value makes scheduleAtFixedRate
			// throw, the catch logs it, and no refresh is ever scheduled.
			long period = setMO.getTimeIntervalPushListener() * 1000L;
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					refreshConversations();
				}
			}, period, period);
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("PushListenerService not started: " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void refreshConversations() {
		try {
			SettingManager settingManager = SettingManager.getInstance();
			if (!settingManager.getSettings().isPushEnabled()) {
				return;
			}
			UserMO userMO = settingManager.getUserMO();
			if (userMO.getSalutation().equalsIgnoreCase(C.NO)) {
				return;
			}
			// authenticateUser puts the password into the URL as given, so it is encoded here
			// first.
			UserMO refreshed = JSONManager.getInstance().authenticateUser(userMO.getUserName(), URLEncoder.encode(userMO.getPassword(), "UTF-8"));
			userMO.setConversationKeyList(refreshed.getConversationKeyList());
			// Saving the held user rather than the refreshed one keeps its password, salutation
			// and last authentication time.
			settingManager.updateUserMO(userMO);
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception while refreshing My Box: " + e);
		}
	}
}
