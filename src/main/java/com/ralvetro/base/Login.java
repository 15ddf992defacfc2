/*
 * The login button checks that both fields are filled, shows a progress dialog, and starts a
 * LoginThread. The thread authenticates, records the user and chooses the next screen. On success,
 * the username goes to the UserDetailsFile preferences and the updated user goes to
 * SettingManager, before the next screen starts and this one finishes. On failure the thread logs
 * the error and, on the UI thread, dismisses the dialog. It then shows an authentication alert for
 * HTTP 401 and a connection alert for anything else. The default uncaught exception handler is
 * installed first, so later crashes go through ExceptionHandler.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.C;
import com.ralvetro.base.utils.Utils;

import java.net.URLEncoder;

import org.apache.http.client.HttpResponseException;

/**
 * Launcher screen. Checks the credentials with the server on a worker thread, stores the user as
 * logged in and opens Home, or ChangePasswordView when the server asks for a new password.
 */
public class Login extends Activity {

	private EditText usernameText;
	private EditText passwordText;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.login);

		usernameText = (EditText) findViewById(R.id.etUsername);
		passwordText = (EditText) findViewById(R.id.etPassword);

		Bundle extras = getIntent().getExtras();
		// An AlertMessage extra, when present, is shown once as soon as the screen is created.
		if (extras != null && extras.getString("AlertMessage") != null) {
			Utils.showAlertDialog(this, "Alert!", extras.getString("AlertMessage"), C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
		}

		((Button) findViewById(R.id.loginButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the username is trimmed; the password is used exactly as typed, spaces
				// included.
				String username = usernameText.getText().toString().trim();
				String password = passwordText.getText().toString();
				// Blank input never reaches the server: the alert is shown and no dialog or thread
				// is started.
				if (username.length() == 0 || password.length() == 0) {
					Utils.showAlertDialog(Login.this, C.LOGIN_BLANK_TITLE, C.LOGIN_BLANK_MESSAGE, C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
					return;
				}
				dialog = ProgressDialog.show(Login.this, "", "Logging in. Please wait...", true);
				new LoginThread(username, password).start();
			}
		});

		((Button) findViewById(R.id.forgotPwdButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(Login.this, ChangePasswordView.class);
				mIntent.putExtra("RedirectScreen", "FORGOT");
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Carries the credentials read on the UI thread, so the worker never touches the EditTexts.
	 */
	private class LoginThread extends Thread {
		private final String username;
		private final String password;

		LoginThread(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			try {
				// The password is URL-encoded only for the request, for example "a&b" is sent as
				// "a%26b"; the plain text is what is stored on the user object next.
				UserMO userMO = JSONManager.getInstance().authenticateUser(username, URLEncoder.encode(password, "UTF-8"));
				userMO.setPassword(password);
				userMO.setSalutation(C.YES);
				userMO.setLastAuthenticatedTime(System.currentTimeMillis());

				// commit writes synchronously, which is acceptable here because this runs on the
				// worker thread.
				SharedPreferences.Editor editor = getSharedPreferences("UserDetailsFile", MODE_PRIVATE).edit();
				editor.putString("RalveTroUser", username);
				editor.commit();
				SettingManager.getInstance().updateUserMO(userMO);

				Intent mIntent;
				if (userMO.isMustChangePassword()) {
					mIntent = new Intent(Login.this, ChangePasswordView.class);
					mIntent.putExtra("Username", username);
					mIntent.putExtra("Password", password);
					mIntent.putExtra("RedirectScreen", "CHANGE");
				} else {
					mIntent = new Intent(Login.this, Home.class);
				}
				dialog.dismiss();
				startActivity(mIntent);
				finish();
			} catch (final Exception e) {
				LogManager.getInstance().writeToLog("Login failed: " + e);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Only status 401 counts as wrong credentials; any other failure, other
						// HTTP errors included, gets the connection message.
						if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 401) {
							Utils.showAlertDialog(Login.this, C.AUTHENTICATION_ERROR_TITLE, C.AUTHENTICATION_ERROR_MESSAGE, C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
						} else {
							Utils.showAlertDialog(Login.this, C.CONNECTION_ERROR_TITLE, C.CONNECTION_ERROR_MESSAGE, C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
						}
					}
				});
			}
		}
	}
}
