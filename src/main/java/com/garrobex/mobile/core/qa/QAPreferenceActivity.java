/*
 * Shows the QA preference screen and keeps the ad manifest server in step with one stored checkbox
 * flag. On creation it reads the flag from the default shared preferences, sets the checkbox to
 * match and points QASettingsHelper at the QA or production server. Each later click switches the
 * server, shows a toast and writes the new flag back.
 */
package com.garrobex.mobile.core.qa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.garrobex.mobile.core.R;

public class QAPreferenceActivity extends PreferenceActivity {

	SharedPreferences prefs;
	CheckBoxPreference useQAAdServerCheckBoxPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		addPreferencesFromResource(R.xml.qa_preference_activity);
		
		// This is the same store and key that QASettingsHelper.initQAAdSettings reads, so a value
		// written here decides the server chosen at the next initialisation.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The cast expects the preference XML to declare a CheckBoxPreference under this key; if
		// the key is absent, findPreference returns null and the calls below throw.
		useQAAdServerCheckBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.core_qa_pref_use_qa_ad_sever));
		
		//Set initial value of QA menu item to initial pref value 
		if (prefs.getBoolean(getString(R.string.core_qa_pref_use_qa_ad_sever), false)) {
			useQAAdServerCheckBoxPreference.setChecked(true);
			QASettingsHelper.setQAAdServer();
		} else {
			useQAAdServerCheckBoxPreference.setChecked(false);
			QASettingsHelper.setProductionAdServer();
		}
					
		useQAAdServerCheckBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			// The checkbox has already toggled by the time this listener runs, so isChecked gives
			// the newly chosen state rather than the previous one.
			@Override
			public boolean onPreferenceClick(Preference preference) {

				//Point the app's Ad Server to Dev/Test
				if (useQAAdServerCheckBoxPreference.isChecked()) {
					//Set Ad Server to dev/test
					QASettingsHelper.setQAAdServer();
					Toast.makeText(QAPreferenceActivity.this, "Ads now pointed to Dev/Test server.", Toast.LENGTH_SHORT).show();
					// commit writes the flag synchronously, so it is stored before the click
					// returns.
					prefs.edit().putBoolean(getString(R.string.core_qa_pref_use_qa_ad_sever), true).commit();
				} else{

					//Set Ad Server to production				
					QASettingsHelper.setProductionAdServer();
					Toast.makeText(QAPreferenceActivity.this, "Please restart the app for change to production server to reflect.", Toast.LENGTH_SHORT).show();
					prefs.edit().putBoolean(getString(R.string.core_qa_pref_use_qa_ad_sever), false).commit();
				}
				//Return true to signal that the click has been handled.
				return true;
			}
		});
	}

}
