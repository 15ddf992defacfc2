/*
 * Displays the messages of one stored conversation as a list. onCreate loads the conversation from
 * DBAdapter using the long key passed as "CURRENT_SELECTED_CONV" and gives it to
 * MyBoxMessageAdapter, which fills the ListActivity's list. The other lifecycle methods keep
 * session state in step through SettingManager: user interaction saves the last-authenticated
 * time, and onResume sends a logged-out user to Login.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.MyBoxMessageAdapter;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.Utils;

import java.util.Calendar;

public class MyBoxMessageDetail extends ListActivity {

    private MyBoxMessageAdapter adapter;
    /**
     * Obtained from DBAdapter.getInstance with the application context rather than this activity.
     */
    private DBAdapter												mHelper;
    private AlertDialog											alertDialog;
    private Context													context;

    private ConversationMO											conv;
    
    private UserMO userMO;
	private ProgressDialog dialog;

    /**
     * Saves the current time as the stored user's last-authenticated time, then lets
     * Utils.checkSession judge the session. With no stored user it returns before both the check
     * and the super call.
     */
    public void onUserInteraction() {
    	try {
    		userMO = SettingManager.getInstance().getUserMO();
    		if(userMO == null)
    			return;
    		userMO.setLastAuthenticatedTime(System.currentTimeMillis());
            SettingManager.getInstance().updateUserMO(userMO);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Utils.checkSession(this);
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
        	userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // Only a resume after no activity was visible uploads the device token, and it does so on
        // a separate thread so onResume does not wait on the network.
        if (!MyApplication.isActivityVisible()) {
            MyApplication.activityResumed();
            Thread uploadToken = new Thread() {
            	public void run(){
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
        // A salutation of "NO", or no stored user, marks a logged-out user. The saved user is
        // cleared and Login replaces this screen.
        if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
			
        	SharedPreferences settings = getSharedPreferences("UserDetailsFile",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(this,Login.class);
			startActivity(mIntent);
			finish();
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the in-memory user gets the pause time here; it is not written back through
        // updateUserMO.
        if (userMO != null)
            userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
        MyApplication.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start bugsense
        BugSenseHandler.initAndStartSession(this, CommonUtilities.BUGSENSE_API_KEY);
        try {
            userMO = SettingManager.getInstance().getUserMO();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(userMO != null)
            BugSenseHandler.addCrashExtraData("USER",userMO.getUserName());
        else   
        	BugSenseHandler.addCrashExtraData("USER","-");
    	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        context = this;

        try {
            // Created first inside the try so that the catch block below has a dialog to fill.
            alertDialog = new AlertDialog.Builder(this).create();

            mHelper = DBAdapter.getInstance(MyApplication.getAppContext());

            Bundle extras = getIntent().getExtras();

            long selectedConversationPersistenceKey = extras.getLong("CURRENT_SELECTED_CONV");

            // The key is turned into its decimal string, so 15 becomes "15"; a missing extra reads
            // as 0 and is looked up as "0".
            conv = mHelper.fetchConversationMO(selectedConversationPersistenceKey + "");

            adapter = new MyBoxMessageAdapter(conv, this);

            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.refreshDrawableState();

            // The cache colour hint matches the background so the list keeps the same colour while
            // it scrolls.
            listView.setBackgroundColor(Color.parseColor("#F1F1EF"));
            listView.setCacheColorHint(Color.parseColor("#F1F1EF"));

        } catch (Exception e) {
            // Any failure while reading extras, the conversation or the adapter setup comes here,
            // is shown and is written to the log.
            alertDialog.setTitle("Unable to Open Message.");
            alertDialog.setMessage(null);
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            e.printStackTrace();
            LogManager.getInstance().writeToLog("Exception in Loading Marketing Message");
        } 
    }
}
