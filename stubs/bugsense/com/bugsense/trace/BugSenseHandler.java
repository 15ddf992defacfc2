package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash-report service, whose library is not served by any registry.
 * It keeps the calls the app makes and sends nothing.
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void addCrashExtraData(String key, String value) {
	}
}
