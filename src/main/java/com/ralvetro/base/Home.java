/*
 * Runs the home screen for a signed-in user, ending the session early if it has already run out.
 * onCreate installs a crash handler and shows a one-time recovery alert when a crash flag was
 * saved. It then starts three background services, builds reusable alert dialogs and sends the
 * user back to Login if they are logged out or their auto-logout time has passed. Otherwise it
 * sets up crash reporting, decides which menu items to show, and fills in the user's name, the
 * conversation count and a server ping status. Network calls run on plain threads and report back
 * through runOnUiThread, sharing the single dialog and alertDialogError fields with the UI thread.
 * onResume repeats the logged-out check and matches LogoutService to the auto-logout setting, and
 * onDestroy stops the services.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.AutoDeleteService;
import com.ralvetro.base.service.LogoutService;
import com.ralvetro.base.service.PushListenerService;
import com.ralvetro.base.utils.C;
import com.ralvetro.base.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Home extends Activity {

    /**
     * Request code given to startActivityForResult for Preferences; onActivityResult switches on
     * the result code instead, so this value is never compared there.
     */
    private static final int PREFS_UPDATED = 0;
    private static final String TAG = "Home";
    /**
     * Starts from the launching intent's extra but is always recomputed in onCreate from the
     * help-desk map; onPrepareOptionsMenu uses it to show or hide menu item 4.
     */
    private boolean showHelpDesk;
    /**
     * True when the user has no roles or lacks ROLE_PATIENT; onPrepareOptionsMenu then shows item
     * 0 and hides item 1, and does the reverse for patients.
     */
    private boolean isPhysician;
    /**
     * Cached copy of the stored UserMO, reloaded from SettingManager in onUserInteraction,
     * onCreate and onResume; worker threads and dialog handlers read it too.
     */
    private UserMO user;
    /**
     * One progress dialog shared by logout, send-log and search; each action replaces the
     * reference, and its worker thread dismisses whatever the field points to when it ends.
     */
    private ProgressDialog dialog;
    /**
     * Reused for many errors: executeSearch rewrites its title, message and button before showing
     * it, so the initial OK button that finishes Home is gone after any search that uses this
     * dialog.
     */
    private AlertDialog alertDialogError;
    private AlertDialog alertDialogSendLog;
    private AlertDialog alertDialogLogsSent;
    private Context context;
    private Button mLogoutButton;
    private Button sendLogButton;
    private TextView connectionStatusResult;
    private TextView loggedInUser;
    /**
     * Written by the ping worker thread and read inside the runnable it posts to the UI thread.
     */
    private boolean pingStatus;
    private StudySearchCriteriaMO searchCriteria;
    private DBAdapter mHelper;
    private TextView tvAIMSAlertLabel;
    private TextView studyCount;
    /**
     * Preferences file C.PREFS_CRASH, holding the string "didAppCrash" as "YES" or "NO".
     */
    private SharedPreferences appCrashFlags;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private String didAppCrashString = "";
    private Button cleanUpButton;
    private AlertDialog alertDialogErrorLogout;
    private AlertDialog crashAlert;

    // Thread.UncaughtExceptionHandler
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	    Log.e("TestApplication", "Uncaught exception is: ", ex);
	    androidDefaultUEH.uncaughtException(thread, ex);
	}
    };

    /**
     * Each touch or key event stamps the stored user's last-authenticated time with now and saves
     * it, pushing back the auto-logout deadline, then lets Utils.checkSession judge the session.
     * Any error while saving is printed and the session check still runs.
     */
    @Override
    public void onUserInteraction() {
	try {
	    // Refresh the session time
	    user = SettingManager.getInstance().getUserMO();

	    // With no stored user this returns before Utils.checkSession and before
	    // super.onUserInteraction are called.
	    if (user == null) {
		return;
	    }

	    user.setLastAuthenticatedTime(System.currentTimeMillis());
	    SettingManager.getInstance().updateUserMO(user);

	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Check if session expired
	Utils.checkSession(this);
	super.onUserInteraction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Set first because the anonymous listeners, threads and updateMyBoxCount below read context.
	context = this;
	super.onCreate(savedInstanceState);

	// Catch the crash
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

	// Did the last session crash?
	appCrashFlags = MyApplication.getAppContext().getSharedPreferences(C.PREFS_CRASH, Context.MODE_PRIVATE);
	// get default "NO"
	didAppCrashString = appCrashFlags.getString("didAppCrash", "NO");
	// check if string is "YES"
	if (didAppCrashString.equalsIgnoreCase("YES")) {
	    // show crash alert: MUST BE with activity "this"
	    crashAlert = new AlertDialog.Builder(this).create();
	    // The alert is only built when the stored flag equals "YES" ignoring case; the default
	    // "NO" covers a missing key.
	    crashAlert.setTitle("Unexpected Error!");
	    crashAlert.setMessage("Application just recovered from an unexpected error. You may continue to use the app now.");
	    // OK writes "NO" back with commit, so the alert does not reappear on the next launch;
	    // closing the dialog any other way leaves the flag at "YES" for the next onCreate.
	    crashAlert.setButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    Log.d("didAppCrash change onClick", "");
		    // on confirm, change the flags back to default
		    SharedPreferences.Editor editor = appCrashFlags.edit();
		    editor.putString("didAppCrash", "NO");
		    // commit the change
		    editor.commit();
		    crashAlert.dismiss();
		}
	    });

	    // run on UI thread so it shows up properly
	    LogManager.getInstance().writeToLog("didAppCrash change reflecting");
	    // onCreate already runs on the UI thread, so runOnUiThread runs this runnable at once
	    // rather than queuing it.
	    runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    Log.d("didAppCrash change about to show", "");
		    crashAlert.show();
		}
	    });
	}

	// With no extras both flags stay false; both are recomputed further down in any case.
	Bundle extras = getIntent().getExtras();

	if (extras != null) {
	    showHelpDesk = extras.getBoolean("ShowHelpDesk");
	    isPhysician = extras.getBoolean("IsPhysician");
	}

	setContentView(R.layout.home);

	setTitle(R.string.homeTitle);
	mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
	// The notification number is reset to 1 before PushListenerService starts; a failure here is
	// only logged, so the screen still loads.
	try {
	    ((MyApplication) getApplication()).setNotificationNumber(1);
	    Intent svc = new Intent(this, PushListenerService.class);
	    startService(svc);
	} catch (Exception e1) {
	    LogManager.getInstance().writeToLog("Error starting PushListenerService");
	}

	try {
	    // Started here and stopped in onDestroy; onResume and onActivityResult may also start or
	    // stop it to match the auto-logout setting.
	    Intent svc = new Intent(this, LogoutService.class);
	    LogManager.getInstance().writeToLog("Home.java | Starting LogoutService");
	    startService(svc);
	} catch (Exception e1) {
	    LogManager.getInstance().writeToLog("Error starting Logout Service");
	}

	try {
	    Intent svc = new Intent(this, AutoDeleteService.class);
	    startService(svc);
	} catch (Exception e1) {
	    LogManager.getInstance().writeToLog("Error starting AutoDeleteService");
	}
	/** Call the alertDialog when window is not yet created **/

	alertDialogError = new AlertDialog.Builder(this).create();

	// OK on this dialog finishes Home; it is shown when loading the user fails here or in onResume
	// and when logout fails.
	alertDialogError.setTitle("Unexpected Error!");
	alertDialogError.setMessage("Please try again in a few seconds..");
	alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		alertDialogError.dismiss();
		finish();
	    }
	});

	alertDialogErrorLogout = new AlertDialog.Builder(this).create();

	alertDialogErrorLogout.setTitle("Settings edited!");
	alertDialogErrorLogout.setMessage("Please log out and log back in with proper credentials");
	alertDialogErrorLogout.setButton("Ok", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		alertDialogErrorLogout.dismiss();
	    }
	});

	// Shown by the send-log worker when LogManager.sendLog throws.
	alertDialogSendLog = new AlertDialog.Builder(this).create();

	alertDialogSendLog.setTitle("Connection Error!");
	alertDialogSendLog.setMessage("Could not connect to server. Please try again in a few seconds.");
	alertDialogSendLog.setButton("Ok", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		alertDialogSendLog.dismiss();
	    }
	});

	// Shown by the send-log worker after sendLog returns without throwing.
	alertDialogLogsSent = new AlertDialog.Builder(this).create();

	alertDialogLogsSent.setTitle("Success!");
	alertDialogLogsSent.setMessage("Logs sent successfully.");
	alertDialogLogsSent.setButton("Ok", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		alertDialogLogsSent.dismiss();
	    }
	});

	/** Checking user salutation, when window is not yet created **/

	try {
	    // A null user or a null salutation throws inside this try and lands in the catch, which
	    // shows alertDialogError and skips the rest of onCreate.
	    user = SettingManager.getInstance().getUserMO();
	    // "NO" marks a logged-out user. Clearing "RalveTroUser" and returning keeps the rest of
	    // onCreate from running. A null user throws here and ends in the catch below.
	    if (user.getSalutation().equalsIgnoreCase("NO")) {

		// The user is saved back unchanged before the saved "RalveTroUser" entry is removed;
		// commit writes synchronously, so the entry is gone before Login starts.
		SettingManager.getInstance().updateUserMO(user);

		final SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove("RalveTroUser");
		editor.commit();
		Intent mIntent = new Intent(this, Login.class);
		startActivity(mIntent);
		finish();
		return;
	    } else { // salutation = YES

		SettingManager sm = SettingManager.getInstance();

		SettingMO setMO = sm.getSettings();

		// Worked example: an interval of 15 minutes gives 900 seconds; a last-authenticated time
		// 20 minutes ago gives diffSeconds 1200, and 1200 >= 900 sends the user to Login.
		if (setMO.isAutoLogout()) {
		    user = sm.getUserMO();
		    // Both Calendars just wrap epoch milliseconds, so the difference below is plain
		    // elapsed wall-clock time.
		    Calendar startDateTime = Calendar.getInstance();
		    startDateTime.setTime(new Date(user.getLastAuthenticatedTime()));

		    Calendar endDateTime = Calendar.getInstance();
		    long currentTimeStamp = Calendar.getInstance().getTime().getTime();
		    endDateTime.setTime(new Date(currentTimeStamp));

		    long milliseconds1 = startDateTime.getTimeInMillis();

		    long milliseconds2 = endDateTime.getTimeInMillis();

		    // Integer division drops partial seconds; a last-authenticated time in the future
		    // gives a negative value, so no logout.
		    long diffSeconds = (milliseconds2 - milliseconds1) / 1000;

		    // The interval is in minutes and may be fractional; 0.5 gives 30 seconds, and the cast
		    // drops any fractional second.
		    long autoLogoutTimeSeconds = (long) (setMO.getAutoLogoutTimeInterval() * 60);

		    LogManager.getInstance().writeToLog("In Home.java - diffSeconds --> " + diffSeconds + " autoLogoutTimeSeconds -->" + autoLogoutTimeSeconds);

		    // The else branch only excludes "NO", so a salutation other than "YES" reaches here
		    // and is not logged out even after the interval.
		    if ((diffSeconds >= autoLogoutTimeSeconds) && user.getSalutation().equalsIgnoreCase("YES")) {
			SettingManager.getInstance().updateUserMO(user);

			final SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
			return;
		    }
		}
	    }
	} catch (Exception e1) {
	    // Setting the layout has already happened, so the screen stays visible but without its
	    // listeners; the error dialog's OK then finishes Home.
	    e1.printStackTrace();
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    alertDialogError.show();
		}
	    });
	    return;
	}

	/** Checking User as physician or patient **/
	if ((user == null) || (user.getRoles() == null) || !user.getRoles().contains("ROLE_PATIENT")) {
	    // Reached when the user is null, has null roles, or roles without "ROLE_PATIENT"; any of
	    // these counts as a physician for the menu.
	    isPhysician = true;
	} else {
	    isPhysician = false;
	}

	/**
	 * Init bugsense error tracking
	 */
	BugSenseHandler.initAndStartSession(this, CommonUtilities.BUGSENSE_API_KEY);
	// Each crash report sent by BugSense carries the user name, or "-" when there is none.
	if (user != null) {
	    BugSenseHandler.addCrashExtraData("USER", user.getUserName());
	} else {
	    BugSenseHandler.addCrashExtraData("USER", "-");
	}

	// The help-desk map's keys are copied into an array sized to the map, so the array is empty
	// when the map is.
	String[] keyStrArray = new String[SettingManager.getInstance().getConfigurationMO().getHelpDeskHashmap().size()];
	SettingManager.getInstance().getConfigurationMO().getHelpDeskHashmap().keySet().toArray(keyStrArray);

	// The help desk is shown only when the first key from the map's key set is the literal string
	// "null"; an empty map or any other first key hides it.
	if (keyStrArray != null && keyStrArray.length != 0 && keyStrArray[0] != null && keyStrArray[0].equals("null")) {
	    showHelpDesk = true;
	} else {
	    showHelpDesk = false;
	}

	/** Forcing show help desk in case of test report */
	if (context.getString(R.string.app_name).equals("Test Report")) {
	    // The app named "Test Report" always shows the help desk, whatever the map held.
	    showHelpDesk = true;
	}

	connectionStatusResult = (TextView) findViewById(R.id.tvConnectionStatusResult);
	// Do a re-check when you click the Connection Status
	connectionStatusResult.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		// Every touch event, whether down, move or up, starts its own ping thread; returning true
		// consumes the event so no click follows.
		boolean handled = false;
		try {

		    connectionStatusResult.setText("Waiting ...");
		    connectionStatusResult.setTextColor(Color.BLACK);
		    Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
		    checkConnectionThread.start();
		    handled = true;
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
		}
		return handled;
	    }
	});

	// First ping of this screen; onResume starts another after this one.
	connectionStatusResult.setText("Waiting ...");
	connectionStatusResult.setTextColor(Color.BLACK);
	Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
	checkConnectionThread.start();

	tvAIMSAlertLabel = (TextView) findViewById(R.id.tvAIMSAlertLabelId);
	// The label is hidden unless the app name contains "AIMS"; the null check lets layouts without
	// this view through.
	if (!getString(R.string.app_name).contains("AIMS") && tvAIMSAlertLabel != null) {
	    tvAIMSAlertLabel.setVisibility(View.GONE);
	}

	loggedInUser = (TextView) findViewById(R.id.tvLoggedInUser);
	// The user is non-null here, since a null user threw in the check above and returned.
	loggedInUser.setText(user.getFirstName());

	updateMyBoxCount();
	mLogoutButton = (Button) findViewById(R.id.logoutButton);
	mLogoutButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		try {
		    // The progress dialog is shown on the UI thread; the server logout call then runs on
		    // the worker below.
		    dialog = ProgressDialog.show(Home.this, "", "Logging out. Please wait...", true);
		    Thread logoutThread = new Thread() {
			@Override
			public void run() {
			    try {
				// The server is told first; if the call throws, the local user stays logged in and
				// only the error dialog appears.
				JSONManager jsonManager = JSONManager.getInstance();
				jsonManager.executeHttpGet(jsonManager.getLogoutUrl());

				dialog.dismiss();

				// Re-reads the user from SettingManager rather than the field, marks it "NO" so
				// later onCreate and onResume checks send it to Login, then clears the saved
				// "RalveTroUser" entry.
				UserMO userMO = SettingManager.getInstance().getUserMO();
				userMO.setSalutation("NO");
				SettingManager.getInstance().updateUserMO(userMO);

				SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("RalveTroUser");
				editor.commit();
				Intent mIntent = new Intent(Home.this, Login.class);
				startActivity(mIntent);
				finish();
			    } catch (Exception e) {
				// alertDialogError's OK finishes Home even though the logout failed.
				LogManager.getInstance().writeToLog("Exception on logout");
				e.printStackTrace();
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					dialog.dismiss();
					alertDialogError.show();
				    }
				});
			    }
			}
		    };
		    logoutThread.start();
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage());
		}
	    }
	});

	sendLogButton = (Button) findViewById(R.id.sendLogButton);
	sendLogButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// The progress dialog is shown here and is dismissed on the UI thread by both the success
		// and the failure path.
		dialog = ProgressDialog.show(Home.this, "", "Sending Logs. Please wait...", true);
		Thread sendLogsThread = new Thread() {

		    @Override
		    public void run() {
			try {
			    LogManager.getInstance().sendLog();
			    runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    dialog.dismiss();
				    alertDialogLogsSent.show();
				}
			    });
			} catch (Exception e) {
			    LogManager.getInstance().writeToLog("Exception in sending logs");
			    e.printStackTrace();
			    runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    dialog.dismiss();
				    alertDialogSendLog.show();
				}
			    });
			}

			// Runs after both outcomes of sendLog, on its own thread, so reporting the action
			// never delays closing the progress dialog.
			Thread logSendLogsActionThread = new Thread() {
			    @Override
			    public void run() {
				JSONManager jsonMan = JSONManager.getInstance();
				jsonMan.logSendLogsActionResult();
			    }
			};
			logSendLogsActionThread.start();
		    }
		};
		sendLogsThread.start();
	    }
	});

    }

    /**
     * Shows the number of conversation keys the user holds, adding the unread count in brackets
     * when it is not zero. Example: 5 keys with 2 unread conversations in the database show
     * "5(2)"; with none unread it shows "5"; a null key list shows "0". Keys with no stored
     * conversation count toward the total but never as unread.
     */
    private void updateMyBoxCount() {
	int myBoxCount = 0, countOfUnreadConversations = 0;

	// Fetched again here because onResume can call this method before any other use in that pass.
	mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
	try {
	    // To get Count of UnreadConversations
	    if (user.getConversationKeyList() != null) {
		myBoxCount = user.getConversationKeyList().size();

		ConversationMO storedConv = null;
		Vector<String> convKeyList = user.getConversationKeyList();
		for (int i = 0; i < convKeyList.size(); i++) {
		    // Each key is parsed as a long and turned back into a string for the lookup; a
		    // non-numeric key throws, and the catch then shows the total alone.
		    Long key = Long.parseLong(convKeyList.get(i));
		    storedConv = mHelper.fetchConversationMO("" + key);

		    // Only stored conversations that are not yet read are counted.
		    if ((storedConv != null) && !storedConv.isRead()) {
			countOfUnreadConversations++;
		    }
		}
	    }

	    if (countOfUnreadConversations != 0) {
		studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);
		studyCount.setText(myBoxCount + "(" + countOfUnreadConversations + ")");
	    } else {
		studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);
		studyCount.setText(String.valueOf(myBoxCount));
	    }
	    /** Forcing hide study count in case of test report */
	    if (context.getString(R.string.app_name).equals("Test Report")) {
		// The app named "Test Report" hides both the count and its label.
		studyCount.setVisibility(View.GONE);
		findViewById(R.id.tvStudiesInMyBoxLabel).setVisibility(View.GONE);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // myBoxCount may already hold the key-list size when the error occurs, so the total still
	    // shows without an unread part.
	    studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);
	    studyCount.setText(String.valueOf(myBoxCount));
	}

    }

    /**
     * Stops the three services started in onCreate after super.onDestroy; an error stopping one
     * skips the stops after it and is only printed.
     */
    @Override
    protected void onDestroy() {
	LogManager.getInstance().writeToLog("onDestroy on home screen");
	super.onDestroy();

	try {
	    Intent svc = new Intent(this, PushListenerService.class);
	    stopService(svc);
	    svc = new Intent(this, AutoDeleteService.class);
	    stopService(svc);
	    svc = new Intent(this, LogoutService.class);
	    LogManager.getInstance().writeToLog("In Home:onDestroy() | Stopping AutoLogoutService");
	    stopService(svc);
	} catch (Exception e) {
	    e.printStackTrace();

	}

    }

    @Override
    protected void onPause() {
	LogManager.getInstance().writeToLog("onPause on home screen");
	// Only the cached user gets the new time; nothing is saved to SettingManager here.
	if (user != null)
	    user.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
	// Marks the app as not visible, which lets the next onResume upload the device token.
	MyApplication.activityPaused();// On Pause notify MyApplication that
	// Activity is in background
	super.onPause();
    }

    /**
     * super is not called, so Home is not finished; starting the launcher's home intent in a new
     * task just sends the app to the background.
     */
    @Override
    public void onBackPressed() {
	LogManager.getInstance().writeToLog("Back button pressed on home screen");
	// Send the app to the background by showing the home screen
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * First matches LogoutService to the auto-logout setting, then reloads the user, uploads the
     * device token when returning from the background and sends a logged-out user to Login, and
     * finally refreshes the count and the ping status.
     */
    public void onResume() {
	super.onResume();

	try {
	    SettingManager sm = SettingManager.getInstance();

	    SettingMO setMO = sm.getSettings();

	    if (setMO.isAutoLogout()) {
		LogManager.getInstance().writeToLog("Auto Logout is true & auto Logout Time Interval:" + setMO.getAutoLogoutTimeInterval());
	    }

	    // Starts the service when auto-logout is on and it is not running, stops it when it runs
	    // with auto-logout off, and otherwise leaves it alone; each isLogoutServiceRunning call
	    // scans the running services again.
	    if (setMO.isAutoLogout() && !isLogoutServiceRunning()) {

		LogManager.getInstance().writeToLog("In Home | Starting AutoLogoutService");
		Intent svc = new Intent(this, LogoutService.class);
		startService(svc);

	    } else if (isLogoutServiceRunning() && !setMO.isAutoLogout()) {
		LogManager.getInstance().writeToLog("In Home | Stopping AutoLogoutService");
		Intent svc = new Intent(this, LogoutService.class);
		stopService(svc);
	    }

	    try {

		user = sm.getUserMO();

		// activityResumed is called before the upload starts, so a second resume while still
		// visible does not upload the token again.
		if (!MyApplication.isActivityVisible()) {
		    MyApplication.activityResumed();
		    Thread uploadToken = new Thread() {
		    public void run() {
			try {
			    JSONManager jsonManager = JSONManager.getInstance();
			    jsonManager.uploadDeviceToken(context);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		    };

		    uploadToken.start();
		}

		// Unlike onCreate, this branch does not return, so the count and ping below still run
		// after finish has been requested.
		if (user.getSalutation().equalsIgnoreCase("NO")) {

		    SettingManager.getInstance().updateUserMO(user);

		    final SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();

		    editor.remove("RalveTroUser");
		    editor.commit();
		    Intent mIntent = new Intent(this, Login.class);
		    startActivity(mIntent);
		    finish();
		}

	    } catch (Exception e) {
		// The error dialog's OK finishes Home; returning skips the count and ping refresh.
		e.printStackTrace();
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			alertDialogError.show();
		    }
		});
		return;
	    }
	} catch (Exception e) {
	    // Only failures reading settings reach here; they are logged and the count and ping
	    // refresh still run.
	    LogManager.getInstance().writeToLog("Exception while updating Preferences");
	    e.printStackTrace();
	}

	updateMyBoxCount();

	connectionStatusResult.setText("Waiting ...");
	connectionStatusResult.setTextColor(Color.BLACK);
	Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
	checkConnectionThread.start();
    }

    /**
     * The app named "Test Report" relabels the help item as "Quick Feedback".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.home_screen_menu, menu);

	if (getString(R.string.app_name).equals("Test Report")) {
	    menu.findItem(R.id.miHelp).setTitle("Quick Feedback");
	}

	return true;
    }

    /**
     * Items are addressed by position, not by ID, so the order in home_screen_menu must keep the
     * search and studies entries at 0 and 1 and the help desk at 4.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
	/**
	 * Patient is allowed to access view only and not allowed to search
	 */
	if (isPhysician) {
	    menu.getItem(1).setEnabled(false);
	    menu.getItem(1).setVisible(false);
	    menu.getItem(0).setEnabled(true);
	    menu.getItem(0).setVisible(true);

	} else {
	    menu.getItem(1).setEnabled(true);
	    menu.getItem(1).setVisible(true);
	    menu.getItem(0).setEnabled(false);
	    menu.getItem(0).setVisible(false);
	}

	if (showHelpDesk) {
	    menu.getItem(4).setEnabled(true);
	    menu.getItem(4).setVisible(true);
	} else {
	    menu.getItem(4).setEnabled(false);
	    menu.getItem(4).setVisible(false);
	}

	return true;
    }

    /**
     * Scans the running services and matches the fully qualified LogoutService class name as a
     * fixed string, so moving or renaming that class makes this always return false.
     */
    private boolean isLogoutServiceRunning() {
	ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    if ("com.ralvetro.base.service.LogoutService".equals(service.service.getClassName())) {
		LogManager.getInstance().writeToLog("In Home | AutoLogoutService is running");
		return true;
	    }
	}
	LogManager.getInstance().writeToLog("In Home | AutoLogoutService is NOT running");
	return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// This switches on resultCode, not requestCode. RESULT_CANCELED is the result an activity
	// returns when it closes without calling setResult.
	switch (resultCode) {
	// Runs the same start-or-stop matching as onResume, so a changed auto-logout setting takes
	// effect on return from Preferences.
	case RESULT_CANCELED:

	    try {

		SettingManager sm = SettingManager.getInstance();
		SettingMO setMO = sm.getSettings();

		if (setMO.isAutoLogout()) {
		    LogManager.getInstance().writeToLog("Auto Logout is true & auto Logout Time Interval:" + setMO.getAutoLogoutTimeInterval());
		}

		if (setMO.isAutoLogout() && !isLogoutServiceRunning()) {

		    LogManager.getInstance().writeToLog("In Home | Starting AutoLogoutService");
		    Intent svc = new Intent(this, LogoutService.class);
		    startService(svc);

		} else if (isLogoutServiceRunning() && !setMO.isAutoLogout()) {
		    LogManager.getInstance().writeToLog("In Home | Stopping AutoLogoutService");
		    Intent svc = new Intent(this, LogoutService.class);
		    stopService(svc);
		}
	    } catch (Exception e) {
		LogManager.getInstance().writeToLog("Exception while updating Preferences");
		e.printStackTrace();
	    }

	    break;
	}

    }

    /**
     * Each branch returns true once its activity or search starts; if that throws, the error is
     * printed and the method falls through to return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

	if (item.getItemId() == R.id.miSettings) {
	    try {
		Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
		startActivityForResult(settingsActivity, PREFS_UPDATED);
		return true;
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	} else if (item.getItemId() == R.id.miSearch) {
	    try {
		Intent mIntent = new Intent(this, Search.class);
		startActivity(mIntent);
		return true;
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	} else if (item.getItemId() == R.id.miStudies) {
	    try {
		// The blank criteria are stored in the field first because the search thread reads
		// searchCriteria, not a local copy.
		searchCriteria = getSearchCriteria();
		dialog = ProgressDialog.show(Home.this, "", "Searching. Please wait...", true);
		executeSearch();
		return true;

	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	} else if (item.getItemId() == R.id.miMyBox) {
	    try {
		Intent mIntent = new Intent(this, MyBoxListView.class);
		startActivity(mIntent);
		return true;
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	} else if (item.getItemId() == R.id.miHelp) {
	    try {
		Intent mIntent = new Intent(this, HelpdeskViewScreen.class);
		startActivity(mIntent);
		return true;
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	}
	return false;
    }

    /**
     * Builds criteria with every filter set to an empty string, page 1 and search type "SEARCH".
     * The persistence key is the hash code of a fixed string, so every call yields the same key;
     * the object type 5 is passed as it stands.
     */
    private StudySearchCriteriaMO getSearchCriteria() {
	StudySearchCriteriaMO searchCr = new StudySearchCriteriaMO();
	searchCr.setPatientId("");
	searchCr.setPatientName("");
	searchCr.setStudyId("");
	searchCr.setDateRange("");
	searchCr.setFromDate("");
	searchCr.setToDate("");
	searchCr.setModality("");
	searchCr.setCurrentPage(1);

	searchCr.setPatientFirstName("");
	searchCr.setPatientLastName("");
	searchCr.setPatientDOB("");
	searchCr.setPatientSex("");

	searchCr.setSearchType("SEARCH");

	searchCr.setTestName("");
	searchCr.setTestStatus("");
	searchCr.setAccNoOrName("");

	searchCr.setPersistenceKey("CURRENT_SEARCH_CRITERIA".hashCode());
	searchCr.setMedicalObjectType(5);

	return searchCr;
    }

    /**
     * Runs the search on a worker thread and picks one outcome: a null result shows no-results; a
     * response string of "NULL", "EXCEPTION" or "ZERO", compared ignoring case, shows its own
     * message; "LOGOUT" offers to log out; any other string with null criteria shows a connection
     * error; otherwise SearchResultsListView opens.
     */
    private void executeSearch() {
	try {

	Thread searchThread = new Thread() {
	    @Override
	    public void run() {
		try {
		    // The database helper is opened before the search because the search call receives
		    // mHelper along with the criteria.
		    mHelper.open();
		    JSONManager jsonManager = JSONManager.getInstance();
		    SearchResultsBean searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria, mHelper);

		    // The dialog's title, message and button are changed on this worker thread; only show
		    // is posted to the UI thread.
		    if (searchResultsBean == null) {
			dialog.dismiss();
			alertDialogError.setTitle(R.string.no_results_alert_title);
			alertDialogError.setMessage(context.getString(R.string.no_results_alert_message));
			alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
			    }
			});

			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				alertDialogError.show();
			    }
			});

		    } else {

			if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL") || searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO") || searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {

			    if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")) {
				alertDialogError.setTitle("No Response!");
				alertDialogError.setMessage("No response while searching. Please try after a few seconds.");
			    } else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
				alertDialogError.setTitle("Unexpected Error!");
				alertDialogError.setMessage("Unexpected Error while searching. Please try again.");
			    } else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")) {
				alertDialogError.setTitle(context.getString(R.string.no_results_alert_title));
				alertDialogError.setMessage(context.getString(R.string.no_results_alert_message));
			    }
			    dialog.dismiss();
			    alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    alertDialogError.dismiss();
				}
			    });
			    runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    alertDialogError.show();
				}
			    });

			} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT")) {
			    // OK here repeats the logout button's steps inside the click handler; if they
			    // throw, the user stays logged in and only the dialog closes.
			    dialog.dismiss();
			    alertDialogError.setTitle("Invalid User. Please login again.");
			    alertDialogError.setMessage(null);

			    alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				    try {
					JSONManager jsManager = JSONManager.getInstance();
					jsManager.executeHttpGet(jsManager.getLogoutUrl());

					user.setSalutation("NO");
					SettingManager.getInstance().updateUserMO(user);

					SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					editor.remove("RalveTroUser");
					editor.commit();
					Intent mIntent = new Intent(Home.this, Login.class);
					startActivity(mIntent);
					finish();

				    } catch (Exception ex) {
					ex.printStackTrace();
				    }
				    alertDialogError.dismiss();
				}
			    });
			    runOnUiThread(new Runnable() {

				@Override
				public void run() {
				    alertDialogError.show();
				}
			    });

			} else {
			    // A response string outside the known codes but with no search criteria is
			    // reported as a connection problem.
			    if (searchResultsBean.getSearchCriteria() == null) {
				dialog.dismiss();
				alertDialogError.setTitle("Connection Error!");
				alertDialogError.setMessage("Please check your internet connection and try again.");
				alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					alertDialogError.dismiss();
				    }
				});
				runOnUiThread(new Runnable() {

				    @Override
				    public void run() {
					alertDialogError.show();
				    }
				});
			    } else {
				// The results screen is opened with no extras, straight from the worker thread.
				dialog.dismiss();
				Intent mIntent = new Intent(context, SearchResultsListView.class);
				startActivity(mIntent);
			    }
			}
		    }
		} catch (Exception e) {
		    // A null response string also lands here, since equalsIgnoreCase is called on it, and
		    // so does any failure opening the database.
		    e.printStackTrace();
		    dialog.dismiss();
		    // The button is reset here because an earlier search outcome may have left the logout
		    // handler on this shared dialog.
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    alertDialogError.setTitle("Unexpected Error!");
			    alertDialogError.setMessage("Unexpected Error while searching. Please try again.");
			    alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    alertDialogError.dismiss();
				}
			    });
			    alertDialogError.show();
			}
		    });
		}

	    }
	};
	searchThread.start();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Pings the server on the thread that runs it, stores the result in pingStatus, then posts a
     * UI update that shows "FAIL" in red or "SUCCESS" in green.
     */
    private class CheckConnectionThreadRunnable implements Runnable {
	public void run() {
	    JSONManager jsonMan = JSONManager.getInstance();
	    pingStatus = jsonMan.checkPingResponse();
	    runOnUiThread(new Runnable() {
		public void run() {
		    if (!pingStatus) {
			connectionStatusResult.setText("FAIL");
			connectionStatusResult.setTextColor(Color.RED);
		    } else {
			connectionStatusResult.setText("SUCCESS");
			connectionStatusResult.setTextColor(Color.GREEN);
		    }
		}
	    });

	}
    }

}
