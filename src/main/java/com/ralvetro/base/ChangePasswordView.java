/*
 * Shows a server web page for changing or recovering a password inside a WebView. onCreate reads
 * the Username, Password and RedirectScreen extras and builds one of two URLs from the stored
 * server settings. It then installs the WebViewClient and loads that URL. Page scripts reach a
 * JavaScriptInterface under the name "Android". The client keeps links under the server's
 * "/connectwebapp/" prefix in the view, hands other links to an external viewer, and shows a
 * shared progress dialog during each page load.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.Calendar;

public class ChangePasswordView extends Activity {

	private String		username;
	private String		password;
	private ProgressDialog dialog;
	/**
	 * Set in onCreate before the WebViewClient is installed; the client derives its in-app URL
	 * prefix from it on every link click.
	 */
	private String		postURL;
	private AlertDialog	alertDialog;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stamps the current time as the user's last authenticated time; if reading the user or
		// stamping fails, the exception is printed and activityPaused is not reached.
		try {
			UserMO userMo = SettingManager.getInstance().getUserMO(); 
			userMo.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
			MyApplication.activityPaused();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password_screen);
		// The launching intent must carry extras with "Username", "Password" and "RedirectScreen".
		Bundle extras = getIntent().getExtras();
		username = extras.getString("Username");
		password = extras.getString("Password");
		WebView webview = (WebView) findViewById(R.id.wvChangePasswordScreen);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Page scripts see this interface as the global object "Android", built with an empty id
		// and the full extras bundle.
		webview.addJavascriptInterface(new JavaScriptInterface(this, "", extras),"Android");
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.setWebChromeClient(new WebChromeClient());

		/**
		 * BugSense Tracker
		 */
		BugSenseHandler.initAndStartSession(ChangePasswordView.this, CommonUtilities.BUGSENSE_API_KEY);
		BugSenseHandler.addCrashExtraData("USER", username);		
		alertDialog = new AlertDialog.Builder(ChangePasswordView.this).create();
		dialog = new ProgressDialog(ChangePasswordView.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);

		String redirectScreen = extras.getString("RedirectScreen");
		// "FORGOT" in any letter case selects the forgot-password page; every other value loads
		// the change-password API.
		if (redirectScreen.equalsIgnoreCase("FORGOT")) {
			postURL = getForgotPostUrl();
		} else {
			postURL = getPostUrl();
		}
		setWebClientForLoading(webview);
		webview.loadUrl(postURL);
	}

	private String getForgotPostUrl() {
		try {
			SettingManager mSManager = SettingManager.getInstance();
			SettingMO setMO = mSManager.getSettings();
			boolean useHTTPS = setMO.isUseHTTPS();
			String url = "";
			if (useHTTPS) {				
				url = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/login"
						+ "/forgotPassword?&deviceType=Android";
			} else {
				url = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/login"
						+ "/forgotPassword?&deviceType=Android";
			}
			System.out.println("Post Url-->" + url);
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception in preparing URL for SelectedOrderId";
		}
	}

	/**
	 * Uses the same scheme, host and port choice as getForgotPostUrl and form-encodes the username
	 * and password as query values, e.g. "a b&c" becomes "a+b%26c".
	 */
	private String getPostUrl() {
		try {
			SettingManager mSManager = SettingManager.getInstance();
			SettingMO setMO = mSManager.getSettings();
			boolean useHTTPS = setMO.isUseHTTPS();
			String url = "";
			if (useHTTPS) {
				url = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api"
						+ "/changePassword?&username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password) + "&deviceType=Android";
			} else {
				url = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api"
						+ "/changePassword?&username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password) + "&deviceType=Android";
			}
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception in preparing URL for SelectedOrderId";
		}
	}

	private void setWebClientForLoading(WebView webview) {

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the server's own pages load here, where they reach the Android bridge; other
				// links open in the browser.
				if (url.startsWith(postURL.substring(0, postURL.indexOf("/connectwebapp/") + 15))) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the dialog only while it is hidden, so a redirect chain that starts
				// several pages before one finishes does not stack dialogs.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Reuses the single alert created in onCreate, replacing its title, message and
				// button on each error; OK only closes the alert.
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});
	}
}
