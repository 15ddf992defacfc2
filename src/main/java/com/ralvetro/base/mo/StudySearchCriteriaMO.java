/*
 * Serializable search criteria: patient, test and date filters, paging, the search type, and after
 * a search the keys of the reports found. Search sets the patient name, id and test name, page 1,
 * type SEARCH, a persistence key and an object type; the other fields stay null or zero.
 * SearchResultsListView fetches the stored record by that key and reads resultKeyList.
 */
package com.ralvetro.base.mo;

import java.io.Serializable;
import java.util.Vector;

/**
 * The criteria of a lab report search. After a search it holds the keys of the reports found.
 */
public class StudySearchCriteriaMO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientId;
	private String patientName;
	private String studyId;
	private String dateRange;
	private String fromDate;
	private String toDate;
	private String modality;
	/**
	 * Search starts it at 1; nothing here checks that it stays positive.
	 */
	private int currentPage;
	private String patientFirstName;
	private String patientLastName;
	private String patientDOB;
	private String patientSex;
	private String searchType;
	private String testName;
	private String testStatus;
	private String accNoOrName;
	/**
	 * Search sets this to the hash of a constant string, and the results screen fetches the record
	 * with that same number in String form.
	 */
	private long persistenceKey;
	private int medicalObjectType;
	/**
	 * Null until it is set. SearchResultsListView iterates it without a null check, so a record
	 * without results throws there, and the exception is caught.
	 */
	private Vector<String> resultKeyList;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPatientFirstName(String patientFirstName) {
		this.patientFirstName = patientFirstName;
	}

	public void setPatientLastName(String patientLastName) {
		this.patientLastName = patientLastName;
	}

	public void setPatientDOB(String patientDOB) {
		this.patientDOB = patientDOB;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public void setAccNoOrName(String accNoOrName) {
		this.accNoOrName = accNoOrName;
	}

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public void setMedicalObjectType(int medicalObjectType) {
		this.medicalObjectType = medicalObjectType;
	}

	/**
	 * Returns the same Vector, so changes made through it change this criteria object.
	 */
	public Vector<String> getResultKeyList() {
		return resultKeyList;
	}

	public void setResultKeyList(Vector<String> resultKeyList) {
		this.resultKeyList = resultKeyList;
	}
}
