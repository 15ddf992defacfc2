/*
 * Covers the message box: the counter on Home, opening a conversation and reading its messages,
 * and the push listener service that merges new conversations into the stored user record. A read
 * conversation shows in Home's counter only after Home is paused and resumed, which the first test
 * drives through its ActivityController. The second test shortens the listener interval so that
 * polling can be seen within a test run, then turns push off and checks that polling stops.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.PushListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

public class MyBoxTest extends AppTestBase {

	/**
	 * Drives the options menu as a user would, then builds whatever activity Home started for the
	 * My Box item.
	 */
	private static MyBoxListView openMyBox(Home home) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.miMyBox));
		return open(shadowOf(home).getNextStartedActivity(), MyBoxListView.class);
	}

	@Test
	public void readingAConversationShowsItsMessagesAndLowersTheUnreadCount() throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class, logIn("drsmith", "doctor123")).setup();
		Home home = controller.get();
		TextView count = (TextView) home.findViewById(R.id.tvStudiesInMyBox);
		// The count moves from "2(2)" to "2(1)" after one conversation is read, so the bracketed
		// number is the unread count.
		assertEquals("2(2)", count.getText().toString());

		MyBoxListView myBox = openMyBox(home);
		assertEquals("New lab results (unread)", myBox.getListAdapter().getItem(0));
		shadowOf(myBox.getListView()).performItemClick(0);

		MyBoxMessageDetail detail = open(shadowOf(myBox).getNextStartedActivity(), MyBoxMessageDetail.class);
		ListAdapter messages = detail.getListView().getAdapter();
		assertEquals(2, messages.getCount());
		// getView needs a parent, so a throwaway FrameLayout lets the second row be built and
		// inspected without showing the list.
		View row = messages.getView(1, null, new FrameLayout(detail));
		assertEquals("John Smith - 2026-11-02 11:30", ((TextView) row.findViewById(R.id.LabelText)).getText().toString());
		assertEquals("Seen, thanks.", ((TextView) row.findViewById(R.id.MessageText)).getText().toString());

		// The counter is checked again only after Home is paused and resumed.
		controller.pause().resume();
		assertEquals("2(1)", count.getText().toString());
		assertEquals("New lab results", openMyBox(home).getListAdapter().getItem(0));
	}

	@Test
	public void pushListenerRefreshesConversationsWhilePushIsOn() throws Exception {
		logIn("jdoe", "patient123");
		SettingMO setMO = SettingManager.getInstance().getSettings();
		// A short interval lets the listener poll several times within the few seconds this test
		// waits.
		setMO.setTimeIntervalPushListener(1);
		SettingManager.getInstance().saveSettings(setMO);
		UserMO user = SettingManager.getInstance().getUserMO();
		// A marker value that must survive the refresh, which shows that the listener updates
		// conversations without overwriting other user fields.
		user.setLastAuthenticatedTime(12345L);
		SettingManager.getInstance().updateUserMO(user);

		DBAdapter db = DBAdapter.getInstance(MyApplication.getAppContext());
		ConversationMO read = db.fetchConversationMO("901");
		// A conversation marked read locally must still be read after the server's copy is merged
		// in.
		read.setRead(true);
		db.createOrUpdateConversationMO(read);

		ServiceController<PushListenerService> service = Robolectric.buildService(PushListenerService.class).create();
		// The record is loaded only after the service is created, so it can appear only through a
		// later poll.
		server.load("conversation|905|jdoe|Flu shots|false|Front Desk|2026-12-01 10:00|Flu shots are available.");
		waitFor(() -> SettingManager.getInstance().getUserMO().getConversationKeyList().contains("905"));
		assertEquals(12345L, SettingManager.getInstance().getUserMO().getLastAuthenticatedTime());
		assertTrue(db.fetchConversationMO("901").isRead());

		setMO.setPushEnabled(false);
		SettingManager.getInstance().saveSettings(setMO);
		// Gives the listener time to see that push is disabled before the next conversation is
		// loaded.
		Thread.sleep(1100);
		server.load("conversation|906|jdoe|Lab closed|false|Front Desk|2026-12-02 10:00|The lab is closed on Friday.");
		// Waiting past another interval shows that no poll picked up conversation 906 while push
		// was off.
		Thread.sleep(1500);
		service.destroy();
		assertFalse(SettingManager.getInstance().getUserMO().getConversationKeyList().contains("906"));
	}
}
