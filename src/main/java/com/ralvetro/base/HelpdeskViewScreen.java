/*
 * Fills a spinner with the help desk names from the configuration, in the map's insertion order,
 * and shows the matching phone number whenever the selection changes. The call button looks the
 * selected name up again and hands a tel: URI to the dialler. ACTION_DIAL only opens the dial pad
 * with the number filled in, so no call is placed without the user.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvetro.base.platform.SettingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the configured help desks; the chosen one's number is shown and dialled by the call
 * button.
 */
public class HelpdeskViewScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		final LinkedHashMap<String, String> helpDesks = SettingManager.getInstance().getConfigurationMO().getHelpDeskHashmap();
		final Spinner helpSpinner = (Spinner) findViewById(R.id.helpSpinner);
		final TextView phoneNo = (TextView) findViewById(R.id.phoneNo_help);

		// Copying the key set into a list lets the adapter index names by position; the same map
		// then turns a selected name back into its number.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(helpDesks.keySet()));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		helpSpinner.setAdapter(adapter);
		helpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The item at a position is a key of helpDesks, so the get returns that desk's
				// number.
				phoneNo.setText(helpDesks.get(parent.getItemAtPosition(position)));
			}

			public void onNothingSelected(AdapterView<?> parent) {
				phoneNo.setText("");
			}
		});

		findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = helpDesks.get(helpSpinner.getSelectedItem());
				// Because the dial intent needs no call permission, only an app on the device that
				// handles dialling is required.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		});
	}
}
