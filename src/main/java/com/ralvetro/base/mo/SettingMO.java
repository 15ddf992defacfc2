/*
 * Serializable holder of the app's settings: server address and port, HTTPS, auto-logout,
 * auto-delete, the My Box refresh values, and several transfer options. The fields are plain
 * values. No setter checks a range, so a zero or negative interval is stored as given.
 */
package com.ralvetro.base.mo;

import java.io.Serializable;

/**
 * The app's settings. SettingManager keeps one record of it, under SETTING_KEY.
 */
public class SettingMO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The String hash is an int widened to long, so this key lies in the int range even though the
	 * field is a long.
	 */
	public static final long SETTING_KEY = "RalveTroSettings".hashCode();

	private long persistenceKey;
	private String serverIP;
	private String serverPort;
	private boolean useHTTPS;
	/**
	 * SSPPort, the notification, memory and packet options have setters but no getters here, so
	 * they can be written but not read through this class.
	 */
	private String SSPPort;
	private boolean autoLogout;
	/**
	 * Being a float, this lets the settings form accept fractional values such as 1.5; the form
	 * shows it with a decimal point.
	 */
	private float autoLogoutTimeInterval;
	private boolean pushEnabled;
	/**
	 * An int, unlike the two intervals stored as floats, so the settings form rejects a value such
	 * as 2.5 for it.
	 */
	private int timeIntervalPushListener;
	private boolean autoDelete;
	/**
	 * Filled from the auto-delete field of the settings form; a float like the auto-logout
	 * interval.
	 */
	private float maxDaysStudiesStored;
	private boolean showStatusBarNotifications;
	private int maxMemoryUsage;
	private boolean imagePacketDownload;
	private int imagePacketSize;
	private boolean pushParallelTransfer;

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public boolean isUseHTTPS() {
		return useHTTPS;
	}

	public void setUseHTTPS(boolean useHTTPS) {
		this.useHTTPS = useHTTPS;
	}

	public void setSSPPort(String SSPPort) {
		this.SSPPort = SSPPort;
	}

	public boolean isAutoLogout() {
		return autoLogout;
	}

	public void setAutoLogout(boolean autoLogout) {
		this.autoLogout = autoLogout;
	}

	public float getAutoLogoutTimeInterval() {
		return autoLogoutTimeInterval;
	}

	public void setAutoLogoutTimeInterval(float autoLogoutTimeInterval) {
		this.autoLogoutTimeInterval = autoLogoutTimeInterval;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public int getTimeIntervalPushListener() {
		return timeIntervalPushListener;
	}

	public void setTimeIntervalPushListener(int timeIntervalPushListener) {
		this.timeIntervalPushListener = timeIntervalPushListener;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public float getMaxDaysStudiesStored() {
		return maxDaysStudiesStored;
	}

	public void setMaxDaysStudiesStored(float maxDaysStudiesStored) {
		this.maxDaysStudiesStored = maxDaysStudiesStored;
	}

	public void setShowStatusBarNotifications(boolean showStatusBarNotifications) {
		this.showStatusBarNotifications = showStatusBarNotifications;
	}

	public void setMaxMemoryUsage(int maxMemoryUsage) {
		this.maxMemoryUsage = maxMemoryUsage;
	}

	public void setImagePacketDownload(boolean imagePacketDownload) {
		this.imagePacketDownload = imagePacketDownload;
	}

	public void setImagePacketSize(int imagePacketSize) {
		this.imagePacketSize = imagePacketSize;
	}

	public void setPushParallelTransfer(boolean pushParallelTransfer) {
		this.pushParallelTransfer = pushParallelTransfer;
	}
}
