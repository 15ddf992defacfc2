/*
 * Tests the lab report screens reached from a physician's search or a patient's My Studies menu:
 * result lists, HTML5 summary and history pages, and the JPG viewer. Network results arrive after
 * the triggering call returns, so tests wait on the latest alert's title or on the WebView's
 * loaded data. Failures are produced by reloading server records, stopping the server, or putting
 * a bare HttpServer on the same port, and each failure is identified by its alert title. Taps
 * inside the HTML pages are simulated by calling the JavaScript bridge or the WebViewClient
 * directly.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.C;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ReportTest extends AppTestBase {

	/**
	 * Returns "" when there is no alert or the latest one is dismissed, so a stale dialog never
	 * matches the title being waited for.
	 */
	private static String alertTitle() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() ? "" + shadowOf(alert).getTitle() : "";
	}

	private static void waitForAlert(String title) throws Exception {
		waitFor(() -> alertTitle().equals(title));
		// Dismissing the alert clears alertTitle, so the next wait cannot be satisfied by this
		// same dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private Search search(String patientName) throws Exception {
		Home home = open(logIn("drsmith", "doctor123"), Home.class);
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.miSearch));
		Search search = open(shadowOf(home).getNextStartedActivity(), Search.class);
		((EditText) search.findViewById(R.id.patientName)).setText(patientName);
		search.findViewById(R.id.searchButton).performClick();
		return search;
	}

	/**
	 * Opens the result list and checks its size in one step, for example 3 rows for "jane" and 1
	 * for "neil".
	 */
	private static SearchResultsListView results(Intent intent, int count) {
		SearchResultsListView list = open(intent, SearchResultsListView.class);
		assertEquals(count, list.getListAdapter().getCount());
		return list;
	}

	private static Intent tap(SearchResultsListView list, int position) {
		ListView view = list.getListView();
		shadowOf(view).performItemClick(position);
		// The started intent shows which viewer the row opens: in the tests below, position 1
		// opens HTML5LabReportSummaryView and position 2 opens JPGLabReportView.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void physicianSearchListsMatchesAndHandlesNoneAndRefusal() throws Exception {
		Search search = search("jane");
		SearchResultsListView list = results(nextStarted(search), 3);
		assertTrue(list.getListAdapter().getItem(2).toString().contains("Chest X-Ray Report"));

		((EditText) search.findViewById(R.id.patientName)).setText("nobody");
		search.findViewById(R.id.searchButton).performClick();
		// A name with no matches shows the no-results alert instead of starting a list.
		waitForAlert(search.getString(R.string.no_results_alert_title));

		// Changing the stored password on the server makes the app's saved credentials stale, so
		// the next search is refused.
		server.load("user|drsmith|changed|John|ROLE_PHYSICIAN|false|");
		search.findViewById(R.id.searchButton).performClick();
		waitFor(() -> alertTitle().equals("Invalid User. Please login again."));
		// Confirming the invalid-user alert logs out on the server and starts Login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Login.class.getName(), nextStarted(search).getComponent().getClassName());
		assertTrue(server.logouts.contains("drsmith"));
	}

	private static Home myStudies(Home home) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.miStudies));
		return home;
	}

	@Test
	public void patientsStudiesOpenTheListOrShowTheMarkers() throws Exception {
		Home home = myStudies(open(logIn("jdoe", "patient123"), Home.class));
		// A patient does not search: My Studies opens the list of their own reports directly.
		results(nextStarted(home), 3);

		server.load("patient|999|99|No Reports");
		// Pointing the user at a patient with no reports produces the no-results alert.
		server.load("user|jdoe|patient123|Jane|ROLE_PATIENT|false|999");
		myStudies(home);
		waitForAlert(home.getString(R.string.no_results_alert_title));

		server.stop();
		myStudies(home);
		waitForAlert("Unexpected Error!");

		// A bare server on the old port answers every request with 204 and no body, which the app
		// reports as "No Response!".
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort()), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		empty.start();
		myStudies(home);
		waitForAlert("No Response!");
		empty.stop(0);

		// A fresh test server takes the port back so that the refusal path can be exercised.
		server = new connectwebapp.ConnectServer(server.getPort());
		server.load("user|jdoe|changed|Jane|ROLE_PATIENT|false|107600654");
		myStudies(home);
		waitFor(() -> alertTitle().equals("Invalid User. Please login again."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work started by the button run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// After the logout, the stored salutation is C.NO, the opposite of the C.YES that a login
		// stores.
		assertEquals(C.NO, DBAdapter.getInstance(home).fetchUserMO(("RalveTroUser-jdoe").hashCode() + "").getSalutation());
	}

	@Test
	public void html5SummaryHistoryAndDrillDown() throws Exception {
		Search search = search("jane");
		HTML5LabReportSummaryView summary = open(tap(results(nextStarted(search), 3), 1), HTML5LabReportSummaryView.class);
		ShadowWebView summaryWeb = shadowOf((WebView) summary.findViewById(R.id.wvReportHTML));
		// The summary HTML is loaded as data with a base URL and only after a delay, so the test
		// waits for that load.
		waitFor(() -> summaryWeb.getLastLoadDataWithBaseURL() != null);
		// The page embeds bridge calls whose arguments match the history extras used later:
		// parameter name, patient id, patient key and parameter list.
		assertTrue(summaryWeb.getLastLoadDataWithBaseURL().data.contains("Android.showHistory('Chloride','107600654','11','[Chloride,Sodium,Potassium]')"));
		JavaScriptInterface bridge = (JavaScriptInterface) summaryWeb.getJavascriptInterface("Android");

		bridge.showHistory("Chloride", "107600654", "11", "[Chloride,Sodium,Potassium]");
		HTML5LabReportHistoryView history = open(nextStarted(summary), HTML5LabReportHistoryView.class);
		WebView historyWebView = (WebView) history.findViewById(R.id.wvNextHTMLScreen);
		String html = shadowOf(historyWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("myRalveTroApp://report?orderId=5001&patientId=107600654"));
		// The history HTML is also cached in the lab report stored under key 5002, keyed by
		// parameter name.
		assertEquals(html, DBAdapter.getInstance(history).fetchLabReportMedO("5002").getGroupReportHTMLMap().get("Chloride"));

		// A link with the app's own scheme opens the summary for the order named in it.
		shadowOf(historyWebView).getWebViewClient().shouldOverrideUrlLoading(historyWebView, "myRalveTroApp://report?orderId=5001&patientId=107600654");
		Intent drillDown = nextStarted(history);
		assertEquals(HTML5LabReportSummaryView.class.getName(), drillDown.getComponent().getClassName());
		assertEquals("5001", drillDown.getStringExtra("SelectedOrderId"));
		shadowOf(historyWebView).getWebViewClient().shouldOverrideUrlLoading(historyWebView, "http://example.org/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(history).getNextStartedActivity().getAction());
		// The history page is loaded as data, so no URL was ever loaded and the external link did
		// not change that.
		assertEquals(null, shadowOf(historyWebView).getLastLoadedUrl());

		HTML5LabReportSummaryView other = open(tap(results(nextStarted(search("neil")), 1), 0), HTML5LabReportSummaryView.class);
		waitFor(() -> shadowOf((WebView) other.findViewById(R.id.wvReportHTML)).getLastLoadDataWithBaseURL() != null);
		((JavaScriptInterface) shadowOf((WebView) other.findViewById(R.id.wvReportHTML)).getJavascriptInterface("Android")).showHistory("HDL");
		history = open(nextStarted(other), HTML5LabReportHistoryView.class);
		assertTrue(shadowOf((WebView) history.findViewById(R.id.wvNextHTMLScreen)).getLastLoadDataWithBaseURL().data.contains("55 mg/dL"));

		// Despite its name, showToast starts a history view, and that view carries Chloride as the
		// parameter name.
		bridge.showToast("ignored");
		Intent toast = shadowOf(summary).getNextStartedActivity();
		assertEquals(HTML5LabReportHistoryView.class.getName(), toast.getComponent().getClassName());
		assertEquals("Chloride", toast.getStringExtra("ParameterName"));

		server.stop();
		// Copies the summary's extras and changes only the parameter and key, so the history
		// view's load runs against the stopped server and ends in the error alert.
		Bundle extras = new Bundle(summary.getIntent().getExtras());
		extras.putString("ParameterName", "Sodium");
		extras.putString("PersistenceKey", "5002");
		extras.putString("parameterList", "[Sodium]");
		Robolectric.buildActivity(HTML5LabReportHistoryView.class, new Intent(summary, HTML5LabReportHistoryView.class).putExtras(extras)).setup();
		waitFor(() -> alertTitle().equals("Unexpected Error!"));
	}

	@Test
	public void jpgReportLoadsTheServersImage() throws Exception {
		Intent jpgIntent = tap(results(nextStarted(search("jane")), 3), 2);
		JPGLabReportView jpg = open(jpgIntent, JPGLabReportView.class);
		String url = shadowOf((WebView) jpg.findViewById(R.id.jpgLabHTMLScreen)).getLastLoadedUrl();
		// The image URL carries the order key and the logged-in user's name and password as query
		// parameters.
		assertTrue(url, url.contains("/connectwebapp/api/downloadJPG?orderPk=5003&username=drsmith&password=doctor123"));

		server.stop();
		// Counts the loading dialogs already showing. The count must be the same after the error,
		// which shows that the failed load leaves no progress dialog open.
		long loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count();
		Robolectric.buildActivity(JPGLabReportView.class, jpgIntent).setup();
		waitFor(() -> alertTitle().equals("Unexpected Error!"));
		assertEquals(loading, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count());
	}

	@Test
	public void historyAndDrillDownKeepReservedCharactersOfThePassword() throws Exception {
		// The physician's password is reloaded with & and #, and the history page must still
		// render and drill down with it.
		server.load("user|drsmith|doc&tor#1|John|ROLE_PHYSICIAN|false|");
		Home home = open(logIn("drsmith", "doc&tor#1"), Home.class);
		Intent intent = new Intent(home, HTML5LabReportHistoryView.class).putExtra("PatientId", "107600654").putExtra("PatientPk", "11")
				.putExtra("ParameterName", "Chloride").putExtra("PersistenceKey", "5002").putExtra("parameterList", "[Chloride]");
		HTML5LabReportHistoryView history = Robolectric.buildActivity(HTML5LabReportHistoryView.class, intent).setup().get();
		WebView web = (WebView) history.findViewById(R.id.wvNextHTMLScreen);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("101 mmol/L"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myRalveTroApp://report?orderId=5001&patientId=107600654");
		assertEquals("5001", nextStarted(history).getStringExtra("SelectedOrderId"));
	}
}
