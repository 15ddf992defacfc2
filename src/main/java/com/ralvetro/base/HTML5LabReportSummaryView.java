/*
 * Fetches the report summary HTML on a worker thread and shows it in a WebView with JavaScript
 * enabled, so the page can call back through a JavaScriptInterface registered under the name
 * "Android". The intent extras supply the report's persistence key and order id. The whole extras
 * Bundle, with parameterList defaulted, goes to the bridge. A progress dialog stays up until the
 * fetch ends, and each outcome dismisses it on the UI thread before loading the page or showing an
 * error alert.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.utils.C;
import com.ralvetro.base.utils.Utils;

/**
 * Shows the server's HTML5 summary of one lab report. Its parameter names call the "Android"
 * bridge, which opens their history.
 */
public class HTML5LabReportSummaryView extends Activity {

	private WebView webview;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_html_screen);

		Bundle extras = getIntent().getExtras();
		// The long key becomes a String by concatenation; a missing extra reads as 0, which gives
		// "0".
		String persistenceKey = "" + extras.getLong("CURRENT_SELECTED_REPORT");
		final String orderId = extras.getString("SelectedOrderId");
		// The history view needs a parameter list; the summary's own links pass theirs, the
		// one-argument showHistory passes this empty one.
		if (extras.getString("parameterList") == null) {
			extras.putString("parameterList", "");
		}

		webview = (WebView) findViewById(R.id.wvReportHTML);
		webview.getSettings().setJavaScriptEnabled(true);
		// The interface is added before any page is loaded, so scripts in the summary can already
		// find it on the first load.
		webview.addJavascriptInterface(new JavaScriptInterface(this, persistenceKey, extras), "Android");

		dialog = ProgressDialog.show(this, "", "Loading...", true);
		new Thread() {
			public void run() {
				try {
					JSONManager jsonManager = JSONManager.getInstance();
					// The HTTP GET runs here, off the UI thread, and any exception it throws goes
					// to the catch below.
					final String html = jsonManager.executeHttpGet(jsonManager.getHTML5LabReportSummaryUrl(orderId));
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							// The asset base URL lets relative links in the page resolve to files
							// under the app's assets folder.
							webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
						}
					});
				} catch (Exception e) {
					LogManager.getInstance().writeToLog("Exception while loading the report summary: " + e);
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Utils.showAlertDialog(HTML5LabReportSummaryView.this, C.UNEXPECTED_ERROR, "Please check your internet connection and try again.", C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
						}
					});
				}
			}
		}.start();
	}
}
