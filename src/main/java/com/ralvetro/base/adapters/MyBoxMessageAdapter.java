package com.ralvetro.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.mo.ConversationMO;

import java.util.Vector;

/**
 * One row (layout message) per message of a conversation: sender and time, then the text.
 */
public class MyBoxMessageAdapter extends BaseAdapter {

	private final Vector<ConversationMO.Message> messages;
	private final LayoutInflater inflater;

	/** A missing conversation throws here, so the screen that sets it up can tell the user. */
	public MyBoxMessageAdapter(ConversationMO conv, Context context) {
		this.messages = conv.getMessages();
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.message, parent, false);
		ConversationMO.Message message = messages.get(position);
		((TextView) row.findViewById(R.id.LabelText)).setText(message.sender + " - " + message.time);
		((TextView) row.findViewById(R.id.MessageText)).setText(message.text);
		return row;
	}
}
