/*
 * On every resume the list is rebuilt from the logged-in user's conversation keys, each looked up
 * in the database. A conversation marked read therefore shows without the unread tag on return.
 * The conversations list and the labels are filled in step, so a row's position indexes its
 * ConversationMO.
 */
package com.ralvetro.base;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.ArrayList;

/**
 * Lists the logged-in user's My Box conversations, unread ones marked. A tapped conversation
 * becomes read and opens in MyBoxMessageDetail.
 */
public class MyBoxListView extends ListActivity {

	private ArrayList<ConversationMO> conversations = new ArrayList<ConversationMO>();

	@Override
	protected void onResume() {
		super.onResume();
		conversations.clear();
		ArrayList<String> labels = new ArrayList<String>();
		try {
			DBAdapter dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			for (String key : SettingManager.getInstance().getUserMO().getConversationKeyList()) {
				ConversationMO conv = dbAdapter.fetchConversationMO(key);
				// A key whose record is missing is skipped in both lists together, which keeps
				// positions aligned for onListItemClick.
				if (conv != null) {
					conversations.add(conv);
					labels.add(conv.getSubject() + (conv.isRead() ? "" : " (unread)"));
				}
			}
		} catch (Exception e) {
			// A failure part way leaves the conversations already read on screen rather than an
			// empty list.
			LogManager.getInstance().writeToLog("Exception while reading My Box");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ConversationMO conv = conversations.get(position);
		try {
			conv.setRead(true);
			// The read flag is saved before the detail screen opens; if saving throws, the detail
			// still opens.
			DBAdapter.getInstance(MyApplication.getAppContext()).createOrUpdateConversationMO(conv);
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception while marking a conversation read");
		}
		Intent mIntent = new Intent(this, MyBoxMessageDetail.class);
		mIntent.putExtra("CURRENT_SELECTED_CONV", conv.getPersistenceKey());
		startActivity(mIntent);
	}
}
