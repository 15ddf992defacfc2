/*
 * Static helpers for session handling: they log the user out on a background thread, build alert
 * dialogs that can reset the crash flag, and show the password prompt once LogoutService has
 * flagged an expired session.
 */
package com.ralvetro.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvetro.base.Login;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

public class Utils {
	
	/**
	 * Calls the server logout URL, dismisses the given progress dialog, marks the user NO, drops
	 * the stored user name and replaces the activity with Login. A failure at any step shows an
	 * error dialog on the UI thread, and its button finishes the activity.
	 */
	static public void logoutUser(final Activity activity, final ProgressDialog progressDialog) {

		try {
			Thread logoutThread = new Thread() {
				public void run() {
					try {
						
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.executeHttpGet(jsonManager.getLogoutUrl());	 						 	
						
					 						
						progressDialog.dismiss();
						// The user is updated before "RalveTroUser" is removed, because getUserMO
						// and updateUserMO find the row through that stored name. If it were
						// removed first, the lookup would use the empty default instead.
						SettingManager settingManager = SettingManager.getInstance();
						UserMO userMO = settingManager.getUserMO();
						userMO.setSalutation(C.NO);
						settingManager.updateUserMO(userMO);
						SharedPreferences settings = activity
								.getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("RalveTroUser");
						editor.commit();

						Intent mIntent = new Intent(activity,Login.class);
						activity.startActivity(mIntent);
						activity.finish();

					} catch (Exception e) {
						LogManager.getInstance().writeToLog("Exception on logout");
						
						e.printStackTrace();							
						final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								alertDialog.setTitle(C.UNEXPECTED_ERROR);
								alertDialog.setMessage(C.TRY_AFTER_ERROR_MESSAGE+"..");
								alertDialog.setButton(C.BUTTON_TEXT,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog.dismiss();
												activity.finish();
											}
										});
								alertDialog.show();
							}
						});
					}
				}
			};
			logoutThread.start();
		} catch (Exception e) {
			// Only failures in creating or starting the thread reach here. Errors inside the
			// thread are handled by its own catch.
			Log.e("", e.getMessage());
		}
	}
	
	/**
	 * Returns the dialog without showing it, so the caller must call show(). With crashInitial
	 * equal to C.CRASH_INITIAL (0), the button also writes "didAppCrash" = NO to the AppCrashFlags
	 * preferences. Any other value only dismisses the dialog.
	 */
	public static AlertDialog showAlertDialog(final Context context, final String title,
			final String message, final String btnname, final int crashInitial) {

		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton(btnname, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				
				if(crashInitial == C.CRASH_INITIAL) {
					
					Log.d("didAppCrash change onClick", "");
					
					SharedPreferences prefs = context.getSharedPreferences(
							C.PREFS_CRASH, Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("didAppCrash", C.NO);
					ed.commit();
				}
			}
		});
		return alertDialog;
	}
	
	/**
	 * Shows the password prompt when LogoutService has set IS_LOGOUT, then clears the flag so
	 * later calls do not prompt again until the session expires once more. A missing flag reads as
	 * false.
	 */
	public static void checkSession(Context context) {
		SharedPreferences settings = context.getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
		boolean isLogout = settings.getBoolean(C.IS_LOGOUT, false);
		System.out.println("Is Logout---------------"+isLogout);
		if(isLogout){
			//session expired: ask for the password again
			new LoginAlertDialog(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(C.IS_LOGOUT, false);
			editor.commit();
		}
	}

}
