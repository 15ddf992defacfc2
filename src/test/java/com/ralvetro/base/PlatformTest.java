/*
 * Tests the data layer without any activity. It covers the stored settings and their defaults, and
 * the user record that SettingManager finds through the user name kept in shared preferences. It
 * also checks server authentication and DBAdapter storing and fetching lab reports and HTML.
 * Conversations received with the user are stored separately, and the user keeps only their keys.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.HashMap;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;

public class PlatformTest extends AppTestBase {

	@Test
	public void settingsAreStoredAndDefaultsSaved() throws Exception {
		// The settings row lives under the fixed SETTING_KEY, which the adapter takes as a string.
		SettingMO stored = DBAdapter.getInstance(MyApplication.getAppContext()).fetchSettingMO(SettingMO.SETTING_KEY + "");
		// The stored port is the test server's port, so the saved settings point the app at it.
		assertEquals("" + server.getPort(), stored.getServerPort());
		assertFalse(stored.isUseHTTPS());
		assertTrue(stored.isAutoLogout());
		assertEquals(5f, stored.getAutoLogoutTimeInterval(), 0);
		assertEquals("555000000", SettingManager.getInstance().getConfigurationMO().getHelpDeskHashmap().get("Marketing"));
	}

	@Test
	public void userRecordFollowsTheStoredUserName() throws Exception {
		// Before any user name is stored, getUserMO throws rather than returning a default.
		try {
			SettingManager.getInstance().getUserMO();
			fail("no user is stored yet");
		} catch (Exception expected) {
		}
		UserMO user = JSONManager.getInstance().authenticateUser("jdoe", "patient123");
		user.setSalutation("YES");
		// SettingManager finds the current user through this preference, so the preference must be
		// written before updateUserMO and getUserMO are called.
		MyApplication.getAppContext().getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE).edit().putString("RalveTroUser", "jdoe").commit();
		SettingManager.getInstance().updateUserMO(user);

		UserMO stored = SettingManager.getInstance().getUserMO();
		assertEquals("Jane", stored.getFirstName());
		assertEquals("ROLE_PATIENT", stored.getRoles());
		// The user holds only conversation keys, and each conversation is fetched from DBAdapter
		// by its key, as below.
		assertEquals(2, stored.getConversationKeyList().size());
		ConversationMO conv = DBAdapter.getInstance(MyApplication.getAppContext()).fetchConversationMO("901");
		assertEquals("Your results are ready", conv.getSubject());
		assertEquals(2, conv.getMessages().size());
	}

	@Test
	public void wrongPasswordIsRefusedWith401() throws Exception {
		try {
			JSONManager.getInstance().authenticateUser("jdoe", "wrong");
			fail("wrong password accepted");
		} catch (HttpResponseException e) {
			// A wrong password surfaces as an HttpResponseException carrying the HTTP status, not
			// as a null user.
			assertEquals(401, e.getStatusCode());
		}
	}

	@Test
	public void dbAdapterRoundTripAndReplace() throws Exception {
		DBAdapter db = DBAdapter.getInstance(MyApplication.getAppContext()).open();
		LabReportMedO report = new LabReportMedO();
		report.setPersistenceKey(42);
		report.setTestName("Lipid Panel");
		HashMap<String, String> html = new HashMap<String, String>();
		html.put("HDL", "<p>55</p>");
		report.setGroupReportHTMLMap(html);
		db.createOrUpdateLabReportMedO(report);
		report.setTestName("Lipid Panel II");
		// A second save under the same persistence key replaces the row, so the new test name is
		// what comes back.
		db.createOrUpdateLabReportMedO(report);

		LabReportMedO stored = db.fetchLabReportMedO("42");
		assertEquals("Lipid Panel II", stored.getTestName());
		assertEquals("<p>55</p>", stored.getGroupReportHTMLMap().get("HDL"));
		// An unknown key gives null, and keys are separate for each record type: key 42 holds a
		// lab report but no conversation.
		assertNull(db.fetchLabReportMedO("43"));
		assertNull(db.fetchConversationMO("42"));

		// HTML is stored as a plain string under a string key.
		db.createOrUpdateHtmlData("<h1>x</h1>", "007");
		assertEquals("<h1>x</h1>", db.fetchHtmlData("007"));
	}
}
