/*
 * Serializable model of the logged-in user, held by SettingManager and stored by DBAdapter as a
 * Java-serialized blob under its decimal persistence key. JSONManager.authenticateUser fills the
 * fields the server sends and the conversation keys; the password, salutation and authentication
 * time are set elsewhere.
 */
package com.ralvetro.base.mo;

import java.io.Serializable;
import java.util.Vector;

/**
 * The logged-in user. Its key is ("RalveTroUser-" + userName).hashCode(), as SettingManager
 * derives it. The salutation carries the login state: YES logged in, NO logged out.
 */
public class UserMO implements Serializable {

	/**
	 * Stored users are Java-serialized, so changing this number makes records already in the
	 * database fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private long persistenceKey;
	private String userName;
	private String password;
	private String firstName;
	private String roles;
	private boolean mustChangePassword;
	private String salutation;
	/**
	 * Epoch milliseconds of the last login; HomeTest moves it six minutes back to make the session
	 * count as expired.
	 */
	private long lastAuthenticatedTime;
	/**
	 * Decimal keys of the ConversationMO records that authenticateUser stored for this user, in
	 * the order the server listed them.
	 */
	private Vector<String> conversationKeyList;

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public boolean isMustChangePassword() {
		return mustChangePassword;
	}

	public void setMustChangePassword(boolean mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public long getLastAuthenticatedTime() {
		return lastAuthenticatedTime;
	}

	public void setLastAuthenticatedTime(long lastAuthenticatedTime) {
		this.lastAuthenticatedTime = lastAuthenticatedTime;
	}

	public Vector<String> getConversationKeyList() {
		return conversationKeyList;
	}

	public void setConversationKeyList(Vector<String> conversationKeyList) {
		this.conversationKeyList = conversationKeyList;
	}
}
