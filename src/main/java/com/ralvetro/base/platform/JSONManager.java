package com.ralvetro.base.platform;

import android.content.Context;
import android.provider.Settings;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created single instance that calls the connectwebapp server's API and turns its JSON
 * answers into model objects.
 */
public class JSONManager {

	private static JSONManager manager;

	protected JSONManager() {
	}

	public static JSONManager getInstance() {
		if (manager == null)
			manager = new JSONManager();
		return manager;
	}

	/**
	 * The server's address from the saved settings, e.g. "http://host:8080/connectwebapp".
	 */
	public String getBaseUrl() throws Exception {
		SettingMO setMO = SettingManager.getInstance().getSettings();
		return (setMO.isUseHTTPS() ? "https://" : "http://") + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp";
	}

	private String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private String getUserParams() throws Exception {
		UserMO userMO = SettingManager.getInstance().getUserMO();
		return "username=" + encode(userMO.getUserName()) + "&password=" + encode(userMO.getPassword());
	}

	/**
	 * Returns the body of a 2xx answer. Throws on an I/O error and, as HttpResponseException, on
	 * any other status.
	 */
	public String executeHttpGet(String url) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		return httpClient.execute(new HttpGet(url), new BasicResponseHandler());
	}

	public String getLogoutUrl() throws Exception {
		return getBaseUrl() + "/api/logout?username=" + encode(SettingManager.getInstance().getUserMO().getUserName()) + "&deviceType=Android";
	}

	public boolean checkPingResponse() {
		try {
			executeHttpGet(getBaseUrl() + "/api/ping?deviceType=Android");
			return true;
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Ping failed: " + e);
			return false;
		}
	}

	public void uploadDeviceToken(Context context) throws Exception {
		String token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		executeHttpGet(getBaseUrl() + "/api/uploadDeviceToken?username=" + encode(SettingManager.getInstance().getUserMO().getUserName())
				+ "&deviceToken=" + encode(token) + "&deviceType=Android");
	}

	public void logSendLogsActionResult() {
		try {
			executeHttpGet(getBaseUrl() + "/api/logAction?username=" + encode(SettingManager.getInstance().getUserMO().getUserName())
					+ "&action=SEND_LOGS&deviceType=Android");
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Could not log the send logs action: " + e);
		}
	}

	/**
	 * Checks the credentials with the server; the password comes URL-encoded. Stores the user's
	 * conversations, keeping those already read as read, and returns the user without its
	 * password and login state. Throws HttpResponseException 401 on wrong credentials.
	 */
	public UserMO authenticateUser(String userName, String password) throws Exception {
		String body = executeHttpGet(getBaseUrl() + "/api/authenticate?username=" + encode(userName) + "&password=" + password + "&deviceType=Android");
		JSONObject json = new JSONObject(body);

		UserMO userMO = new UserMO();
		userMO.setUserName(userName);
		userMO.setPersistenceKey(("RalveTroUser-" + userName).hashCode());
		userMO.setFirstName(json.getString("firstName"));
		userMO.setRoles(json.getString("roles"));
		userMO.setMustChangePassword(json.getBoolean("mustChangePassword"));

		DBAdapter dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		Vector<String> keys = new Vector<String>();
		JSONArray conversations = json.getJSONArray("conversations");
		for (int i = 0; i < conversations.length(); i++) {
			JSONObject convJson = conversations.getJSONObject(i);
			ConversationMO conv = new ConversationMO();
			conv.setPersistenceKey(convJson.getLong("id"));
			conv.setSubject(convJson.getString("subject"));
			ConversationMO storedConv = dbAdapter.fetchConversationMO(conv.getPersistenceKey() + "");
			conv.setRead(convJson.getBoolean("read") || (storedConv != null && storedConv.isRead()));
			JSONArray messages = convJson.getJSONArray("messages");
			for (int j = 0; j < messages.length(); j++) {
				JSONObject messageJson = messages.getJSONObject(j);
				ConversationMO.Message message = new ConversationMO.Message();
				message.sender = messageJson.getString("sender");
				message.time = messageJson.getString("time");
				message.text = messageJson.getString("text");
				conv.getMessages().add(message);
			}
			dbAdapter.createOrUpdateConversationMO(conv);
			keys.add(conv.getPersistenceKey() + "");
		}
		userMO.setConversationKeyList(keys);
		return userMO;
	}

	/**
	 * Runs the search for the logged-in user. The bean's answer is the server's body, or "NULL"
	 * for an empty body, "ZERO" for no reports, "LOGOUT" when the server refuses the user and
	 * "EXCEPTION" on any other failure. Found reports are stored, and the criteria, holding their
	 * keys, are stored under their own key and set on the bean.
	 */
	public SearchResultsBean getMedicalObjectSearchResults(StudySearchCriteriaMO criteria, DBAdapter dbAdapter) {
		SearchResultsBean bean = new SearchResultsBean();
		try {
			String body = executeHttpGet(getBaseUrl() + "/api/search?" + getUserParams() + "&patientName=" + encode(criteria.getPatientName())
					+ "&patientId=" + encode(criteria.getPatientId()) + "&testName=" + encode(criteria.getTestName())
					+ "&page=" + criteria.getCurrentPage() + "&deviceType=Android");
			if (body == null || body.trim().length() == 0) {
				bean.setJsonRespString("NULL");
				return bean;
			}
			JSONArray reports = new JSONObject(body).getJSONArray("reports");
			if (reports.length() == 0) {
				bean.setJsonRespString("ZERO");
				return bean;
			}
			Vector<String> keys = new Vector<String>();
			for (int i = 0; i < reports.length(); i++) {
				LabReportMedO report = toLabReport(reports.getJSONObject(i));
				dbAdapter.createOrUpdateLabReportMedO(report);
				keys.add(report.getPersistenceKey() + "");
			}
			criteria.setResultKeyList(keys);
			dbAdapter.createOrUpdateStudySearchCriteriaMO(criteria);
			bean.setSearchCriteria(criteria);
			bean.setJsonRespString(body);
		} catch (HttpResponseException e) {
			bean.setJsonRespString(e.getStatusCode() == 401 ? "LOGOUT" : "EXCEPTION");
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception while searching: " + e);
			bean.setJsonRespString("EXCEPTION");
		}
		return bean;
	}

	/**
	 * Fetches the report that the URL names and stores it; null when the server has none.
	 */
	public LabReportMedO getLabReportWithOrderId(String url) throws Exception {
		JSONArray reports = new JSONObject(executeHttpGet(url)).getJSONArray("reports");
		if (reports.length() == 0) {
			return null;
		}
		LabReportMedO report = toLabReport(reports.getJSONObject(0));
		DBAdapter.getInstance(MyApplication.getAppContext()).createOrUpdateLabReportMedO(report);
		return report;
	}

	public String getDownloadJPGUrl(String orderId) throws Exception {
		return getBaseUrl() + "/api/downloadJPG?orderPk=" + orderId + "&" + getUserParams() + "&deviceType=Android";
	}

	public String getHTML5LabReportSummaryUrl(String orderId) throws Exception {
		return getBaseUrl() + "/api/getHTML5LabReportSummary?orderPk=" + orderId + "&" + getUserParams() + "&deviceType=Android";
	}

	private LabReportMedO toLabReport(JSONObject json) throws Exception {
		LabReportMedO report = new LabReportMedO();
		report.setOrderId(json.getLong("orderPk"));
		report.setPersistenceKey(report.getOrderId());
		report.setPatientId(json.getString("patientId"));
		report.setPatientPk(json.getString("patientPk"));
		report.setPatientName(json.getString("patientName"));
		report.setTestName(json.getString("testName"));
		report.setReportDate(json.getString("reportDate"));
		report.setReportType(json.getString("reportType"));
		return report;
	}
}
