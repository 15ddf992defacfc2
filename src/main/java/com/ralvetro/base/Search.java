/*
 * Builds a criteria object from the three fields, runs the server search on a worker thread and
 * passes the answer to showResults on the UI thread. The criteria are given a persistence key
 * computed from the same string that SearchResultsListView uses to fetch them. The results screen
 * relies on that match to find the reports of this search.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.utils.C;
import com.ralvetro.base.utils.Utils;

/**
 * Physician's search by patient name, patient id and test name. The results open in
 * SearchResultsListView; the server's markers are shown as alerts, and a refused user is logged
 * out.
 */
public class Search extends Activity {

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		setTitle(R.string.searchTitle);

		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final StudySearchCriteriaMO criteria = new StudySearchCriteriaMO();
				criteria.setPatientName(((EditText) findViewById(R.id.patientName)).getText().toString().trim());
				criteria.setPatientId(((EditText) findViewById(R.id.patientId)).getText().toString().trim());
				criteria.setTestName(((EditText) findViewById(R.id.testName)).getText().toString().trim());
				criteria.setCurrentPage(1);
				criteria.setSearchType("SEARCH");
				// The hash of this constant string is the number the results screen recomputes;
				// changing it in one place only would leave the results screen unable to find the
				// criteria.
				criteria.setPersistenceKey("CURRENT_SEARCH_CRITERIA".hashCode());
				criteria.setMedicalObjectType(5);

				dialog = ProgressDialog.show(Search.this, "", "Searching. Please wait...", true);
				new Thread() {
					public void run() {
						// The database is opened on the worker thread and passed to the search
						// along with the criteria.
						DBAdapter dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext()).open();
						SearchResultsBean bean = JSONManager.getInstance().getMedicalObjectSearchResults(criteria, dbAdapter);
						// A non-null criteria in the bean counts as results found; otherwise the
						// response text carries one of the markers.
						showResults(bean.getJsonRespString(), bean.getSearchCriteria() != null);
					}
				}.start();
			}
		});
	}

	/**
	 * The checks run in a set order: LOGOUT first even if criteria came back, then found results,
	 * then ZERO, then NULL. Anything else, such as EXCEPTION, gives the generic error. For
	 * example, a bean with criteria and text "ZERO" still opens the results list.
	 */
	private void showResults(final String response, final boolean found) {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				if (response.equalsIgnoreCase("LOGOUT")) {
					new AlertDialog.Builder(Search.this).setTitle("Invalid User. Please login again.")
							.setPositiveButton(C.BUTTON_TEXT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alert, int which) {
									// A new progress dialog for the logout is created here and
									// handed to Utils.logoutUser.
									Utils.logoutUser(Search.this, ProgressDialog.show(Search.this, "", "Logging out. Please wait...", true));
								}
							}).show();
				} else if (found) {
					startActivity(new Intent(Search.this, SearchResultsListView.class));
				} else if (response.equalsIgnoreCase("ZERO")) {
					Utils.showAlertDialog(Search.this, getString(R.string.no_results_alert_title), getString(R.string.no_results_alert_message), C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
				} else if (response.equalsIgnoreCase("NULL")) {
					Utils.showAlertDialog(Search.this, "No Response!", "No response while searching. Please try after a few seconds.", C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
				} else {
					Utils.showAlertDialog(Search.this, C.UNEXPECTED_ERROR, "Unexpected Error while searching. Please try again.", C.BUTTON_TEXT, C.CRASH_TRY_AFTER).show();
				}
			}
		});
	}
}
