/*
 * Shows one order's lab report page in a full-screen WebView. onCreate takes the order id from the
 * launch extras and asks JSONManager for the download URL. It fetches that URL once over HTTP to
 * check that the server answers with usable content, and only then gives the same URL to the
 * WebView, whose client dismisses the loading dialog when the page finishes. The lifecycle methods
 * share the cached userMO with SettingManager: user interaction refreshes the last-authenticated
 * time, and onResume sends a logged-out user to Login.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.Utils;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class JPGLabReportView extends Activity {
	private static final String TAG = "Main";
	private String postURL;
	private Context context;
	private AlertDialog alertDialog;
	private ProgressDialog dialog;
	private String selectedOrderId;
	private UserMO userMO;

	/**
	 * Runs on every touch or key. A stored user gets the current time saved as last authenticated
	 * before Utils.checkSession runs; with no stored user it returns early and skips both the
	 * session check and the super call.
	 */
	public void onUserInteraction() {
		try {
			userMO = SettingManager.getInstance().getUserMO();
			if (userMO == null)
				return;
			userMO.setLastAuthenticatedTime(System.currentTimeMillis());
			SettingManager.getInstance().updateUserMO(userMO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.checkSession(this);
		super.onUserInteraction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The device token is uploaded only when MyApplication reports that no activity is
		// visible. The network call runs on its own thread so that onResume does not wait for it.
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}
		// A salutation of "NO", or no stored user, is treated as logged out. The saved user is
		// removed and this screen is replaced by Login.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {

			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the cached user object gets the pause time; unlike onUserInteraction, nothing here
		// calls updateUserMO.
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start bugsense
		BugSenseHandler.initAndStartSession(this, CommonUtilities.BUGSENSE_API_KEY);
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");
		// Installed after BugSense tags crash data with the user name, or "-" when no user is
		// stored. It replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		context = this;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jpg_html_report);
		Bundle extras = getIntent().getExtras();

		String persistenceKey = "" + extras.getLong("CURRENT_SELECTED_REPORT");

		System.out.println("Sel Report Persistence Key " + persistenceKey);

		WebView webview = (WebView) findViewById(R.id.jpgLabHTMLScreen);
		// The page starts at 30 percent scale with a wide viewport and zoom controls, so a large
		// report first appears shrunk and the user can zoom in.
		webview.setInitialScale(30);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);

		alertDialog = new AlertDialog.Builder(this).create();
		dialog = ProgressDialog.show(this, "", "Loading...", true);

		// Bundle.getInt returns 0 when the extra is absent, so a missing id is requested as order
		// "0"; an id of 42 becomes "42".
		selectedOrderId = "" + extras.getInt("OrderId");
		try {
			JSONManager jsonManager = JSONManager.getInstance();
			postURL = jsonManager.getDownloadJPGUrl(selectedOrderId);
			System.out.println("Download Image Url-->" + postURL);
			// This request only checks the URL and runs synchronously in onCreate; the WebView
			// then loads the same URL a second time.
			String htmlContent = getURLContent(postURL);

			// Each of these bodies is compared with the whole response, ignoring case, and is
			// taken as a server failure. Throwing sends control to the catch block, which
			// dismisses the progress dialog and shows the connection alert instead of loading the
			// page.
			if (htmlContent == null || htmlContent.equals("") || htmlContent.equalsIgnoreCase("Apache Tomcat") || htmlContent.equalsIgnoreCase("temporarily down")) {
				throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
			} else {
				setWebClientForLoading(webview);
				webview.loadUrl(postURL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.setTitle("Unexpected Error!");
					alertDialog.setMessage("Please check your internet connection and try again.");
					alertDialog.show();
				}
			});

		}
	}

	/**
	 * Returns the response body as a string, or the empty string when the request throws.
	 * BasicResponseHandler turns a status of 300 or above into an exception, so such replies also
	 * yield "" and onCreate reports an error.
	 */
	private String getURLContent(String url) {
		String s = "";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			s = httpClient.execute(httpGet, resHandler);
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		return s;
	}

	private void setWebClientForLoading(WebView webview) {
		webview.setWebViewClient(new WebViewClient() {

			// Loading the URL here and returning true keeps every followed link inside this
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " + url);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			// Reuses the activity's single alert dialog to show the WebView's error description;
			// its OK button only closes the dialog.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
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
