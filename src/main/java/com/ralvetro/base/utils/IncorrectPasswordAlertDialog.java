/*
 * Shows a non-cancelable dialog as soon as it is constructed, and its OK button cancels it.
 * LoginAlertDialog opens it when password verification fails.
 */
package com.ralvetro.base.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ralvetro.base.R;

public class IncorrectPasswordAlertDialog extends Dialog implements View.OnClickListener{

	private AlertDialog alertDialog;
	private Context context; 
	
	public IncorrectPasswordAlertDialog(Context context){
		
		super(context, android.R.style.Theme_Dialog);
		
		if(!this.isShowing()) {
			this.context = context;
			this.setContentView(R.layout.incorrect_password_alert_dialog);
			// The back key cannot close it; only the OK button does.
			this.setCancelable(false);
			findViewById(R.id.btnOk).setOnClickListener(this);
			this.show();
		}
		
	}

	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.btnOk){
			try {
				this.cancel();
				return ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
}
