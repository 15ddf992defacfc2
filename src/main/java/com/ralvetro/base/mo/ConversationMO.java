/*
 * Serializable conversation record: a subject, a read flag and an ordered list of messages, stored
 * and fetched by its persistence key.
 */
package com.ralvetro.base.mo;

import java.io.Serializable;
import java.util.Vector;

/**
 * One My Box conversation and its messages, keyed by the server's conversation id.
 */
public class ConversationMO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long persistenceKey;
	private String subject;
	private boolean read;
	/**
	 * Starts as an empty Vector rather than null; getMessages returns this same instance, so
	 * callers' changes change the conversation.
	 */
	private Vector<Message> messages = new Vector<Message>();

	/** One message of a conversation. */
	public static class Message implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Public fields with no accessors; the message adapter reads all three to build a row.
		 */
		public String sender;
		public String time;
		public String text;
	}

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public Vector<Message> getMessages() {
		return messages;
	}
}
