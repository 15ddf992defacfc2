/*
 * Serializable value object for one lab report found by a search. It holds the keys used to store
 * and open it, the patient and test details used in the list label, and the report type that picks
 * its viewer. The fields only hold values; nothing here checks them.
 */
package com.ralvetro.base.medO;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One lab report found by a search, keyed by its order id. The report type is "HTML5" or "JPG";
 * the HTML map keeps the history pages shown for its parameters.
 */
public class LabReportMedO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SearchResultsListView passes this on as CURRENT_SELECTED_REPORT, and
	 * HTML5LabReportSummaryView turns it into a String for the bridge.
	 */
	private long persistenceKey;
	/**
	 * Kept as a long; the list screen sends it both as text and cast to int.
	 */
	private long orderId;
	private String patientId;
	private String patientPk;
	private String patientName;
	private String testName;
	private String reportDate;
	private String reportType;
	/**
	 * Null until set. The getter returns this same map instance, so changes made through it change
	 * the report.
	 */
	private HashMap<String, String> groupReportHTMLMap;

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientPk() {
		return patientPk;
	}

	public void setPatientPk(String patientPk) {
		this.patientPk = patientPk;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	/**
	 * The list screen compares this with "JPG" ignoring case; any other value opens the HTML5
	 * summary.
	 */
	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public HashMap<String, String> getGroupReportHTMLMap() {
		return groupReportHTMLMap;
	}

	public void setGroupReportHTMLMap(HashMap<String, String> groupReportHTMLMap) {
		this.groupReportHTMLMap = groupReportHTMLMap;
	}
}
