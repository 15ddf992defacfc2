package com.ralvetro.base;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	static final String	SERVER_URL			= "http://192.168.2.63:8080/gcm-demo";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String	SENDER_ID					= "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String	TAG					= "RalveTro";
	
	//BUGSENSE API KEY
    static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	
	static public final String DATE_FORMAT_FOR_SEARCH_API = "dd/MM/yyyy";
	public static final String DATE_FORMAT_FOR_LOOKUP_API = "MM/dd/yyyy";
	public static final String DATE_FORMAT_ON_SEARCH = "dd MMM yyyy";
	public static final String DATE_FORMAT_ON_SEARCH_RESULTS = "dd MMM yyyy hh:mm aa";

	/**
	 * Sends a broadcast aimed at MyBoxListView; the message itself is not attached.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            unused.
	 */
	static void displayMessage(Context context, String message) {
		Intent mIntent = new Intent(context,MyBoxListView.class);
		context.sendBroadcast(mIntent);
	}
}
