/*
 * Loads the stored SettingMO into the form fields and, on save, copies the fields back into that
 * same object before handing it to SettingManager. If the settings cannot be read, the screen
 * closes at once. The text and check helpers cast by id, so each id must belong to a view of that
 * type in the settings layout.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

/**
 * Settings screen: server, port, HTTPS, auto-logout, auto-delete and My Box refresh. Save stores
 * them through SettingManager and returns to Home, which then matches LogoutService to them.
 */
public class Preferences extends Activity {

	private SettingMO setMO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		try {
			setMO = SettingManager.getInstance().getSettings();
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Could not read the settings");
			finish();
			return;
		}
		text(R.id.etServer).setText(setMO.getServerIP());
		text(R.id.etServerPort).setText(setMO.getServerPort());
		check(R.id.cbUseHTTPS).setChecked(setMO.isUseHTTPS());
		check(R.id.cbAutoLogout).setChecked(setMO.isAutoLogout());
		// Numbers become text by concatenation, so a float of 2 shows as "2.0".
		text(R.id.etAutoLogoutTimeInterval).setText("" + setMO.getAutoLogoutTimeInterval());
		check(R.id.cbAutoDelete).setChecked(setMO.isAutoDelete());
		text(R.id.etAutoDeleteTimeInterval).setText("" + setMO.getMaxDaysStudiesStored());
		// The My Box refresh checkbox and field map to the push flag and the push listener
		// interval.
		check(R.id.cbAutoRefreshMyBox).setChecked(setMO.isPushEnabled());
		text(R.id.etAutoRefreshMyBox).setText("" + setMO.getTimeIntervalPushListener());

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMO.setServerIP(text(R.id.etServer).getText().toString().trim());
				setMO.setServerPort(text(R.id.etServerPort).getText().toString().trim());
				setMO.setUseHTTPS(check(R.id.cbUseHTTPS).isChecked());
				setMO.setAutoLogout(check(R.id.cbAutoLogout).isChecked());
				setMO.setAutoDelete(check(R.id.cbAutoDelete).isChecked());
				setMO.setPushEnabled(check(R.id.cbAutoRefreshMyBox).isChecked());
				// The three numbers are parsed in order, so a bad value stops the ones after it.
				// With a bad auto-delete value, the auto-logout interval is set, while the
				// auto-delete and refresh values keep their old settings.
				try {
					setMO.setAutoLogoutTimeInterval(Float.parseFloat(text(R.id.etAutoLogoutTimeInterval).getText().toString()));
					setMO.setMaxDaysStudiesStored(Float.parseFloat(text(R.id.etAutoDeleteTimeInterval).getText().toString()));
					// The refresh interval must be a whole number: "2.5" fails here, while the two
					// float fields above accept it.
					setMO.setTimeIntervalPushListener(Integer.parseInt(text(R.id.etAutoRefreshMyBox).getText().toString()));
				} catch (NumberFormatException e) {
					LogManager.getInstance().writeToLog("Invalid number in settings, the rest are saved");
				}
				try {
					SettingManager.getInstance().saveSettings(setMO);
				} catch (Exception e) {
					LogManager.getInstance().writeToLog("Exception while saving settings");
				}
				// finish runs whether or not saving succeeded.
				finish();
			}
		});
	}

	private EditText text(int id) {
		return (EditText) findViewById(id);
	}

	private CheckBox check(int id) {
		return (CheckBox) findViewById(id);
	}
}
