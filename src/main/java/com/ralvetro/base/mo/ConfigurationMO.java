package com.ralvetro.base.mo;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The app's configuration: the help desks, name to phone number, in the order they are shown.
 */
public class ConfigurationMO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final long CONFIGURATION_KEY = "RalveTroConfiguration".hashCode();

	private long persistenceKey;
	private LinkedHashMap<String, String> helpDeskHashmap;

	public long getPersistenceKey() {
		return persistenceKey;
	}

	public void setPersistenceKey(long persistenceKey) {
		this.persistenceKey = persistenceKey;
	}

	public LinkedHashMap<String, String> getHelpDeskHashmap() {
		return helpDeskHashmap;
	}

	public void setHelpDeskHashmap(LinkedHashMap<String, String> helpDeskHashmap) {
		this.helpDeskHashmap = helpDeskHashmap;
	}
}
