/*
 * Reads the stored search criteria under the same key Search sets, then fetches the report for
 * each result key and builds a label for it. The reports list and the labels are filled together,
 * so a row position indexes its report. A tap opens the JPG view when the report type is JPG,
 * ignoring case, and the HTML5 summary otherwise. The report's keys and patient identifiers go
 * along as extras.
 */
package com.ralvetro.base;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.LogManager;

import java.util.ArrayList;

/**
 * Lists the reports of the current search criteria. A tapped report opens its HTML5 summary or
 * its JPG view.
 */
public class SearchResultsListView extends ListActivity {

	private ArrayList<LabReportMedO> reports = new ArrayList<LabReportMedO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> labels = new ArrayList<String>();
		try {
			DBAdapter dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			StudySearchCriteriaMO criteria = dbAdapter.fetchStudySearchCriteriaMO("CURRENT_SEARCH_CRITERIA".hashCode() + "");
			// A missing criteria record or a null key list throws here and is caught below,
			// leaving an empty list.
			for (String key : criteria.getResultKeyList()) {
				LabReportMedO report = dbAdapter.fetchLabReportMedO(key);
				// Reports removed by AutoDeleteService are left out.
				if (report != null) {
					reports.add(report);
					labels.add(report.getPatientName() + " - " + report.getTestName() + " (" + report.getReportDate() + ", " + report.getReportType() + ")");
				}
			}
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception while reading search results");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		LabReportMedO report = reports.get(position);
		// Any type other than JPG, null included, opens the HTML5 summary, because
		// equalsIgnoreCase returns false for null.
		Intent mIntent = new Intent(this, "JPG".equalsIgnoreCase(report.getReportType()) ? JPGLabReportView.class : HTML5LabReportSummaryView.class);
		mIntent.putExtra("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
		// The order id goes out twice: as text, which the summary screen reads, and cast to int.
		// The cast keeps only the low 32 bits, so an id above 2147483647 changes value.
		mIntent.putExtra("SelectedOrderId", report.getOrderId() + "");
		mIntent.putExtra("OrderId", (int) report.getOrderId());
		mIntent.putExtra("PatientId", report.getPatientId());
		mIntent.putExtra("PatientPk", report.getPatientPk());
		mIntent.putExtra("ParentClass", "SearchResultsListView");
		startActivity(mIntent);
	}
}
