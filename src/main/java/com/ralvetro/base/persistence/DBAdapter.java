/*
 * Keeps each model object as a Java-serialized blob in one SQLite table, one row per pair of type
 * name and decimal key. The typed fetch and createOrUpdate methods only pick the type name and key
 * and cast the result, while fetch and save do the work and open the database on first use. Saving
 * the same type and key replaces the row and resets its stored time, which is the time
 * deleteLabReportsStoredBefore compares against. Every method that reads or writes rows is
 * synchronized on the one instance.
 */
package com.ralvetro.base.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Single instance over the app's SQLite database. Every record is a serialized object in one
 * table, found by its type and its persistence key in decimal form.
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ralvetro.db";
	/**
	 * Raising this runs onUpgrade, which drops every stored object.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "objects";
	/**
	 * Shared by the lab report methods and the age-based delete, so both address the same rows.
	 */
	private static final String TYPE_LAB_REPORT = "LabReportMedO";

	private static DBAdapter instance;
	private Context context;
	private SQLiteDatabase db;

	private DBAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public static synchronized DBAdapter getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A new instance is made when the application context differs from the one held, such as a
		// fresh Application in each Robolectric test, so an instance bound to an earlier context
		// is not reused.
		if (instance == null || instance.context != appContext) {
			instance = new DBAdapter(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets save replace an existing (type, key) row instead
		// of adding a second one.
		db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, key TEXT NOT NULL, stored INTEGER NOT NULL, data BLOB NOT NULL, PRIMARY KEY (type, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized DBAdapter open() {
		// Reopens when the handle has been closed, so callers can call open before every access.
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return this;
	}

	private synchronized Object fetch(String type, String key) throws Exception {
		open();
		Cursor cursor = db.query(TABLE, new String[] { "data" }, "type = ? AND key = ?", new String[] { type, key }, null, null, null);
		try {
			// No matching row gives null, which the typed fetch methods pass on as a null model.
			if (!cursor.moveToFirst()) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
			return in.readObject();
		} finally {
			cursor.close();
		}
	}

	private synchronized void save(String type, String key, Serializable object) throws Exception {
		open();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("key", key);
		// Refreshed on every save, so a report's age counts from its last save, not its first.
		values.put("stored", System.currentTimeMillis());
		values.put("data", bytes.toByteArray());
		// CONFLICT_REPLACE removes the old row with the same type and key and inserts the new one.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Deletes the lab reports stored before the given time; returns how many went.
	 */
	public synchronized int deleteLabReportsStoredBefore(long time) {
		open();
		// The column's INTEGER affinity makes SQLite compare the bound decimal string as a number;
		// the comparison is strict, so a row stored at exactly this time stays.
		return db.delete(TABLE, "type = ? AND stored < ?", new String[] { TYPE_LAB_REPORT, String.valueOf(time) });
	}

	public SettingMO fetchSettingMO(String key) throws Exception {
		return (SettingMO) fetch("SettingMO", key);
	}

	public void createOrUpdateSettingMO(SettingMO settingMO) throws Exception {
		// Keys are the persistence key in decimal, e.g. 5001 becomes "5001"; callers of the fetch
		// methods must pass the same form.
		save("SettingMO", settingMO.getPersistenceKey() + "", settingMO);
	}

	public ConfigurationMO fetchConfigurationMO(String key) throws Exception {
		return (ConfigurationMO) fetch("ConfigurationMO", key);
	}

	public void createOrUpdateConfigurationMO(ConfigurationMO configurationMO) throws Exception {
		save("ConfigurationMO", configurationMO.getPersistenceKey() + "", configurationMO);
	}

	public UserMO fetchUserMO(String key) throws Exception {
		return (UserMO) fetch("UserMO", key);
	}

	public void createOrUpdateUserMO(UserMO userMO) throws Exception {
		save("UserMO", userMO.getPersistenceKey() + "", userMO);
	}

	public ConversationMO fetchConversationMO(String key) throws Exception {
		return (ConversationMO) fetch("ConversationMO", key);
	}

	public void createOrUpdateConversationMO(ConversationMO conversationMO) throws Exception {
		save("ConversationMO", conversationMO.getPersistenceKey() + "", conversationMO);
	}

	public LabReportMedO fetchLabReportMedO(String key) throws Exception {
		return (LabReportMedO) fetch(TYPE_LAB_REPORT, key);
	}

	public void createOrUpdateLabReportMedO(LabReportMedO labReportMedO) throws Exception {
		save(TYPE_LAB_REPORT, labReportMedO.getPersistenceKey() + "", labReportMedO);
	}

	public StudySearchCriteriaMO fetchStudySearchCriteriaMO(String key) throws Exception {
		return (StudySearchCriteriaMO) fetch("StudySearchCriteriaMO", key);
	}

	public void createOrUpdateStudySearchCriteriaMO(StudySearchCriteriaMO criteria) throws Exception {
		save("StudySearchCriteriaMO", criteria.getPersistenceKey() + "", criteria);
	}

	public String fetchHtmlData(String key) throws Exception {
		return (String) fetch("HtmlData", key);
	}

	public void createOrUpdateHtmlData(String data, String key) throws Exception {
		// HTML data has no persistence key, so the caller's own string is the row key.
		save("HtmlData", key, data);
	}
}
