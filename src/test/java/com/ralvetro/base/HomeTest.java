package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.AutoDeleteService;
import com.ralvetro.base.service.LogoutService;
import com.ralvetro.base.utils.C;
import com.ralvetro.base.utils.IncorrectPasswordAlertDialog;
import com.ralvetro.base.utils.LoginAlertDialog;
import com.ralvetro.base.utils.Utils;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

	/**
	 * Logs in and brings up the screen the login started; open fails the test when that screen is
	 * not Home.
	 */
	private Home home(String user, String password) throws Exception {
		MyApplication.activityPaused();
		return open(logIn(user, password), Home.class);
	}

	private static UserMO storedUser(String userName) throws Exception {
		// Reads the record straight from the database under the key authenticateUser gives, the
		// decimal hash of "RalveTroUser-" plus the name, bypassing SettingManager.
		return DBAdapter.getInstance(MyApplication.getAppContext()).fetchUserMO(("RalveTroUser-" + userName).hashCode() + "");
	}

	private static String alertMessage() {
		// The "" + prefix turns a null message into the text "null", so callers can compare with
		// equals without a null check.
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void homeShowsConnectionStatusAndMyBoxCount() throws Exception {
		Home home = home("jdoe", "patient123");
		final TextView status = (TextView) home.findViewById(R.id.tvConnectionStatusResult);
		// The connection check runs in the background, so the label is polled until it reads
		// SUCCESS.
		waitFor(() -> status.getText().toString().equals("SUCCESS"));
		assertEquals(Color.GREEN, status.getCurrentTextColor());
		assertEquals("2(1)", ((TextView) home.findViewById(R.id.tvStudiesInMyBox)).getText().toString());

		server.stop();
		// Touching the label starts a new connection check; the server is already stopped, so the
		// check must end in FAIL shown in red.
		status.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> status.getText().toString().equals("FAIL"));
		assertEquals(Color.RED, status.getCurrentTextColor());
	}

	@Test
	public void screensResumedWithNoStoredUserGoToLoginWithoutCrashing() throws Exception {
		// One set of extras serves all three screens, each of which reads its own entries; the
		// test runs with no logged-in user.
		Intent extras = new Intent().putExtra("ParameterName", "Chloride").putExtra("parameterList", "[Chloride]").putExtra("CURRENT_SELECTED_CONV", 901L);
		for (Class<? extends Activity> screen : java.util.List.of(JPGLabReportView.class, HTML5LabReportHistoryView.class, MyBoxMessageDetail.class)) {
			// Each screen is set up and paused with no stored user and must send the user to Login
			// instead of throwing.
			Activity activity = Robolectric.buildActivity(screen, new Intent(extras).setClass(MyApplication.getAppContext(), screen)).setup().pause().get();
			assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertNotNull(Robolectric.buildActivity(Home.class).setup().pause().get());
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		Home home = home("drsmith", "doctor123");
		home.findViewById(R.id.logoutButton).performClick();
		assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());
		assertEquals(Collections.singletonList("drsmith"), server.logouts);
		assertEquals(C.NO, storedUser("drsmith").getSalutation());
		// The stored user name under "RalveTroUser" in "UserDetailsFile" must be gone after
		// logout.
		assertNull(home.getSharedPreferences("UserDetailsFile", 0).getString("RalveTroUser", null));
	}

	@Test
	public void logoutWithServerDownKeepsTheUser() throws Exception {
		Home home = home("drsmith", "doctor123");
		// Stopping the server first makes the logout request fail.
		server.stop();
		home.findViewById(R.id.logoutButton).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Unexpected Error!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// A failed logout must leave the user logged in, with salutation still YES.
		assertEquals(C.YES, SettingManager.getInstance().getUserMO().getSalutation());
	}

	@Test
	public void sendLogsReachesTheServer() throws Exception {
		Home home = home("drsmith", "doctor123");
		home.findViewById(R.id.sendLogButton).performClick();
		// Waits for both the success alert and the SEND_LOGS action the app logs to the server
		// after sending.
		waitFor(() -> alertMessage().equals("Logs sent successfully.") && server.actions.contains("drsmith:SEND_LOGS"));
		// The uploaded body holds a line the app wrote at login, which shows the log file itself
		// was sent.
		assertTrue(server.logs.get("drsmith").contains("Starting LogoutService"));

		server.stop();
		home.findViewById(R.id.sendLogButton).performClick();
		// With the server down, the same button must end in a "Connection Error!" alert.
		waitFor(() -> "Connection Error!".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	private static RoboMenu menuOf(Home home) {
		// Runs both create and prepare so item visibility reflects the logged-in user's role.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void menuFollowsTheUsersRole() throws Exception {
		// drsmith sees Search but neither Studies nor Help; jdoe sees Studies and not Search.
		RoboMenu menu = menuOf(home("drsmith", "doctor123"));
		assertTrue(menu.findItem(R.id.miSearch).isVisible());
		assertFalse(menu.findItem(R.id.miStudies).isVisible());
		assertFalse(menu.findItem(R.id.miHelp).isVisible());

		menu = menuOf(home("jdoe", "patient123"));
		assertFalse(menu.findItem(R.id.miSearch).isVisible());
		assertTrue(menu.findItem(R.id.miStudies).isVisible());
	}

	@Test
	public void savedSettingsAreUsedAndLogoutServiceFollowsThem() throws Exception {
		Home home = home("drsmith", "doctor123");
		// Drains the services the login started, so later getNextStartedService calls see only
		// services started by the settings result.
		while (shadowOf(home).getNextStartedService() != null) {
		}
		RoboMenu menu = menuOf(home);
		home.onOptionsItemSelected(menu.findItem(R.id.miSettings));
		Intent settingsIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		Preferences preferences = open(settingsIntent, Preferences.class);
		// The port field shows the port saved in setUp; setting it to 1 makes later connection
		// checks fail.
		assertEquals("" + server.getPort(), ((EditText) preferences.findViewById(R.id.etServerPort)).getText().toString());
		((EditText) preferences.findViewById(R.id.etServerPort)).setText("1");
		((CheckBox) preferences.findViewById(R.id.cbAutoLogout)).setChecked(false);
		preferences.findViewById(R.id.saveButton).performClick();
		assertTrue(preferences.isFinishing());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(home, LogoutService.class);
		// Reports LogoutService as running so that, with auto-logout now off, Home has a service
		// to stop when the settings screen returns.
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		shadowOf(home).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
		assertEquals(LogoutService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());

		final TextView status = (TextView) home.findViewById(R.id.tvConnectionStatusResult);
		status.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The check now fails, showing Home picked up the newly saved port 1.
		waitFor(() -> status.getText().toString().equals("FAIL"));

		SettingMO setMO = SettingManager.getInstance().getSettings();
		setMO.setAutoLogout(true);
		SettingManager.getInstance().saveSettings(setMO);
		// With auto-logout back on and no service reported as running, the same result must make
		// Home start LogoutService.
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
		shadowOf(home).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
		assertEquals(LogoutService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void helpDeskDialsTheChosenNumber() throws Exception {
		Home home = home("drsmith", "doctor123");
		home.onOptionsItemSelected(menuOf(home).findItem(R.id.miHelp));
		HelpdeskViewScreen help = open(shadowOf(home).getNextStartedActivity(), HelpdeskViewScreen.class);
		// The number is filled in the background, so it is polled; the call button must then open
		// the dialer with a tel: URI for that number.
		waitFor(() -> "555000000".equals(((TextView) help.findViewById(R.id.phoneNo_help)).getText().toString()));
		help.findViewById(R.id.callButton).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555000000", dial.getDataString());
	}

	@Test
	public void homeAfterTheAutoLogoutIntervalGoesToLogin() throws Exception {
		home("drsmith", "doctor123");
		UserMO user = SettingManager.getInstance().getUserMO();
		// Six minutes back is taken to exceed the auto-logout interval, so a Home that is only
		// created goes straight to Login and clears the stored user name.
		user.setLastAuthenticatedTime(System.currentTimeMillis() - 6 * 60 * 1000);
		SettingManager.getInstance().updateUserMO(user);

		Home home = Robolectric.buildActivity(Home.class).create().get();
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(home.getSharedPreferences("UserDetailsFile", 0).getString("RalveTroUser", null));
	}

	private void expireSession(String userName) throws Exception {
		UserMO user = SettingManager.getInstance().getUserMO();
		user.setLastAuthenticatedTime(System.currentTimeMillis() - 6 * 60 * 1000);
		SettingManager.getInstance().updateUserMO(user);
		ServiceController<LogoutService> service = Robolectric.buildService(LogoutService.class).create();
		// checkAutoLogout is private, so reflection calls it once instead of waiting for the
		// service's timer.
		Method tick = LogoutService.class.getDeclaredMethod("checkAutoLogout");
		tick.setAccessible(true);
		tick.invoke(service.get());
		service.destroy();
		// An expired session must log out on the server, set the salutation to NO and set
		// IS_LOGOUT in "UserDetailsFile".
		assertTrue(server.logouts.contains(userName));
		assertEquals(C.NO, SettingManager.getInstance().getUserMO().getSalutation());
		assertTrue(MyApplication.getAppContext().getSharedPreferences("UserDetailsFile", 0).getBoolean(C.IS_LOGOUT, false));
	}

	private LoginAlertDialog touchAndAnswer(Home home, String password) {
		// Touching Home with an expired session must show the password prompt, which is answered
		// here.
		home.onUserInteraction();
		LoginAlertDialog prompt = (LoginAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		((EditText) prompt.findViewById(R.id.editPassword)).setText(password);
		prompt.findViewById(R.id.btnOk).performClick();
		return prompt;
	}

	@Test
	public void logoutServiceExpiresTheSessionAndThePromptRestoresIt() throws Exception {
		Home home = home("drsmith", "doctor123");
		expireSession("drsmith");
		touchAndAnswer(home, "doctor123");
		// The right password restores the session in the background: salutation YES and IS_LOGOUT
		// cleared.
		waitFor(() -> C.YES.equals(SettingManager.getInstance().getUserMO().getSalutation()));
		assertFalse(home.getSharedPreferences("UserDetailsFile", 0).getBoolean(C.IS_LOGOUT, true));

		expireSession("drsmith");
		// After expiring again, a wrong password must bring up IncorrectPasswordAlertDialog and
		// keep the user logged out.
		touchAndAnswer(home, "wrong");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IncorrectPasswordAlertDialog);
		assertEquals(C.NO, SettingManager.getInstance().getUserMO().getSalutation());
	}

	@Test
	public void crashFlagShowsTheRecoveryAlertUntilAcknowledged() throws Exception {
		Home home = home("drsmith", "doctor123");
		// Calls the default handler the app installed, which must record the crash as didAppCrash
		// YES in the C.PREFS_CRASH preferences.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		SharedPreferences flags = home.getSharedPreferences(C.PREFS_CRASH, 0);
		assertEquals(C.YES, flags.getString("didAppCrash", null));

		// The next Home must show the recovery alert; idling the looper lets the OK handler's work
		// run before the flag is checked.
		Robolectric.buildActivity(Home.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unexpected Error!", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(C.NO, flags.getString("didAppCrash", null));

		flags.edit().putString("didAppCrash", C.YES).commit();
		// Checks that the CRASH_INITIAL form of the alert resets the flag to NO as well.
		AlertDialog initial = Utils.showAlertDialog(home, C.UNEXPECTED_ERROR, C.UNEXPECTED_ERROR_MESSAGE, C.BUTTON_TEXT, C.CRASH_INITIAL);
		initial.show();
		initial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(C.NO, flags.getString("didAppCrash", null));
	}

	@Test
	public void backGoesToTheLauncherAndTheTokenIsUploaded() throws Exception {
		// Set before login so the device token the app uploads is a known value.
		Settings.Secure.putString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		Home home = home("drsmith", "doctor123");
		waitFor(() -> "device-42".equals(server.deviceTokens.get("drsmith")));

		home.onBackPressed();
		Intent launcher = shadowOf(home).getNextStartedActivity();
		// Back must start the launcher's home intent while Home stays alive, not finish.
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
	}

	@Test
	public void autoDeleteServiceDeletesOnlyOldReports() throws Exception {
		final DBAdapter db = DBAdapter.getInstance(MyApplication.getAppContext());
		LabReportMedO report = new LabReportMedO();
		report.setPersistenceKey(5001);
		// Saved now, so its stored time is roughly the present.
		db.createOrUpdateLabReportMedO(report);
		SettingMO setMO = SettingManager.getInstance().getSettings();
		setMO.setAutoDelete(true);
		setMO.setMaxDaysStudiesStored(1);
		SettingManager.getInstance().saveSettings(setMO);

		Robolectric.buildService(AutoDeleteService.class).create();
		// With a 1-day limit the cutoff lies 24 hours back and the report survives; the sleep
		// gives the timer thread time to finish its first pass.
		Thread.sleep(300);
		assertNotNull(db.fetchLabReportMedO("5001"));

		setMO.setMaxDaysStudiesStored(0);
		SettingManager.getInstance().saveSettings(setMO);
		Robolectric.buildService(AutoDeleteService.class).create();
		// With 0 days the cutoff is the time of the pass, later than the save, so the report is
		// deleted; waitFor polls until the row is gone.
		waitFor(() -> db.fetchLabReportMedO("5001") == null);
	}
}
