/*
 * Acts as a bridge from a report page to native screens; it is built with a context, a report
 * persistence key and the launching extras. Each showHistory method shows a "Searching" dialog,
 * stores its arguments in fields, and starts a thread that writes those fields into the shared
 * parent bundle and opens HTML5LabReportHistoryView. redirectApp logs the user out on a background
 * thread, marking the stored user's salutation as "NO", and at once opens Login with the alert
 * message and response code.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

public class JavaScriptInterface {
Context mContext;
String paramName;
String patientId;
String patientPk;
String persistenceKey;
ProgressDialog dialog;
private String parameterList;
Bundle parentBundle;


/**
 * paramName starts empty, and parameterList stays null until the four-argument showHistory sets
 * it.
 */
JavaScriptInterface(Context c, String persisKey, Bundle extras) {
    mContext = c;
    persistenceKey = persisKey;
    paramName = "";
    parentBundle = extras;
}

/**
 * The toast text is not read. The history view opens with a new bundle holding fixed patient and
 * parameter values, this object's persistence key, and the last parameter list stored by
 * showHistory.
 */
public void showToast(String toast) {
        Bundle bundle = new Bundle();
        Intent mIntent;
         
        bundle.putBoolean("hasPushNotification", false);
           	bundle.putString("PatientId", "107600654");
        	bundle.putString("ParameterName", "Chloride");
        	bundle.putString("PersistenceKey", this.persistenceKey);
        	bundle.putString("parameterList", this.parameterList);
        	mIntent = new Intent(mContext, HTML5LabReportHistoryView.class);
        	mIntent.putExtras(bundle);
        	mContext.startActivity(mIntent);
}

    /** Opens the history view for the given parameter. */
    public void showHistory(String parameterName) {
    	// Each call keeps its own dialog, so its worker thread dismisses the dialog this call showed.
    	final ProgressDialog searching = dialog = ProgressDialog.show(mContext, "", "Searching. Please wait...", true);
    	this.paramName = parameterName;
    	
        Thread historyThread = new Thread() {
            
            public void run() {
                    Intent mIntent;
                    try {
                    	
                    	// This is not a copy: the keys are written into the bundle given to the
                    	// constructor, so they stay there for later calls and for anything else
                    	// holding those extras.
                    	Bundle bundle = parentBundle;
                    	bundle.putString("ParameterName", paramName);
                    	bundle.putString("PersistenceKey", persistenceKey);
                    	searching.dismiss();
                    	mIntent = new Intent(mContext, HTML5LabReportHistoryView.class);
                    	mIntent.putExtras(bundle);
                    	mContext.startActivity(mIntent);
                    	
                    } catch (Exception e) {
                            searching.dismiss();
                            e.printStackTrace();
                    }
            }
        };
        historyThread.start();
    }
    
    /**
     * Overloaded showHistory that also passes the patient details and parameter list.
     * @param parameterName
     * @param patId
     * @param patPk
     * @param patList
     */
    public void showHistory(String parameterName, String patId, String patPk,String patList) {
        final ProgressDialog searching = dialog = ProgressDialog.show(mContext, "", "Searching. Please wait...", true);
        // The thread below reads these fields when it runs, not at call time, so a second call
        // made before then sends the second call's values.
        this.paramName = parameterName;
        this.patientId = patId;
        this.patientPk = patPk;
        this.parameterList = patList;
        
        Thread historyThread = new Thread() {
            
            public void run() {
                    Intent mIntent;
                    try {
                        Bundle bundle = parentBundle;
                        // Writes the patient id, patient key and parameter list into the same
                        // shared bundle, in addition to the keys that the one-argument form
                        // writes.
                        bundle.putString("PatientId", patientId);
                        bundle.putString("PatientPk", patientPk);
                        bundle.putString("ParameterName", paramName);
                        bundle.putString("PersistenceKey", persistenceKey);
                        bundle.putString("parameterList", parameterList);
                        searching.dismiss();
                        mIntent = new Intent(mContext, HTML5LabReportHistoryView.class);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);
                        
                    } catch (Exception e) {
                            searching.dismiss();
                            e.printStackTrace();
                    }
            }
        };
        historyThread.start();
    }

	public void redirectApp(String responseCode, String message) {
		System.out.println("Response Code :" + responseCode + " Message : " + message);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Alert!");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			 @Override
			public void onClick(DialogInterface dialog, int which) {
	                alertDialog.dismiss();
	            }
		});
		// The logout thread runs alongside the Login launch below; Login is started without
		// waiting for the thread.
		dialog = ProgressDialog.show(mContext, "", "Loading...", true);
		  new Thread() {
		        public void run() {
		            try {
		            	JSONManager jsonManager = JSONManager.getInstance();
		            	jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
		        		dialog.dismiss();
		        		SettingManager settingManager = SettingManager.getInstance();
						UserMO userMO = settingManager.getUserMO();
						// The onResume checks in these screens treat a salutation of "NO" as
						// logged out, so returning to one of them sends the user to Login again.
						userMO.setSalutation("NO");
						settingManager.updateUserMO(userMO);
		            } catch (Exception e) {
		                // Every failure ends here, including a null stored user; the dialog is
		                // still dismissed and the salutation stays unchanged.
		                LogManager.getInstance().writeToLog("Exception on logout from Change Password Screen");
		        		e.printStackTrace();
		        		dialog.dismiss();
		            }
		        }
		    }.start();
		    // The message and code reach Login as the "AlertMessage" and "ResponseCode" extras.
		    Bundle bundle = new Bundle();
			bundle.putString("AlertMessage", message);
			bundle.putString("ResponseCode", responseCode);
			Intent mIntent = new Intent(mContext, Login.class);
			mIntent.putExtras(bundle);
			mContext.startActivity(mIntent);
	}

}
