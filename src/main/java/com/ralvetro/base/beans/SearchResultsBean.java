package com.ralvetro.base.beans;

import com.ralvetro.base.mo.StudySearchCriteriaMO;

import java.io.Serializable;

/**
 * The outcome of a search: the server's answer, or one of the markers "NULL", "ZERO",
 * "EXCEPTION" and "LOGOUT", and on results the stored criteria that hold their keys.
 */
public class SearchResultsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jsonRespString;
	private StudySearchCriteriaMO searchCriteria;

	public String getJsonRespString() {
		return jsonRespString;
	}

	public void setJsonRespString(String jsonRespString) {
		this.jsonRespString = jsonRespString;
	}

	public StudySearchCriteriaMO getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(StudySearchCriteriaMO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
}
