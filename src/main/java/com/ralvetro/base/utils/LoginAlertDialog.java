/*
 * Password prompt that appears on construction when a session has expired. Pressing OK closes the
 * prompt, shows a progress dialog and checks the stored user name with the entered password on a
 * new thread. The outcome is saved as the user's salutation, YES on success and NO on failure. The
 * UI work is posted back through a Handler, and a failure shows IncorrectPasswordAlertDialog.
 */
package com.ralvetro.base.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.ralvetro.base.R;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;

public class LoginAlertDialog extends Dialog implements View.OnClickListener {

	private AlertDialog alertDialog;
	private Context context; 
	private ProgressDialog dialog;
	private Handler handler;
	
	public LoginAlertDialog(Context context) {
		
		super(context, android.R.style.Theme_Dialog);
		
		if(!this.isShowing()) {
			this.context = context;
			// Created on the constructing thread, so runnables posted from the verification thread
			// run there and can work with the dialogs.
			handler = new Handler();
			alertDialog = new AlertDialog.Builder(context).create();
			this.setContentView(R.layout.login_alert_dialog);
			this.setCancelable(false);
			findViewById(R.id.btnOk).setOnClickListener(this);
			this.show();
		}		
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btnOk) {
			this.cancel();
			
			//Progress dialog while the password is verified
			dialog = ProgressDialog.show(this.context, "","Processing request. Please wait..",
					true);
			
			Thread verifyPasswordThread = new Thread() {

				@Override
				public void run() {

					UserMO user;
					try {
						
						user = SettingManager.getInstance().getUserMO();
						// The password is URL-encoded as UTF-8 before it is sent, so "a b&c"
						// becomes "a+b%26c".
						String passwd = URLEncoder.encode(((EditText) findViewById(R.id.editPassword)).getText().toString(), "UTF-8");
						JSONManager jsonManager= JSONManager.getInstance();
						try {
							
							// A wrong password is signalled by an exception from authenticateUser.
							// Returning normally counts as success.
							jsonManager.authenticateUser( user.getUserName(), passwd);
							//verify password
						}catch (Exception e) {

							user = SettingManager.getInstance().getUserMO(); 
							user.setSalutation(C.NO);
							SettingManager settingManager = SettingManager.getInstance();
							settingManager.updateUserMO(user);
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									//progress dialog dismiss
									dialog.dismiss();
									//throw incorrect password alert
									new IncorrectPasswordAlertDialog(LoginAlertDialog.this.context);
								}
							});
							// Ends the thread so the success path below does not set the
							// salutation back to YES.
							return ;
						}
						
						// The user row is read again before the update rather than reusing the one
						// fetched earlier.
						user = SettingManager.getInstance().getUserMO(); 
						user.setSalutation(C.YES);
						SettingManager settingManager = SettingManager.getInstance();
						settingManager.updateUserMO(user);
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								//progress dialog dismiss
								dialog.dismiss();
							}
						});	
						
					} catch (Exception e) {
						// Reached when loading the user, encoding the password or saving the
						// salutation fails. The user is marked logged out when possible, and the
						// same incorrect-password dialog is shown.
						e.printStackTrace();
						
						/**
						 * If an error occurs, then re-set the logged-in params
						 */
						try {
							user = SettingManager.getInstance().getUserMO();
							if(user != null) {
								user.setSalutation(C.NO);
								SettingManager settingManager = SettingManager.getInstance();
								settingManager.updateUserMO(user);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								//dismiss progress dialog
								dialog.dismiss();
								// throw incorrect password alert
								new IncorrectPasswordAlertDialog(LoginAlertDialog.this.context);
							}
						});
					}
				}
			};
			verifyPasswordThread.start();
		}
	}
}
