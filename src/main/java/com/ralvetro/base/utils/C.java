/*
 * Shared constants: preference file names and keys, the YES and NO flag values, crash-dialog
 * modes, menu labels and ids, and dialog titles, messages and button text. Fields of an interface
 * are implicitly public, static and final, so those declared without modifiers are still public
 * constants.
 */
package com.ralvetro.base.utils;

import android.view.Menu;

public interface C {

	/**
	 * Preferences file where Utils.showAlertDialog writes the "didAppCrash" value.
	 */
	public static final String PREFS_CRASH = "AppCrashFlags";
	
	/**
	 * Stored as the UserMO salutation to mark a user logged in (YES) or out (NO). NO is also
	 * written as the "didAppCrash" value.
	 */
	public static final String YES = "YES";
	public static final String NO = "NO";
	
	static final float MIN_SCROLL = 30;

	
	/**
	 * Passing CRASH_INITIAL to Utils.showAlertDialog makes its button reset "didAppCrash" to NO.
	 * Any other value, such as CRASH_TRY_AFTER, only dismisses the dialog.
	 */
	static final int CRASH_INITIAL = 0;
	static final int CRASH_TRY_AFTER = 1;

	static final String REFRESH = "Refresh";
	static final String DESELECT_ALL = "Deselect All";
	static final String DELETE = "Delete";
	static final String SELECT = "Select";
	static final String DELETE_ALL = "Delete All";
	static final String FAX_REPORT = "Fax Report";
	static final String SHARE_REPORT = "Share Report";
	static final String VIEW_FULL_REPORT = "View Full Report";
	static final String SHARE = "Share";

	/**
	 * Menu.FIRST is 1, so this is 1001.
	 */
	static final int MENU_LIST = Menu.FIRST + 1000;

	public static final String MENU_SCROLL_VALUE_X = "scroll_value_x";
	public static final String MENU_SCROLL_VALUE_Y = "scroll_value_y";
	
	public final static String CONNECTION_ERROR_TITLE = "Connection Error!";
	public final static String AUTHENTICATION_ERROR_TITLE = "Authentication Failure!";
	public final static String SUCCESS_TITLE = "Success!";
	public final static String INVALID_INPUT_TITLE = "Invalid Input!";
	public final static String LOGIN_BLANK_TITLE = "Login Fail!";
	
	public final static String CONNECTION_ERROR_MESSAGE = "Please check your connection and try again.";
	public final static String AUTHENTICATION_ERROR_MESSAGE = "Incorrect Username/Password. Please try again.";
	public final static String SUCCESS_MESSAGE = "Reset password request has been received and will be processed.";
	public final static String INVALID_INPUT_MESSAGE = "Please enter username to initiate a password reset request.";
	public final static String LOGIN_BLANK_MESSAGE = "User Name or Password cannot be blank.";
	public final static String UNEXPECTED_ERROR_MESSAGE = "Application just recovered from an unexpected error. You may continue to use the app now.";
	public final static String UNEXPECTED_ERROR = "Unexpected Error!";
	
	
	
	public final static String BUTTON_TEXT = "Ok";

	/**
	 * Key in "UserDetailsFile": LogoutService sets it and Utils.checkSession reads and clears it.
	 */
	public final static String IS_LOGOUT = "IS_LOGOUT";

	public final static String START_ACTIVITY_IDLE = "START_ACTIVITY_IDLE";
	
	/**
	 * Utils.logoutUser shows it with ".." appended.
	 */
	public final static String TRY_AFTER_ERROR_MESSAGE = "Please try again in a few seconds";
	
	
	static final int PREFS_UPDATED = 0;
}
