package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.platform.SettingManager;

import connectwebapp.ConnectServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the connectwebapp stand-in on a free loopback port for each test, points the settings
 * at it, and helps drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ConnectServer server;

	@Before
	public void startServer() throws Exception {
		server = new ConnectServer(0);
		saveSettings("127.0.0.1", "" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static SettingMO saveSettings(String host, String port) throws Exception {
		SettingMO setMO = SettingManager.getInstance().getSettings();
		setMO.setServerIP(host);
		setMO.setServerPort(port);
		setMO.setUseHTTPS(false);
		SettingManager.getInstance().saveSettings(setMO);
		return setMO;
	}

	/** Idles the main looper until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("Timed out waiting");
	}

	/** Waits for the activity to start another one and returns that intent. */
	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Brings the started activity up, after checking it is the expected screen. */
	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in through the Login screen and returns what it started. */
	static Intent logIn(String username, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		return nextStarted(login);
	}
}
