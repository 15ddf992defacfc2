package com.ralvetro.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.mo.ConversationMO;

/**
 * One row (layout message) per message of a conversation: sender and time, then the text.
 */
public class MyBoxMessageAdapter extends BaseAdapter {

	private final ConversationMO conv;
	private final LayoutInflater inflater;

	public MyBoxMessageAdapter(ConversationMO conv, Context context) {
		this.conv = conv;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return conv.getMessages().size();
	}

	public Object getItem(int position) {
		return conv.getMessages().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.message, parent, false);
		ConversationMO.Message message = conv.getMessages().get(position);
		((TextView) row.findViewById(R.id.LabelText)).setText(message.sender + " - " + message.time);
		((TextView) row.findViewById(R.id.MessageText)).setText(message.text);
		return row;
	}
}
