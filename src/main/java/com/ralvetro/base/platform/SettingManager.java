/*
 * Loads and saves the app's settings, configuration and current user records through the DBAdapter
 * singleton, and falls back to built-in defaults when no stored settings or configuration row
 * exists. A single lazily created instance is shared. Each public fetch or update method fetches
 * the adapter again with the application context and keeps it in a field. saveSettings uses that
 * field without fetching it, so a fetching method must run first. The current user's row is found
 * through the user name stored under "RalveTroUser" in the "UserDetailsFile" preferences.
 */
package com.ralvetro.base.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.util.LinkedHashMap;

public class SettingManager {
	
	
	private DBAdapter dbAdapter;
	
	/**
	 * Fixed persistence keys. The fetch methods pass them to the adapter as decimal strings.
	 */
	private long key = SettingMO.SETTING_KEY;
	private long configKey = ConfigurationMO.CONFIGURATION_KEY;
	private static SettingManager manager;
	/**
	 * Static, and assigned on every getSettings call with the fetched or default settings. It is
	 * not read before fetching.
	 */
	private static SettingMO settingMO;
	
	protected SettingManager() {
	}

	/**
	 * Creates the shared instance on the first call. Later calls return the same object.
	 */
	public static SettingManager getInstance(){
		
		if(manager == null)
			manager = new SettingManager();
		
		return manager;
	}
	
	public SettingMO getSettings() throws Exception{
		
			dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			
			settingMO = dbAdapter.fetchSettingMO(key+"");
			
			// With no stored row, defaults are built, written and returned. If building them
			// fails, the result is null.
			if(settingMO == null){
				settingMO = getDefaultSettingMO();
			}
			
			return settingMO;
	}
	
	
	public UserMO getUserMO() throws Exception{
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
		String username = settings.getString("RalveTroUser", "");
		UserMO userMO = null;
		String userKey = null;
		if(username!=null){
			userKey = "RalveTroUser-"+username;
			// The row key is the decimal hashCode of "RalveTroUser-" plus the stored user name. With
			// no stored name the default "" applies, giving the hash of "RalveTroUser-" alone.
			// updateUserMO derives the key the same way.
			userKey = userKey.hashCode()+""; 
		}
		else
			throw new Exception("UserMO is null");
		
		
		
		// An adapter failure is reported with the same "UserMO is null" exception as a missing
		// row, so callers cannot tell the two apart.
		try {
			userMO = dbAdapter.fetchUserMO(userKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("UserMO is null");
		} 
		
		if(userMO == null)
			throw new Exception("UserMO is null");
		else
			return userMO;
			
	}
	public void updateConfigurationMO(ConfigurationMO configurationMO)throws Exception{
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		dbAdapter.createOrUpdateConfigurationMO(configurationMO);
	}
	public void updateUserMO(UserMO userMO)throws Exception{
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
		String username = settings.getString("RalveTroUser", "");
		String userKey = null;
		if(username!=null){
			userKey = "RalveTroUser-"+username;
			userKey = userKey.hashCode()+""; 
		}
		else
			throw new Exception("UserMO is null");
		dbAdapter.createOrUpdateUserMO(userMO);
	}
	
	public void saveSettings(SettingMO setMO) throws Exception{ 
		
		
		// Forces the fixed settings key, whatever key the caller set, so the row written is the
		// one getSettings reads.
		setMO.setPersistenceKey(key);
		dbAdapter.createOrUpdateSettingMO(setMO);
	}
	
	
	public ConfigurationMO getConfigurationMO(){
		try{
			dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			ConfigurationMO configurationMO = dbAdapter.fetchConfigurationMO(configKey+"");
			// The default configuration is returned without being stored, so it is rebuilt on
			// every call until a configuration is saved through updateConfigurationMO.
			if(configurationMO == null){
				configurationMO = getDefaultConfigurationMO();
			}
			return configurationMO;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	private ConfigurationMO getDefaultConfigurationMO(){
		try{
			ConfigurationMO configurationMO = new ConfigurationMO();
			// LinkedHashMap keeps help desk entries in insertion order. The default has a single
			// "Marketing" entry.
			LinkedHashMap<String, String> hmap = new LinkedHashMap<String, String>();
			hmap.put("Marketing", "555000000");
			configurationMO.setHelpDeskHashmap(hmap);
			configurationMO.setPersistenceKey(configKey);
			return configurationMO;
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private SettingMO getDefaultSettingMO(){
		
		SettingMO setMo ;
		
		try {
		
			setMo = new SettingMO();
			setMo.setServerIP("server.example");
			setMo.setServerPort("443");
			setMo.setUseHTTPS(true);
			
			setMo.setSSPPort("8280");
			setMo.setAutoLogout(true);
			setMo.setPushEnabled(true);
			setMo.setAutoDelete(false);
			setMo.setShowStatusBarNotifications(true);
			setMo.setMaxDaysStudiesStored(24); // default = 24
			setMo.setTimeIntervalPushListener(320); // default value=320
			setMo.setAutoLogoutTimeInterval(5); // default value=5 minutes
			setMo.setMaxMemoryUsage(200); // default = 200
			setMo.setImagePacketDownload(true);
			setMo.setImagePacketSize(10);
			setMo.setPushParallelTransfer(false); // Default = false
			
			// The defaults are written through the adapter before they are returned. If any step
			// throws, null is returned instead.
			dbAdapter.createOrUpdateSettingMO(setMo);
			
			settingMO = setMo;
			
		} 
		catch (Exception e) {
			e.printStackTrace();
			setMo = null;
		}

		return setMo;
		
		
	}

}
