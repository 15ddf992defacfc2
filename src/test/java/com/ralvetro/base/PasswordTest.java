/*
 * Tests the password screens, which are web pages shown in a WebView with a JavaScript bridge
 * named "Android". Each flow is checked by reading the URL the WebView loaded, then submitting the
 * page's form directly over HTTP through submit, because the Robolectric WebView does not run the
 * page. The change test then calls the bridge's redirectApp itself and follows the intent back to
 * Login. It finishes by confirming that only the new password authenticates.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.utils.C;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class PasswordTest extends AppTestBase {

	/** What the page's form does when submitted: a GET of its action with its fields. */
	private String submit(String pathAndQuery) throws Exception {
		// The path is appended to the server's base path, so callers pass only what follows it,
		// for example "/login/forgotPassword/submit?username=jdoe".
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/connectwebapp" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void forgotPasswordLoadsTheResetPage() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.forgotPwdButton).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals("FORGOT", intent.getStringExtra("RedirectScreen"));

		ChangePasswordView view = open(intent, ChangePasswordView.class);
		ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.wvChangePasswordScreen));
		// The forgot-password URL carries no credentials, while the change URL below carries both
		// the name and the password.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/connectwebapp/login/forgotPassword?&deviceType=Android", web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("Android") instanceof JavaScriptInterface);
		assertTrue(submit("/login/forgotPassword/submit?username=jdoe").contains("Android.redirectApp('SUCCESS'"));
		// The server records each reset request, so its first entry is the name the form
		// submitted.
		assertEquals("jdoe", server.resetRequests.get(0));
	}

	@Test
	public void changedPasswordReplacesTheOldOneAndLogsOut() throws Exception {
		Intent intent = logIn("nnew", "changeme");
		// This account is sent to the change screen instead of Home, which the CHANGE extra marks.
		assertEquals("CHANGE", intent.getStringExtra("RedirectScreen"));
		ChangePasswordView view = open(intent, ChangePasswordView.class);
		ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.wvChangePasswordScreen));
		assertEquals("http://127.0.0.1:" + server.getPort() + "/connectwebapp/api/changePassword?&username=nnew&password=changeme&deviceType=Android",
				web.getLastLoadedUrl());
		assertTrue(submit("/api/changePassword/submit?username=nnew&password=changeme&newPassword=fresh42").contains("redirectApp('SUCCESS'"));

		((JavaScriptInterface) web.getJavascriptInterface("Android")).redirectApp("SUCCESS", "Your password has been changed.");
		Intent back = shadowOf(view).getNextStartedActivity();
		assertEquals("SUCCESS", back.getStringExtra("ResponseCode"));
		// The logout and the reset salutation are completed after the intent is started, so both
		// are awaited together rather than asserted at once.
		waitFor(() -> server.logouts.contains("nnew")
				&& C.NO.equals(DBAdapter.getInstance(view).fetchUserMO(("RalveTroUser-nnew").hashCode() + "").getSalutation()));
		open(back, Login.class);
		assertEquals("Your password has been changed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The new password now reaches Home, and the old one is refused below.
		assertEquals(Home.class.getName(), logIn("nnew", "fresh42").getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText("nnew");
		((EditText) login.findViewById(R.id.etPassword)).setText("changeme");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> C.AUTHENTICATION_ERROR_MESSAGE.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void changePasswordPageKeepsReservedCharactersAndSendsOutsideLinksToTheBrowser() throws Exception {
		// Reloads the user with a password holding & and #, which would split the query string or
		// start a URL fragment if not encoded.
		server.load("user|nnew|change&me#1|Neil|ROLE_PATIENT|true|107600700");
		ChangePasswordView view = open(logIn("nnew", "change&me#1"), ChangePasswordView.class);
		WebView webview = (WebView) view.findViewById(R.id.wvChangePasswordScreen);
		String url = shadowOf(webview).getLastLoadedUrl();
		// The form page renders, which shows that the server received the whole password from the
		// loaded URL.
		assertTrue(submit(url.substring(url.indexOf("/api/"))).contains("New password"));

		// An off-site link starts an ACTION_VIEW intent and leaves the WebView on its current
		// page.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://example.org/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(view).getNextStartedActivity().getAction());
		assertEquals(url, shadowOf(webview).getLastLoadedUrl());
		String form = url.replace("/api/changePassword?", "/api/changePassword/submit?");
		// A link on the app's own server, such as the form submit, stays inside the WebView and
		// becomes its last loaded URL.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, form);
		assertEquals(form, shadowOf(webview).getLastLoadedUrl());
	}
}
