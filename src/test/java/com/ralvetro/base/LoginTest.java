/*
 * Exercises the login screen against the test server inherited from AppTestBase. It covers a good
 * login that reaches Home and stores the user record, and the alerts for blank fields, a wrong
 * password and an unreachable server. It also covers an alert message passed in by the starting
 * intent.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void physicianLogsInToHomeWithFirstName() throws Exception {
		Home home = open(logIn("drsmith", "doctor123"), Home.class);

		assertEquals("John", ((TextView) home.findViewById(R.id.tvLoggedInUser)).getText().toString());
		UserMO user = SettingManager.getInstance().getUserMO();
		assertEquals(C.YES, user.getSalutation());
		assertEquals("doctor123", user.getPassword());
		// The persistence key is the String hashCode of the name with the "RalveTroUser-" prefix,
		// so the record can be found again from the user name alone.
		assertEquals(("RalveTroUser-drsmith").hashCode(), user.getPersistenceKey());
	}

	@Test
	public void loginErrorsShowTheirAlerts() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.loginButton).performClick();
		assertEquals(C.LOGIN_BLANK_MESSAGE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) login.findViewById(R.id.etUsername)).setText("drsmith");
		((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
		login.findViewById(R.id.loginButton).performClick();
		// The authentication result comes back after the click returns, so the test waits for the
		// alert instead of asserting at once.
		waitFor(() -> C.AUTHENTICATION_ERROR_MESSAGE.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// With the server stopped, the correct password now ends in a connection error rather than
		// a login.
		server.stop();
		((EditText) login.findViewById(R.id.etPassword)).setText("doctor123");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> C.CONNECTION_ERROR_MESSAGE.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A failed login starts no activity, so the app stays on Login.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void alertMessageExtraIsShown() {
		Intent intent = new Intent().putExtra("AlertMessage", "Your password has been changed.");
		Robolectric.buildActivity(Login.class, intent).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your password has been changed.", shadowOf(alert).getMessage());
	}
}
