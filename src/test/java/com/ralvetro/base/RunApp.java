/*
 * Runs as a JUnit test only to drive the app against an outside server. Each screen is built, the
 * main looper is drained for about a second, and the visible text views are then printed in tree
 * order. The login step polls until an activity starts or a new alert replaces the one seen before
 * the click, whichever comes first.
 */
package com.ralvetro.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.platform.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app: saves the server settings, launches the manifest's launcher activity and prints
 * what its screen shows. With -Duser and -Dpassword it logs in there and prints the next screen.
 * mvn -B -q test -Dtest=RunApp -Dserver=HOST:PORT [-Duser=NAME -Dpassword=PASSWORD]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		String[] server = System.getProperty("server", "127.0.0.1:8080").split(":");
		SettingMO setMO = SettingManager.getInstance().getSettings();
		setMO.setServerIP(server[0]);
		setMO.setServerPort(server[1]);
		// HTTPS is switched off whatever the saved settings say, so the host and port are reached
		// over plain HTTP.
		setMO.setUseHTTPS(false);
		SettingManager.getInstance().saveSettings(setMO);

		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// The first screen is whichever activity the manifest declares as launcher, and the login
		// step below expects it to have the login fields.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Activity screen = start(launch);

		if (System.getProperty("user") != null) {
			((EditText) screen.findViewById(R.id.etUsername)).setText(System.getProperty("user"));
			((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
			System.out.println("-- tapping Login");
			screen.findViewById(R.id.loginButton).performClick();
			// Remembers the alert that was current before the click, so any different alert
			// afterwards means the login ended in an error.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Intent next = null;
			// Example: 250 rounds of 20 ms give up after about five seconds, and each round runs
			// queued main-thread work before checking for a started activity.
			for (int i = 0; i < 250 && next == null && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next != null) {
				start(next);
			} else {
				// No activity started, so the alert left by the failed login, if one is showing,
				// is printed instead.
				printAlert();
			}
		}
	}

	private Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Fifty idle rounds of 20 ms give background loads about a second to post their results
		// before the screen is printed.
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== Screen: " + cls.getSimpleName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "  ");
		printAlert();
		return activity;
	}

	private void printAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("== Alert: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage());
		}
	}

	private void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is printed in brackets after the text, so empty input fields still show
			// what they ask for.
			String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			// Children keep the parent's indent, so the output is a flat list in tree order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
